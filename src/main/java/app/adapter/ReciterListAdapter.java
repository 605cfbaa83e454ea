/*
 * Shows each Reciter's name with a heart icon that is filled when the separate favorites list
 * holds a reciter with the same id. The row and the icon both forward clicks to the ListView's
 * item-click handling with the same position, so that handler tells them apart by the clicked
 * view.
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

import app.model.reciter.Reciter;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ReciterListAdapter extends BaseAdapter{

	public Context context;

    public ArrayList<Reciter> items;
    public ArrayList<Reciter> favorites;

    public int index;

    /**
     * Static and shared across instances; each constructor replaces it.
     */
    public static LayoutInflater inflater;


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.row_reciters_list, null);
            holder=new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_reciter);
            holder.favouriteIcon = convertView.findViewById(R.id.iv_fevorite);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        final String name = "" + this.items.get(position).name;
        holder.nameView.setText(name);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }

        boolean favourite = false;
        String id = items.get(position).id;
        // A null or empty id, or a null or empty favorites list, leaves the row as not favourite.
        if (id != null && !id.isEmpty() && favorites != null && favorites.size() > 0) {
            // Linear scan that keeps going after a match, so each row costs one pass over the
            // whole favorites list.
            for (int x = 0; x < favorites.size(); x++) {
                if (id.equals(favorites.get(x).id)) {
                    favourite = true;
                }
            }
        }
        // The icon is set in both cases because a recycled row would otherwise keep the previous
        // reciter's state.
        holder.favouriteIcon.setImageResource(favourite ? R.drawable.ic_filled_favourite : R.drawable.ic_fav);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        // Passing the icon as the view lets the item-click listener tell an icon tap from a row
        // tap, since the position and id 0 match in both.
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        return convertView;
    }

    public class ViewHolder{
        public TextView nameView;
        public ImageView favouriteIcon;
    }



    public ReciterListAdapter(Context context, ArrayList<Reciter> items, ArrayList<Reciter> favorites){
        this.context = context;
        this.items = items;

        this.index = index;
        this.favorites = favorites;
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
