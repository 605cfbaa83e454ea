/*
 * Adapts three parallel string lists to numbered ListView rows. Each row shows a labelled sura
 * name, a translation, a play or resume icon, and a download icon. The download icon shows whether
 * an .mp3 named after that row's reciterNames entry exists in the app's folder on external
 * storage. Download icon clicks are passed to the list as item clicks.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.nasheed_collection.R;

import java.io.File;
import java.util.ArrayList;

public class QuranAdapter extends BaseAdapter {
    public Context context;

    public ArrayList<String> reciterNames;
    public ArrayList<String> translations;
    /**
     * The three lists are read by the same position. The row count comes from reciterNames, so
     * suraNames and translations must be at least as long, or getView throws
     * IndexOutOfBoundsException.
     */
    public ArrayList<String> suraNames;
    public String currentName="";
    /**
     * The row at this position shows the resume icon; every other row shows the play icon.
     */
    public int playingIndex=0;


    public QuranAdapter(Context context, ArrayList<String> reciterNames, ArrayList<String> translations, ArrayList<String> suraNames, int currentIndex) {
        this.context = context;
        this.suraNames=suraNames;
        this.translations=translations;
        playingIndex=currentIndex;
        this.reciterNames=reciterNames;
    }



    @Override
    public int getCount() {
        return reciterNames.size();
    }

    @Override
    public Object getItem(int i) {
        return reciterNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {


        String reciterName = "" + reciterNames.get(position);
        String byLine = "By: "+reciterNames.get(position);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        QuranHolder holder=null;
        // A new row stores its holder in its tag, and a recycled row reads the holder back.
        if(view==null){
            view = inflater.inflate(R.layout.list_item, null);
            holder =new QuranHolder();
            holder.numberText=((TextView) view.findViewById(R.id.num));
            holder.suraNameText=((TextView) view.findViewById(R.id.suraname));

            holder.translatedNameText = ((TextView) view.findViewById(R.id.translatedsuraname));
            holder.playIcon      = ((ImageView) view.findViewById(R.id.play));
            holder.downloadIcon      = ((ImageView) view.findViewById(R.id.download));


            view.setTag(holder);
        }
        else{
            holder=(QuranHolder)view.getTag();
        }
        // Numbering is one-based, so position 4 shows "5.".
        holder.numberText.setText((position+1)+".");

        int sdk = Build.VERSION.SDK_INT;

            // Puts a fixed Arabic label in front of the sura name.
            holder.suraNameText.setText("سورة " + suraNames.get(position));

            holder.translatedNameText.setText("" + translations.get(position));

       // Both branches set the icon, so a recycled row never keeps the icon from its previous
       // position.
       if(position==playingIndex){
           holder.playIcon.setImageResource(R.drawable.resume);

       }else {
           currentName.equals(reciterNames.get(position));
           holder.playIcon.setImageResource(R.drawable.toplay);
       }


        // The icon click reaches the list's item listener with the icon as the view and id 0. A
        // parent that is not a ListView makes the cast fail, and the exception is caught.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ListView list = (ListView)parent;
                    list.performItemClick(view,position,0);
                }catch (Exception ex){

                    ex.toString();
                }
            }
        });


        try {

            String folderName = context.getString(R.string.folder_name);
            // Removes each 'h', 't', ':', '/', '+', ',' and '.' before ".mp3" is added. For
            // example, "A.B, Ali" gives "AB Ali.mp3".
            String name = reciterNames.get(position).replaceAll("[htt://+/,.]","");
            File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, name+".mp3");
            boolean exists = file.exists();
            if(exists){

                holder.downloadIcon.setImageResource(R.drawable.downloaded);
            }else {
                holder.downloadIcon.setImageResource(R.drawable.download);

            }
        }catch (Exception e){

        }



        return view;
    }

    /**
     * Caches the five child views of a list_item row.
     */
    public  class QuranHolder{
        public TextView numberText;
        public TextView suraNameText;
        public TextView translatedNameText;
        public ImageView playIcon;
        public ImageView downloadIcon;


    }
}
