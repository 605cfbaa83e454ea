/*
 * Maps one bayan entry: its name and its list of tracks.
 */
package app.model.bayan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BayanItem {

    @SerializedName("name")
    @Expose
    public String name;


    /**
     * Stays null when the JSON has no bayan_data key.
     */
    @SerializedName("bayan_data")
    @Expose
    public List<BayanTrack> bayanData = null;





}
