/*
 * Adapts a list of BayanTrack entries to numbered ListView rows. Each row shows the title, an
 * empty subtitle, a play or resume icon, and a download icon. The download icon reflects whether
 * the track's file exists in the app's folder on external storage. Download icon clicks are passed
 * to the list as item clicks, so one listener handles rows and icons.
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

import app.model.bayan.BayanTrack;

import com.evtavio.nasheed_collection.R;

import java.io.File;
import java.util.ArrayList;

public class TrackAdapter extends BaseAdapter {
    public String currentUrl="";
    public     ArrayList<BayanTrack> tracks;
    public Context context;
    /**
     * Only the row at this position gets the resume icon.
     */
    public int playingIndex=0;
    public TrackAdapter(Context context, ArrayList<BayanTrack> tracks, int currentIndex, String currentUrl) {
        this.context = context;
        playingIndex = currentIndex;
        this.tracks = tracks;

    }




    public  class TrackHolder{
        public TextView numberText;
        public TextView suraNameText;
        public TextView translatedNameText;
        public ImageView playIcon;
        public ImageView downloadIcon;


    }


    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TrackHolder holder=null;
        // New rows store their holder in the tag; recycled rows read it back instead of calling
        // findViewById again.
        if(view==null){
            view = inflater.inflate(R.layout.list_item, null);
            holder =new TrackHolder();
            holder.numberText=((TextView) view.findViewById(R.id.num));
            holder.suraNameText=((TextView) view.findViewById(R.id.suraname));

            holder.translatedNameText = ((TextView) view.findViewById(R.id.translatedsuraname));
            holder.playIcon      = ((ImageView) view.findViewById(R.id.play));
            holder.downloadIcon      = ((ImageView) view.findViewById(R.id.download));


            view.setTag(holder);
        }
        else{
            holder=(TrackHolder)view.getTag();
        }
        // Positions are shown one-based, so position 0 reads "1.".
        holder.numberText.setText((position+1)+".");

        int sdk = Build.VERSION.SDK_INT;

            holder.suraNameText.setText("" + tracks.get(position).title);

            // The subtitle is cleared explicitly, so a recycled row shows no leftover text.
            holder.translatedNameText.setText("");

       // Both branches set an icon, so a recycled row cannot keep the icon from its earlier
       // position.
       if(position==playingIndex){
           holder.playIcon.setImageResource(R.drawable.resume);

       }else {
           currentUrl.equals(tracks.get(position).audioLink);
           holder.playIcon.setImageResource(R.drawable.toplay);
       }


        // The click is forwarded with the icon view and id 0. If parent is not a ListView, the
        // cast throws and the exception is caught.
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
            // The file name is the link with every 'h', 't', ':', '/', '+' and ',' removed. For
            // example, "x/song,1.mp3" gives "xsong1.mp3".
            String name = tracks.get(position).audioLink.replaceAll("[htt://+/,]","");
            File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName, name);
            boolean exists = file.exists();
            // If any step throws, the icon keeps whatever the recycled row last showed.
            if(exists){

                holder.downloadIcon.setImageResource(R.drawable.downloaded);
            }else {
                holder.downloadIcon.setImageResource(R.drawable.download);

            }
        }catch (Exception e){

        }



        return view;
    }
}
