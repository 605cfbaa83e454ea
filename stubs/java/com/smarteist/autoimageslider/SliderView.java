// Stand-in for the smarteist auto image slider library, which can't be had here: a small working
// slider. A ViewPager shows the adapter's pages, a row of dots under them marks the current one
// (a tap on a dot reports its position to the click listener), and startAutoCycle moves to the
// next page every few seconds, wrapping around, until the view is detached.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

public class SliderView extends FrameLayout {

    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout indicator;
    private PagerAdapter adapter;
    private DrawController.ClickListener indicatorClickListener;
    /**
     * Fixed at two seconds in this stub, which has no setScrollTimeInSec. The library's SliderView
     * offers that setter so callers can change the interval.
     */
    private int scrollTimeInSec = 2;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            slideToNextPosition();
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildDots();
        }
    };

    private final OnClickListener dotClickListener = new OnClickListener() {
        @Override
        public void onClick(View dot) {
            if (indicatorClickListener != null) {
                indicatorClickListener.onIndicatorClicked(indicator.indexOfChild(dot));
            }
        }
    };

    public SliderView(Context context) {
        super(context);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        // A ViewPager needs an id to keep its state.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                colorDots();
            }
        });

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(DOT_SIZE_DP);
        addView(indicator, indicatorParams);
    }

    public void setSliderAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        buildDots();
    }

    /** Ignored: the dots are always plain. */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    /** Ignored: pages always slide plainly. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** Ignored: pages always cycle right (0, the direction the app sets). */
    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
        this.selectedColor = color;
        colorDots();
    }

    public void setIndicatorUnselectedColor(int color) {
        this.unselectedColor = color;
        colorDots();
    }

    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        this.indicatorClickListener = listener;
    }

    public void setCurrentPagePosition(int position) {
        viewPager.setCurrentItem(position, true);
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(cycle);
    }

    private void slideToNextPosition() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
    }

    private void buildDots() {
        indicator.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(DOT_SIZE_DP), dp(DOT_SIZE_DP));
            dotParams.leftMargin = dp(DOT_MARGIN_DP);
            dotParams.rightMargin = dp(DOT_MARGIN_DP);
            dot.setOnClickListener(dotClickListener);
            indicator.addView(dot, dotParams);
        }
        colorDots();
    }

    private void colorDots() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) indicator.getChildAt(i).getBackground();
            shape.setColor(i == current ? selectedColor : unselectedColor);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
