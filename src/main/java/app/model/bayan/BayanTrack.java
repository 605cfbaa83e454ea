/*
 * Maps one bayan track's title and audio link from JSON.
 */
package app.model.bayan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BayanTrack {


    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("audioLink")
    @Expose
    public String audioLink;

}
