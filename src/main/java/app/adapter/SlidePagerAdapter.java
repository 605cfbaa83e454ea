/*
 * Supplies ViewPager pages, one per SliderItem. Each page is inflated from a layout, and Glide
 * loads the slide's imageUrl into its image view, with a placeholder until the load finishes. Each
 * page view is added to the pager and also serves as the key that isViewFromObject and destroyItem
 * compare against.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.SliderItem;

import com.bumptech.glide.Glide;
import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class SlidePagerAdapter  extends PagerAdapter {
    public Context context;
    /**
     * Holds only the most recently built page; each instantiateItem call overwrites it.
     */
    public View view = null;
    public ArrayList<SliderItem> slides;

    public SlidePagerAdapter(Context context, ArrayList<SliderItem> slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_full_name_adapter, null);

        TextView imgHelp = (TextView) view.findViewById(R.id.imageViewHelp);
        // setTextSize with a bare float uses scaled pixels, so the page at this position gets 50sp
        // help text.
        if(position==84){
            imgHelp.setTextSize(50);
        }

        TextView imgName = (TextView) view.findViewById(R.id.textViewName);
        int sdk = Build.VERSION.SDK_INT;
        ImageView image = (ImageView) view.findViewById(R.id.textViewMeaning);
        try {
            // With an empty or null list, or a position past the end, no image is loaded, but the
            // page is still added and returned. Any exception from Glide is swallowed.
            if (slides != null && slides.size() > 0 && (position< slides.size())) {

                if (slides.get(position).imageUri != null) {
                    Glide.with(context)
                            .load((slides.get(position).imageUrl))
                            .placeholder(R.drawable.placeholder)
                            .into(image);

                } else {
                    Glide.with(context)
                            .load((slides.get(position).imageUrl)).placeholder(R.drawable.placeholder)
                            .into(image);

                }
            }
        } catch (Exception e) {

        }



        ((ViewPager) container).addView(view, 0);
        // The view is returned as the key object for this position.
        return view;
    }


    /**
     * Removes the page the pager gives back, which is the view returned from instantiateItem.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state across pager save and restore.
        return null;
    }




}
