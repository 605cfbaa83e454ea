/*
 * Binds a list of DrawerItem objects to navigation drawer rows, each showing an icon, a title and
 * an optional counter. Rows are recycled through convertView, and the position doubles as the row
 * id.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class DrawerAdapter
  extends BaseAdapter
{
  public Context context;
  public ArrayList<DrawerItem> items;

  public DrawerAdapter(Context context, ArrayList<DrawerItem> items)
  {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @Override
  public Object getItem(int location)
  {
    return items.get(location);
  }

  @Override
  public long getItemId(int position)
  {
    // The position is returned as the id, so an id stays tied to an item only while the list order
    // is unchanged.
    return position;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Inflate only when no recycled row is offered; a recycled row is simply rebound below.
    if (convertView == null)
    {
      LayoutInflater mInflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = mInflater.inflate(R.layout.drawer_list_item, null);
    }

      ImageView icon = convertView.findViewById(R.id.icon); // icon
      TextView title = convertView.findViewById(R.id.title); // title
      TextView counter = convertView.findViewById(R.id.counter); // counter

    icon.setImageResource(items.get(position).iconRes);
    title.setText(items.get(position).title);

    // displaying count
    // check whether it set visible or not
    if (items.get(position).counterVisible) {
      counter.setText(items.get(position).counterText);
      counter.setVisibility(View.VISIBLE);
    } else {
      // hide the counter view
      counter.setVisibility(View.GONE);
    }

    return convertView;
  }
}
