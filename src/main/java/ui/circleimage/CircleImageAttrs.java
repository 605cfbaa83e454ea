/*
 * Index constants for a circle image view's styled attributes. Each one indexes the
 * CircleImageView array of attribute ids used when reading them.
 */
package ui.circleimage;

public final class CircleImageAttrs {
    public static final int CircleImageView_civ_border_color = 0;
    public static final int CircleImageView_civ_border_overlay = 1;
    public static final int CircleImageView_civ_border_width = 2;
    public static final int CircleImageView_civ_circle_background_color = 3;
    public static final int[] CircleImageView = new int[]{2130968664, 2130968665, 2130968666, 2130968667};
}
