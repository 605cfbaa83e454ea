/*
 * Shows the name of each QuranSurah in a row_read_quran row, caching the name view in a ViewHolder
 * tag, and forwards row clicks to the enclosing ListView's item-click handling.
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

import com.evtavio.nasheed_collection.R;

import app.model.quran.QuranSurah;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class QuranListAdapter extends BaseAdapter{

	public Context context;

    public ArrayList<QuranSurah> items;

    public int index;

    /**
     * Static, so it is shared by all instances and replaced by each constructor.
     */
    public static LayoutInflater inflater;


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.row_read_quran, null);
            holder=new ViewHolder();
            holder.reciterName = convertView.findViewById(R.id.tv_reciter);
            ImageView ivFavourite = convertView.findViewById(R.id.iv_fevorite);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }


        // Concatenating with an empty string turns a null name into "null".
        final String name = "" + this.items.get(position).name;
        holder.reciterName.setText(name);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }

        // A fresh listener is attached on every bind so a recycled row reports its current
        // position. The cast assumes parent is a ListView, whose OnItemClickListener then receives
        // the click with id 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

    return convertView;
}

    public class ViewHolder{
        public TextView reciterName;
    }



    public QuranListAdapter(Context context, ArrayList<QuranSurah> items){
        this.context = context;
        this.items = items;

        this.index = index;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position; the surah objects are read from items directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
