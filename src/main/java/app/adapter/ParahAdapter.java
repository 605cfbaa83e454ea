/*
 * Lists a fixed array of names, each row numbered from one and built fresh on every call instead
 * of reusing convertView.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavio.nasheed_collection.R;

public class ParahAdapter extends BaseAdapter {

    public Context context;
    public String[] names;
    public ParahAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time, so a per-row setting such as the text size below never
        // carries over to other rows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        rowView = inflater.inflate(R.layout.row_select_parah, null);

        TextView textViewName =  rowView.findViewById(R.id.textViewName);
        TextView counting =  rowView.findViewById(R.id.tv_counting);
        // Position 0 gives the text " .1", and position 4 gives " .5".
        counting.setText(" ." + (position + 1));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


        }
        textViewName.setText(names[position]);
        // Only the 27th row (position 26) gets text size 22; all other rows keep the layout's
        // size.
        if (position == 26){
            textViewName.setTextSize(22);
        }

        return rowView;
    }
}
