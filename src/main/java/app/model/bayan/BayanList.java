/*
 * Gson target for the top-level bayan_list array of BayanItem entries.
 */
package app.model.bayan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BayanList {

    @SerializedName("bayan_list")
    @Expose
    public List<BayanItem> bayanList = null;


}
