// Stand-in for the smarteist auto image slider library, which can't be had here: a small working
// slider. The page transitions a caller may choose; only the plain slide the app uses is here,
// and it is the pager's own.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
