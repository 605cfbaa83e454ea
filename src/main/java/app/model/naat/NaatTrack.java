/*
 * Maps one naat track's title and audio link from JSON.
 */
package app.model.naat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NaatTrack {

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("audioLink")
    @Expose
    public String audioLink;
}
