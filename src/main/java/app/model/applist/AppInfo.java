/*
 * Maps one app_list entry's package name and ad unit ids from JSON.
 */
package app.model.applist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("package_name")
    @Expose
    public String packageName;

    @SerializedName("banner_ad_id")
    @Expose
    public String bannerAdId;

    @SerializedName("full_screen_ad_id")
    @Expose
    public String fullScreenAdId;


}
