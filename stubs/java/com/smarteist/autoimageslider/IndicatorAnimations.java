// Stand-in for the smarteist auto image slider library, which can't be had here: a small working
// slider. The indicator animations a caller may choose; the stand-in's indicator only stores the
// choice and always draws plain dots.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM, THIN_WORM, COLOR, DROP, FILL, NONE, SCALE, SCALE_DOWN, SLIDE, SWAP
}
