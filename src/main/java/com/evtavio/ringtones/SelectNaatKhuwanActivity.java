/*
 * Shows a list of naat items in a ListView. It draws first on the JSON cached under
 * "naat_response" and, when the network is up, replaces that list with a fresh one from
 * AppHelper.fetchNaats. onCreate has three paths. Online with a cache it shows the cache at once.
 * Online without a cache it shows a spinner until a callback arrives. Offline it shows only the
 * cache. A reply that parses is written back under the same key, and the list is held in the
 * static field naats. A tap opens PlayNaatActivity with the position as text, and banner and
 * interstitial ads load when their unit ids are set.
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import b.d.b.a.a.o.AppHelper;
import com.google.gson.Gson;
import app.model.naat.NaatItem;
import app.model.naat.NaatKhuwanList;
import app.adapter.NaatAdapter;
import app.callback.ResultCallback;

import com.google.android.gms.ads.AdView;
import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class SelectNaatKhuwanActivity extends ParentActivity {

    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Static, so it is shared across instances and outlives this screen; every successful load
     * assigns a new ArrayList to it.
     */
    public static ArrayList<NaatItem> naats;
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // Any exception here falls back to making the layout the entire content view instead of
        // inflating it into R.id.content_frame.
        try {
            ParentActivity.isTablet(this);
            ViewGroup viewGroup = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_naat_khuwan, viewGroup, true);
        }catch(Exception ex){
            setContentView(R.layout.activity_select_naat_khuwan);
        }
        listView =  findViewById(R.id.listview);

        // Gives progressDialog a value before any callback can test it; the no-cache branch below
        // replaces it with a shown dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        loadInterstitialAd();
        if (isNetworkConnected()) {

            // show the cached list while the fresh one loads
            String jsonResponse = "" + getPreference("naat_response");
            // A cached list fills the screen at once, and fetchNaats replaces it when its reply
            // parses.
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                // The "" + concatenation above turns a missing preference into "null", hence the
                // three-part test before parsing.
                Gson parser = new Gson();
                naats = new ArrayList<NaatItem>();
                // The cached text is mapped onto NaatKhuwanList, and its naatKhuwanList items are
                // copied into the new naats list.
                NaatKhuwanList naatKhuwanList = parser.fromJson(jsonResponse,NaatKhuwanList.class) ;
                naats.addAll(naatKhuwanList.naatKhuwanList);
                NaatAdapter adapter = new NaatAdapter(this,naats);
                listView.setAdapter(adapter);
            }else{
                // The spinner is shown only when nothing cached could be displayed; onResponse and
                // onError both dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // Called on every online start, whether or not a cached list is already shown.
            fetchNaats();
        } else {
            // Without a connection only the cache is used; an empty cache leaves the list blank
            // and sends no request.
            String jsonResponse = "" + getPreference("naat_response");
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                Gson parser = new Gson();
                naats = new ArrayList<NaatItem>();
                NaatKhuwanList naatKhuwanList = parser.fromJson(jsonResponse,NaatKhuwanList.class) ;
                naats.addAll(naatKhuwanList.naatKhuwanList);
                NaatAdapter adapter = new NaatAdapter(this,naats);
                listView.setAdapter(adapter);
            }
        }


        setupAdBanner();

        toolbarTitle.setText("Listen Naat");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectNaatKhuwanActivity.this, PlayNaatActivity.class);
                // The tapped position goes out as text under "pos" and refers to the list bound at
                // the time of the tap.
                intent.putExtra("pos",position +"");
                startActivity(intent);
            }
        });
    }

    /**
     * The text handed to onResponse is parsed as the new list, and stored under "naat_response" only
     * when it parses.
     */
    public void fetchNaats() {
        // AppHelper.fetchNaats is given this activity, and it answers through onResponse with the
        // reply text or onError with a VolleyError.
        AppHelper.fetchNaats(this, new ResultCallback() {
            @Override
            public void onResponse(String result) {
                // Dismissing before the parse means the spinner closes even when the reply turns
                // out not to be a naat list.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Gson parser = new Gson();
                // Text that is not a naat list leaves the list and the cache as they were.
                try {
                    NaatKhuwanList naatKhuwanList = parser.fromJson(result,NaatKhuwanList.class) ;
                    naats = new ArrayList<NaatItem>(naatKhuwanList.naatKhuwanList);
                    savePreference("naat_response", result);
                }catch(Exception ex){
                    showToast(ex.toString(), "long");
                    return;
                }

                // A fresh adapter is built because naats now refers to a new ArrayList, not the
                // one the earlier adapter holds.
                NaatAdapter adapter = new NaatAdapter(SelectNaatKhuwanActivity.this,naats);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                // The spinner is dismissed and the error shown; the list stays as it was.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(error.toString(), "long");
            }
        });
    }


    /**
     * The banner is attached only when a unit id is set. It becomes visible on onAdLoaded() and is
     * removed from layout (GONE) on onAdFailedToLoad(int).
     */
    public void setupAdBanner() {
        RelativeLayout adContainerView =  findViewById(R.id.adMobView);
        // The AdView is always constructed, but it is attached to R.id.adMobView and asked to load
        // only when a banner unit id exists.
        final AdView adView = new AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        if(ParentActivity.bannerAdUnitId != null && !ParentActivity.bannerAdUnitId.isEmpty()){
            adView.setAdUnitId(ParentActivity.bannerAdUnitId);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                }

            });
        }

    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling.
        super.onBackPressed();
    }

    /**
     * Requests an interstitial when ParentActivity.interstitialAdUnitId is set, and shows it from
     * onAdLoaded() if isLoaded() is true.
     */
    public void loadInterstitialAd() {
        // The interstitial is built with the application context rather than the activity.
        InterstitialAd interstitialHelper = new InterstitialAd(getApplicationContext());
        if(ParentActivity.interstitialAdUnitId != null && !ParentActivity.interstitialAdUnitId.isEmpty()){
            interstitialHelper.setAdUnitId(ParentActivity.interstitialAdUnitId);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialHelper.loadAd(adRequest);
            // show the interstitial as soon as it has loaded
            interstitialHelper.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    }
                }
            });
        }


    }


}
