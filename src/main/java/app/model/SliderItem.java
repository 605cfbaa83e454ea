package app.model;

import android.net.Uri;

/**
 * Holds one slide's image location, title and sort order.
 */
public class SliderItem {
    public String imageUrl;
    public String title;
    public Uri imageUri;
    public int sortOrder;


}
