/*
 * Adapts a list of Reciter entries to ListView rows that show the reciter's name and a filled
 * favourite icon. The constructor stores the list and fetches the inflater that getView later
 * uses. Both the row and the icon forward their clicks to the list as item clicks.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.reciter.Reciter;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class ReciterAdapter extends BaseAdapter {
    /**
     * Static and shared by all instances. Each new adapter overwrites it with an inflater from its
     * own context, and getView needs a constructor to have run first.
     */
    public static LayoutInflater inflater=null;
    public     ArrayList<Reciter> reciters;
    public Context context;
    public int selectedIndex;
    public ReciterAdapter(Context context, ArrayList<Reciter> reciters) {
        this.context = context;
        this.selectedIndex = selectedIndex;

        this.reciters = reciters;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);



    }

    /**
     * Keeps a row's name text and favourite icon so a recycled row skips the lookups.
     */
    public  class ReciterHolder{
        public TextView nameText;
        public ImageView favoriteIcon;



    }


    @Override
    public int getCount() {
        return reciters.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position, so callers must index
        // reciters directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        ReciterHolder holder=null;
        // A null view means a new row is inflated and its holder stored in the tag; a recycled row
        // reads the holder back.
        if(view==null){
            view = inflater.inflate(R.layout.row_reciters_list, null);
            holder =new ReciterHolder();
            holder.nameText=((TextView) view.findViewById(R.id.tv_reciter));

            holder.favoriteIcon = ((ImageView) view.findViewById(R.id.iv_fevorite));



            view.setTag(holder);
        }
        else{
            holder=(ReciterHolder)view.getTag();
        }

        // The "" prefix turns a null name into the text "null" rather than throwing.
        holder.nameText.setText("" + reciters.get(position).name);



        int sdk = Build.VERSION.SDK_INT;

        // Every row shows the filled icon, whatever the reciter.
        holder.favoriteIcon.setImageResource(R.drawable.ic_filled_favourite);


        // The row and the favourite icon each report the item click with their own view, so the
        // list handler tells them apart by id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other adapters, this cast has no try block. A parent that is not a
                // ListView throws ClassCastException from the click.
                ListView surahListView = (ListView) parent;
                surahListView.performItemClick(view,position,0);
            }
        });
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListView surahListView = (ListView) parent;
                surahListView.performItemClick(view,position,0);
            }
        });
        return view;
    }
}
