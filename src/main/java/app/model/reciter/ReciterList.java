/*
 * Gson target for the top-level reciters array of Reciter entries.
 */
package app.model.reciter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReciterList {

    @SerializedName("reciters")
    @Expose
    public List<Reciter> reciters = null;

}
