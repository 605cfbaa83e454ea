/*
 * Lists 30 section labels and opens DetailActivity for the tapped one. Before that, it rebuilds
 * the shared page list for the entry chosen by the index extra, reading that entry from
 * SelectQuranActivity.surahs to build one image URL per page. Its layout is inserted into the
 * inherited content frame. The rating and share buttons both route through onClick, which
 * dispatches by view id.
 */
package com.evtavio.ringtones;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.SliderItem;
import app.adapter.ParahAdapter;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class ReadQuranActivity extends ParentActivity implements View.OnClickListener {
    public ImageView ratingButton, shareButton, adsImage;
    public ParahAdapter verseAdapter;
    /**
     * Display labels only; the row position, 0 to 29, is what gets passed on as the index.
     */
    public String[] verses = {"\u0627\u0644\u0645",
            "\u0633\u064e\u064a\u064e\u0642\u064f\u0648\u0644\u064f",
            "\u062a\u0650\u0644\u0652\u0643\u064e \u0627\u0644\u0631\u064f\u0651\u0633\u064f\u0644\u064f",
            "\u0644\u064e\u0646\u0652 \u062a\u064e\u0646\u064e\u0627\u0644\u064f\u0648\u0627",
            "\u0648\u064e\u0627\u0644\u0652\u0645\u064f\u062d\u0652\u0635\u064e\u0646\u064e\u0627\u062a\u064f",
            "\u0644\u064e\u0627 \u064a\u064f\u062d\u0650\u0628\u064f\u0651 \u0627\u0644\u0644\u064e\u0651\u0647\u064f",
            "\u0648\u064e\u0625\u0650\u0630\u064e\u0627 \u0633\u064e\u0645\u0650\u0639\u064f\u0648\u0627",
            "\u0648\u064e\u0644\u064e\u0648\u0652 \u0623\u064e\u0646\u064e\u0651\u0646\u064e\u0627",
            "\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u0652\u0645\u064e\u0644\u064e\u0623\u064f",
            "\u0648\u064e\u0627\u0639\u0652\u0644\u064e\u0645\u064f\u0648\u0627",
            "\u064a\u064e\u0639\u0652\u062a\u064e\u0630\u0650\u0631\u064f\u0648\u0646\u064e",
            "\u0648\u064e\u0645\u064e\u0627 \u0645\u0650\u0646\u0652 \u062f\u064e\u0627\u0628\u064e\u0651\u0629\u064d",
            "\u0648\u064e\u0645\u064e\u0627 \u0623\u064f\u0628\u064e\u0631\u0650\u0651\u0626\u064f",
            "\u0631\u064f\u0628\u064e\u0645\u064e\u0627",
            "\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a",
            "\u0642\u064e\u0627\u0644\u064e \u0623\u064e\u0644\u064e\u0645\u0652",
            "\u0627\u0642\u0652\u062a\u064e\u0631\u064e\u0628\u064e",
            "\u0642\u064e\u062f\u0652 \u0623\u064e\u0641\u0652\u0644\u064e\u062d\u064e",
            "\u0648\u064e\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a\u0646\u064e",
            "\u0623\u064e\u0645\u064e\u0651\u0646\u0652 \u062e\u064e\u0644\u064e\u0642\u064e",
            "\u0627\u062a\u0652\u0644\u064f \u0645\u064e\u0627 \u0623\u064f\u0648\u062d\u0650\u064a\u064e",
            "\u0648\u064e\u0645\u064e\u0646\u0652 \u064a\u064e\u0642\u0652\u0646\u064f\u062a\u0652",
            "\u0648\u064e\u0645\u064e\u0627 \u0644\u0650\u064a\u064e",
            "\u0641\u064e\u0645\u064e\u0646\u0652 \u0623\u064e\u0638\u0652\u0644\u064e\u0645\u064f",
            "\u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650 \u064a\u064f\u0631\u064e\u062f\u064f\u0651",
            "\u062d\u0645",
            "\u0642\u064e\u0627\u0644\u064e \u0641\u064e\u0645\u064e\u0627 \u062e\u064e\u0637\u0652\u0628\u064f\u0643\u064f\u0645\u0652",
            "\u0642\u064e\u062f\u0652 \u0633\u064e\u0645\u0650\u0639\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f",
            "\u062a\u064e\u0628\u064e\u0627\u0631\u064e\u0643\u064e \u0627\u0644\u064e\u0651\u0630\u0650\u064a",
            "\u0639\u064e\u0645\u064e\u0651 \u064a\u064e\u062a\u064e\u0633\u064e\u0627\u0621\u064e\u0644\u064f\u0648\u0646\u064e "};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tries to inflate this screen into the content_frame of the inherited layout; if any step
        // throws, this layout becomes the whole content view instead.
        try {
            isTablet(this);

            ViewGroup mContainer = (ViewGroup) findViewById(R.id.content_frame);

            View mDetails = getLayoutInflater().inflate(R.layout.activity_read_quran, mContainer,
                    true);
        } catch (Exception ignored) {
            setContentView(R.layout.activity_read_quran);
        }
        try {
            Bundle arg = getIntent().getExtras();
            // Without extras, the shared page list is left as it was.
            if (arg != null) {

                int index = arg.getInt("index");
                // count is stored as a string. A non-numeric value or an out-of-range index
                // throws, the exception is swallowed by the catch below, and pages may be left
                // empty or partly filled.
                int size = Integer.parseInt(SelectQuranActivity.surahs.get(
                        index).count);

                // Replaces the list held by ParentActivity1, so any screen that reads
                // ParentActivity1.pages afterwards sees this entry's pages.
                ParentActivity1.pages = new ArrayList<SliderItem>();

                // Counts down from size to 1, so a count of "20" fills the list with pages 20, 19
                // and so on down to 1, in that order; 0 is skipped.
                for (int a = size; a >= 0; a--) {

                    if (a != 0) {

                        // Each URL is server + fileName + page number + ext; for example, server
                        // "s/", fileName "p", ext ".jpg" and a = 3 give "s/p3.jpg".
                        String urlpage =SelectQuranActivity.surahs.get(
                                index).server+ SelectQuranActivity.surahs.get(
                                index).fileName + a + SelectQuranActivity.surahs.get(
                                index).ext;
                        SliderItem item = new SliderItem();
                        item.imageUrl = urlpage;
                        item.title=SelectQuranActivity.surahs.get(
                                index).parahsPages;
                        // Every item carries the total page count, not its own page number.
                        item.sortOrder=size;
                        ParentActivity1.pages.add(item);

                    }
                }
            }
        } catch (Exception ignored) {
        }
        LinearLayout backgrounLayout = (LinearLayout) findViewById(R.id.background);

        ratingButton = (ImageView) findViewById(R.id.imageViewRating);
        shareButton = (ImageView) findViewById(R.id.imageViewShare);

        ratingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        adsImage = (ImageView) findViewById(R.id.imageview_ads);
        adsImage.setOnClickListener(this);
        // The ads image starts hidden, and its clicks reach the default branch of onClick, which
        // does nothing.
        adsImage.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);

        toolbarTitle.setText("Read Quran");
        ListView gridView = (ListView) findViewById(R.id.gridView1);

        verseAdapter = new ParahAdapter(ReadQuranActivity.this, verses);
        gridView.setAdapter(verseAdapter);

        // Sends the tapped row position as the index extra, together with from set to main.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(ReadQuranActivity.this, DetailActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("from","main");
                startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the rating case uses the same store-then-browser fallback as the
        // other screens, and the share case sends a plain-text install message through the
        // chooser.
        switch (v.getId()) {

            case R.id.imageViewRating:

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                    launchBrowser.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName() + "&hl=eng"));
                    startActivity(launchBrowser);
                }
                break;

            case R.id.imageViewShare:

                String shareBody = "Please install this usefull application. Thanks" +
                        "\n\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(com.karumi.dexter.R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);

                break;
            default:
                break;
        }
    }
}
