// Stand-in for the smarteist auto image slider library, which can't be had here: a small working
// slider. This is the adapter base: a PagerAdapter whose pages come from view holders.
package com.smarteist.autoimageslider;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    /** Creates and binds a holder for the page, adds its view to the pager and returns the holder as the page's key. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH viewHolder = onCreateViewHolder(container);
        onBindViewHolder(viewHolder, position);
        container.addView(viewHolder.itemView);
        return viewHolder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    public static abstract class ViewHolder {

        final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
