/*
 * Adapts a list of NaatTrack entries to numbered ListView rows. Each row shows the track title,
 * the same prefix text as a subtitle, a play or resume icon, and a download icon. The download
 * icon shows whether the audio file already exists in the app's folder on external storage. The
 * download icon passes its clicks to the list as item clicks, so one item listener handles both
 * row and icon.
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

import app.model.naat.NaatTrack;

import com.evtavio.nasheed_collection.R;

import java.io.File;
import java.util.ArrayList;

public class NaatTrackAdapter extends BaseAdapter {
    public String currentUrl="";
    /**
     * Shown unchanged as the subtitle of every row.
     */
    public String prefix="";
    public     ArrayList<NaatTrack> tracks;
    public Context context;
    /**
     * The one row whose position equals this index gets the resume icon; every other row gets the
     * play icon.
     */
    public int playingIndex=0;
    public NaatTrackAdapter(Context context, ArrayList<NaatTrack> tracks, int currentIndex, String prefix) {
        this.context = context;
        playingIndex = currentIndex;
        this.tracks = tracks;
        this.prefix = prefix;

    }




    public  class NaatTrackHolder{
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

        String subtitle = "" + prefix;
        // The inflater is looked up on each call; it is only used when a new row has to be
        // inflated.
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NaatTrackHolder holder=null;
        // Rows are recycled: a new row stores its holder in its tag, and a reused row reads it
        // back, so each view is looked up once.
        if(view==null){
            view = inflater.inflate(R.layout.list_item, null);
            holder =new NaatTrackHolder();
            holder.numberText=((TextView) view.findViewById(R.id.num));
            holder.suraNameText=((TextView) view.findViewById(R.id.suraname));

            holder.translatedNameText = ((TextView) view.findViewById(R.id.translatedsuraname));
            holder.playIcon      = ((ImageView) view.findViewById(R.id.play));
            holder.downloadIcon      = ((ImageView) view.findViewById(R.id.download));


            view.setTag(holder);
        }
        else{
            holder=(NaatTrackHolder)view.getTag();
        }
        // Numbering starts at one, so position 0 shows "1.".
        holder.numberText.setText((position+1)+".");

        int sdk = Build.VERSION.SDK_INT;

            holder.suraNameText.setText("" + tracks.get(position).title);

            holder.translatedNameText.setText("" + subtitle);

       // The icon is set in both branches, because a recycled row may still show the icon from its
       // previous position.
       if(position==playingIndex){
           holder.playIcon.setImageResource(R.drawable.resume);

       }else {
           currentUrl.equals(tracks.get(position).audioLink);
           holder.playIcon.setImageResource(R.drawable.toplay);
       }


        // Passes the click to the list as an item click, using the icon view and id 0, so the
        // list's item listener can tell it apart by the view. If parent is not a ListView, the
        // cast fails and the exception is caught.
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
            // Builds the file name by removing each 'h', 't', ':', '/', '+' and ',' from the link.
            // For example, "x/song,1.mp3" becomes "xsong1.mp3".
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
