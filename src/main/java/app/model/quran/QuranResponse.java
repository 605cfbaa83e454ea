/*
 * Gson target for the top-level read_quran array of QuranSurah entries.
 */
package app.model.quran;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuranResponse {


    @SerializedName("read_quran")
    @Expose
    public List<QuranSurah> readQuran = null;



}
