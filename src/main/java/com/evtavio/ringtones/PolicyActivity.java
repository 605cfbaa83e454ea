/*
 * Shows the bundled privacy page from the app's assets in a transparent WebView and offers two
 * buttons. One opens the app's store listing, falling back to a browser when no store app handles
 * the link; the other shares an install message as plain text.
 */
package com.evtavio.ringtones;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evtavio.nasheed_collection.R;

public class PolicyActivity extends Activity {

    public ImageView ratingButton,shareButton;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy.html");
        // A fully transparent color lets the layout's own background show behind the page.
        webView.setBackgroundColor(0x00000000);


        ratingButton = (ImageView) findViewById(R.id.imageViewRating);
        // Tries the store app's URI first; ActivityNotFoundException means no app handles it, so
        // the web listing opens instead.
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                    launchBrowser.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName() + "&hl=en"));
                    startActivity(launchBrowser);
                }

            }
        });
        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String shareBody = "Please install this usefull application. Thanks" +
                        "\n\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The subject text comes from an app_name string taken from another library's R
                // class, not this app's.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(com.karumi.dexter.R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);

            }
        });
    }


}
