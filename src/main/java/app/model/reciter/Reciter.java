package app.model.reciter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Maps one reciter's JSON fields, every one as a String, plus a list of sura names.
 */
public class Reciter {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * Bound to the key "Server" with a capital S.
     */
    @SerializedName("Server")
    @Expose
    public String server;
    @SerializedName("rewaya")
    @Expose
    public String rewaya;
    @SerializedName("count")
    @Expose
    public String count;
    /**
     * Holds the raw string from the JSON, not a parsed list.
     */
    @SerializedName("suras")
    @Expose
    public String suras;



    public List<String> suraNames;




}
