/*
 * Gson target for the naat_khuwan_list array of NaatItem entries.
 */
package app.model.naat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NaatKhuwanList {


    @SerializedName("naat_khuwan_list")
    @Expose
    public List<NaatItem> naatKhuwanList = null;




}
