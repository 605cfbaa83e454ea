/*
 * Adapts a list of BayanItem entries to rows of a ListView, showing each entry's name. The
 * constructor stores the list and fetches the LayoutInflater that getView later uses to build
 * rows. Rows are recycled through a holder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.bayan.BayanItem;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class BayanItemAdapter  extends BaseAdapter {
    /**
     * Static, so every instance shares one inflater; each new adapter replaces it with one from
     * its own context, and getView relies on a constructor having run first.
     */
    public static LayoutInflater inflater=null;
    public     ArrayList<BayanItem> items;
    public Context context;
    public int currentIndex;
    public BayanItemAdapter(Context context, ArrayList<BayanItem> items) {
        this.context = context;
        this.currentIndex = currentIndex;

        this.items = items;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }




    /**
     * Caches a row's child views so a recycled row can skip the findViewById lookups.
     */
    public  class BayanItemHolder{
        public TextView titleText;
        public TextView arabicText;
        public TextView counterText;



    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must read entries from items directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position, so row ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        BayanItemHolder holder=null;
        // A null view means no row is being recycled, so a new one is inflated and its holder
        // stored in the tag. Otherwise the holder stored earlier is read back.
        if(view==null){
            view = inflater.inflate(R.layout.row_naat_khuwan, null);
            holder =new BayanItemHolder();
            holder.titleText=((TextView) view.findViewById(R.id.textViewSurahName));

            holder.counterText = ((TextView) view.findViewById(R.id.tv_counter));
            ImageView play      = ((ImageView) view.findViewById(R.id.play));
            ImageView resume    = ((ImageView) view.findViewById(R.id.resume));
            ImageView onkar     = ((ImageView) view.findViewById(R.id.image));
            ImageView settings  = (ImageView) view.findViewById(R.id.settings);


            holder.arabicText=((TextView) view.findViewById(R.id.textViewSurahName_ar));


            view.setTag(holder);
        }
        else{
            holder=(BayanItemHolder)view.getTag();
        }

        // Only counterText is written for each position; the "" prefix turns a null name into the
        // text "null".
        holder.counterText.setText("" + items.get(position).name);



        int sdk = Build.VERSION.SDK_INT;



        return view;
    }
}
