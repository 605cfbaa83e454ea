/*
 * Maps one read_quran entry's fields from JSON; every value is kept as a String.
 */
package app.model.quran;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuranSurah {

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * The JSON key is spelled with a capital S, so a lowercase "server" key would not fill this
     * field.
     */
    @SerializedName("Server")
    @Expose
    public String server;
    /**
     * Kept as a String, so a caller needing a number has to parse it.
     */
    @SerializedName("count")
    @Expose
    public String count;
    @SerializedName("parahs_pages")
    @Expose
    public String parahsPages;
    @SerializedName("ext")
    @Expose
    public String ext;
    @SerializedName("file_name")
    @Expose
    public String fileName;





}
