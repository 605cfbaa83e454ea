/*
 * Maps one naat entry: its name and its list of tracks.
 */
package app.model.naat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NaatItem {

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Stays null when the JSON has no naat_data key.
     */
    @SerializedName("naat_data")
    @Expose
    public List<NaatTrack> naatData = null;




}
