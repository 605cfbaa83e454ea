/*
 * Full-screen pager over the shared page list in ParentActivity1.pages. onCreate attaches a
 * SlidePagerAdapter when pages exist, picks the starting page from the launching intent's "index"
 * and "from" extras, and wires the previous and forward arrows and a share button. currentPosition
 * is the shared state: the arrows step it and move the pager, and onPageSelected writes back the
 * page the user lands on. An interstitial ad is requested at start and shown as soon as it loads.
 */
package com.evtavio.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.adapter.SlidePagerAdapter;

import com.evtavio.nasheed_collection.R;

import java.util.Arrays;
import java.util.List;

public class DetailActivity extends ParentActivity implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public ImageView  shareButton;
    public int scrollState;
    public int currentPosition;
    public InterstitialAd  interstitialAd;
    public AdRequest adRequest;

    /**
     * Builds a new interstitial on each call and requests it only when an ad unit id is set. The
     * listener shows the ad once onAdLoaded fires, so with an empty id nothing is loaded or shown.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            AdRequest.Builder builderIn = new AdRequest.Builder();
            adRequest = builderIn.build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                                             @Override
                                             public void onAdLoaded() {
                                                 if (interstitialAd.isLoaded()) {
                                                     if (interstitialAd != null) {
                                                         interstitialAd.show();
                                                     }
                                                 }

                                             }
                                         }
            );

            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
            interstitialAd.loadAd(adRequest);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because ParentActivity.onCreate sets a content view, and
        // window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Replaces the drawer layout that ParentActivity set with this screen's own layout.
        setContentView(R.layout.activity_detail);
        loadInterstitialAd();
        ImageView playButton;
        ImageView imageViewPrevious;
        ImageView imageViewForward;

        playButton = (ImageView) findViewById(R.id.buttonPlayAudio);
        imageViewPrevious = (ImageView) findViewById(R.id.imageViewPrevious);
        imageViewForward = (ImageView) findViewById(R.id.imageViewForward);

        // The pager is always found; it is only given an adapter when pages exist.
        viewPager = (ViewPager) findViewById(R.id.reviewpager);
        if (ParentActivity1.pages != null && ParentActivity1.pages.size() > 0) {
            SlidePagerAdapter verticalAdapter = new SlidePagerAdapter(this, ParentActivity1.pages);
            viewPager.setAdapter(verticalAdapter);
        }
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewPager.setOnPageChangeListener(this);

        // The launching intent must carry extras holding "index" and "from". A null bundle or a
        // missing "from" string throws on the next lines.
        Bundle bundle = getIntent().getExtras();
        currentPosition = bundle.getInt("index");
        // When launched from the splash screen, index is a page position and is used as given.
        if (bundle.getString("from").equals("splash")) {
            viewPager.setCurrentItem(currentPosition, true);
        } else {
            if (ParentActivity1.pages != null && ParentActivity1.pages.size() > 0) {
                // The title is a comma list; e.g. "3, 7" splits to ["3","7"], and with index 1 pos
                // is 7. An index past the list's end leaves the pager at its first page.
                List<String> titleVerse = Arrays.asList(ParentActivity1.pages.get(currentPosition).title.split("\\s*,\\s*"));
                if (currentPosition < titleVerse.size()) {
                    int pos = Integer.parseInt(titleVerse.get(currentPosition));
                    // The start page is the entry's sortOrder minus that number. For example,
                    // sortOrder 10 and pos 7 open page 3.
                    int firstRemove = ParentActivity1.pages.get(currentPosition).sortOrder - pos;
                    viewPager.setCurrentItem(firstRemove, true);
                }
            }
        }
        shareButton = (ImageView) findViewById(R.id.imageShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // With this flag, the share target is cleared from the task when the task is
                // reset.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The shared text is fixed and does not depend on the current page.
                String ShareText = "Hi, I would like to share you an useful app: Quran for Hafiz.\n"
                        + "https://play.google.com/store/apps/details?id=com.example.app&hl=eng";
                ;
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareText);
                startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }
        });
        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shared position and moves the pager. onPageSelected then keeps
                // currentPosition in step with the page actually shown.
                currentPosition--;
                viewPager.setCurrentItem(currentPosition);
            }
        });
        imageViewForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition++;
                viewPager.setCurrentItem(currentPosition);
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the arrows stepping from the page the user swiped to, not from where they last
        // pointed.
        currentPosition = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reads the adapter's page count when scrolling stops without going through settling, i.e.
        // a drag released in place; the count is not used.
        if (state == ViewPager.SCROLL_STATE_IDLE && this.scrollState != ViewPager.SCROLL_STATE_SETTLING) {

            viewPager.getAdapter().getCount();

        }

        // Remembered so that the next callback can tell whether the pager passed through the
        // settling state.
        this.scrollState = state;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
