/*
 * Shows each NaatItem's name in a row_naat_khuwan row, caching the row's views in a ViewHolder
 * stored as the view's tag so recycled rows skip the lookups.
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

import com.evtavio.nasheed_collection.R;

import app.model.naat.NaatItem;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NaatAdapter extends BaseAdapter{

	public Context context;

    public ArrayList<NaatItem> items;

    public int index;

    /**
     * Static, so every instance shares one inflater, and each constructor replaces it with one
     * from its own context.
     */
    public static LayoutInflater inflater;


    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; a recycled row gives back its
        // holder through getTag.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.row_naat_khuwan, null);
            holder=new ViewHolder();
            holder.surahName=(TextView)convertView.findViewById(R.id.textViewSurahName);
            holder.counter = convertView.findViewById(R.id.tv_counter);


            ImageView play = convertView.findViewById(R.id.play);
            ImageView resume = convertView.findViewById(R.id.resume);
            ImageView share = convertView.findViewById(R.id.image);
            ImageView setting = convertView.findViewById(R.id.settings);


            holder.arabicName = convertView.findViewById(R.id.textViewSurahName_ar);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // Concatenating with an empty string turns a null name into the text "null".
        holder.counter.setText("" + this.items.get(position).name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        return convertView;
    }

    public class ViewHolder{
        public TextView surahName;
        public TextView counter;
        public TextView arabicName;
    }



    public NaatAdapter(Context context, ArrayList<NaatItem> items){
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
     * Returns null for every position, so callers read items from the items list directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


}
