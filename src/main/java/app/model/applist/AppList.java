/*
 * Gson target for the top-level app_list array of AppInfo entries.
 */
package app.model.applist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppList {

    @SerializedName("app_list")
    @Expose
    public List<AppInfo> appList = null;

}
