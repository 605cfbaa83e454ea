/*
 * Lists the reciters saved as favourites and lets the user open one or remove it. The favourites
 * are a JSON array of Reciter stored in preferences under "OfflineDataList". onCreate decodes them
 * into the static favorites, copies them into SelectRecitersListActivity.filteredReciters and
 * binds a ReciterAdapter. Row clicks index filteredReciters, so both lists must keep the same
 * order. Removing an entry rewrites the stored JSON and rebuilds the adapter through refreshList.
 * Banner and interstitial ads load on start when their unit ids are set.
 */
package com.evtavio.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.adapter.ReciterAdapter;
import app.model.reciter.Reciter;

import com.google.android.gms.ads.AdView;
import com.evtavio.nasheed_collection.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyFevoritesActivity extends ParentActivity {
    public ListView listView;
    public static ArrayList<Reciter> favorites;
    public TextView emptyView;

    public ReciterAdapter adapter;

    /**
     * Re-reads the stored list instead of trusting the in-memory copy, then removes every entry
     * whose id matches and saves after each removal. The toast names the last match, and no toast
     * appears when nothing matches.
     */
    public void removeFromFavorites(String reciterid) {
        Gson gson = new Gson();
        String preferences = getPreference("OfflineDataList");
        if (preferences != null && !preferences.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Reciter objects rather than maps.
            Type listType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            favorites = new ArrayList<>();
            favorites = gson.fromJson(preferences, listType);
        } else {
            favorites = new ArrayList<>();
        }

        String name = "";
        boolean removeFavo = false;

        for (int i = 0; i < favorites.size(); i++) {
            if (reciterid.equals(favorites.get(i).id)) {
                name = favorites.get(i).name;

                // Removing by index keeps filteredReciters aligned with favorites; after a removal
                // the next entry shifts into slot i, so i steps back to check it too.
                favorites.remove(i);
                SelectRecitersListActivity.filteredReciters.remove(i);
                i--;
                savePreference("OfflineDataList", gson.toJson(favorites));

                removeFavo = true;
            }
        }

        if (removeFavo) {
            showToast(name + " has been removed from favorites", "long");

        }

    }

    /**
     * Builds a fresh interstitial from the application context and shows it as soon as it loads.
     * No request is made while interstitialAdUnitId is empty.
     */
    public void loadInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            AdRequest adRequestIn;
            AdRequest.Builder builderIn = new AdRequest.Builder();
            adRequestIn = builderIn.build();
            interstitialAd.loadAd(adRequestIn);

            interstitialAd.setAdListener(new AdListener() {
                                             @Override
                                             public void onAdLoaded() {
                                                 if (interstitialAd.isLoaded()) {
                                                     interstitialAd.show();
                                                 }
                                             }
                                         }
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Inflates this screen into the drawer layout's content_frame so the drawer stays
            // usable; the tablet and phone branches pick the same frame. If inflation or the
            // toolbar title throws, a plain content view replaces the whole drawer layout.
            ViewGroup viewGroup=isTablet(MyFevoritesActivity.this)?(ViewGroup)findViewById(R.id.content_frame):(ViewGroup)findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_my_fevorites,viewGroup,true);

            toolbarTitle.setText("My Favourite Reciter");
        } catch (Exception e) {
            setContentView(R.layout.activity_my_fevorites);
        }

        loadInterstitialAd();
        loadBannerAd();
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView.setEmptyView(emptyView);
        Gson gson = new Gson();
        String preferences = getPreference("OfflineDataList");
        // When nothing is stored, favorites keeps whatever the static field already held, which
        // may be a list from an earlier instance or null.
        if (preferences != null && !preferences.isEmpty()) {
            Type listType = new TypeToken<ArrayList<Reciter>>() {
            }.getType();
            favorites = new ArrayList<>();
            favorites = gson.fromJson(preferences, listType);

        }
        // With no favourites no adapter is set, so the list shows emptyView.
        if (favorites != null && favorites.size() > 0) {

            SelectRecitersListActivity.filteredReciters = new ArrayList<>();
            SelectRecitersListActivity.filteredReciters.addAll(favorites);
            adapter = new ReciterAdapter(this, favorites);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
                // A clicked view with id iv_fevorite removes that reciter; any other view opens
                // QiratActivity with the row's position and name.
                if (v.getId() != R.id.iv_fevorite) {
                    Intent fevoriteListActivity = new Intent(context, QiratActivity.class);
                    // The position is sent as a string, so row 2 becomes "2".
                    fevoriteListActivity.putExtra("pos", "" + position);
                    fevoriteListActivity.putExtra("title", "" + SelectRecitersListActivity.filteredReciters.get(position).name);
                    context.startActivity(fevoriteListActivity);
                } else {
                    String reciter_id = SelectRecitersListActivity.filteredReciters.get(position).id;
                    removeFromFavorites(reciter_id);
                    refreshList();

                }
            }
        });
    }

    /**
     * Binds a new adapter over favorites and restores the first visible row so the list does not
     * jump back to the top. Any exception is caught and ignored.
     */
    public void refreshList() {
        try {
            int currentPosition = listView.getFirstVisiblePosition();
            adapter = new ReciterAdapter(this, favorites);
            listView.setAdapter(adapter);
            listView.setSelection(currentPosition);

        } catch (Exception e) {
        }
    }

    /**
     * Adds a banner to the adMobView container only when bannerAdUnitId is set. The banner becomes
     * visible on load and is set to GONE when loading fails, so a failed ad takes up no space.
     */
    public void loadBannerAd() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adMobView);
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        if (bannerAdUnitId != null && !bannerAdUnitId.isEmpty()) {
            adView.setAdUnitId(bannerAdUnitId);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }


            });


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
