// Stand-in for the smarteist auto image slider library, which can't be had here: a small working
// slider. Only the indicator's click listener type is here; SliderView calls it when a dot is
// tapped.
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

public final class DrawController {

    private DrawController() {
    }

    public interface ClickListener {

        void onIndicatorClicked(int position);
    }
}
