/*
 * Shows a list of lectures in a ListView. The list is filled first from the JSON cached under
 * "bayan_response", and when the network is up it is replaced by a fresh list from
 * AppHelper.fetchBayans. onCreate picks one of three paths: online with a cache shows the cache at
 * once, online without a cache shows a spinner until the reply or the error arrives, and offline
 * shows only the cache. A reply that parses is stored back under the same key, so the next start
 * reads it. Tapping a row opens PlayBayanActivity with the row's position as a string extra.
 * Banner and interstitial ads are requested only when their unit ids are set.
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
import app.model.bayan.BayanItem;
import app.model.bayan.BayanList;
import app.adapter.BayanItemAdapter;
import app.callback.ResultCallback;

import com.google.android.gms.ads.AdView;
import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class SelectBayansActivity extends ParentActivity {

    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Static, so every instance shares it and it stays reachable as SelectBayansActivity.bayans
     * after this screen is gone. Each load assigns a new ArrayList instead of editing the old one.
     */
    public static ArrayList<BayanItem> bayans;
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // If anything in this block throws, the layout becomes the whole content view instead of
        // being inflated into R.id.content_frame.
        try {
            ParentActivity.isTablet(this);
            ViewGroup viewGroup = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_bayans, viewGroup, true);
        }catch(Exception ex){
            setContentView(R.layout.activity_select_bayans);
        }
        listView =  findViewById(R.id.listview);

        // Built here so progressDialog is non-null before fetchBayans can run; the online path
        // without a cache swaps it for one that is shown.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        loadInterstitialAd();
        if (isNetworkConnected()) {

            // show the cached list while the fresh one loads
            String jsonResponse = "" + getPreference("bayan_response");
            // Concatenating with "" turns a missing (null) preference into the text "null", which
            // is why that string is tested alongside the empty one.
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                    Gson parser = new Gson();
                    bayans = new ArrayList<BayanItem>();
                    // Gson maps the cached JSON onto BayanList, and addAll copies its bayanList
                    // items into the new list the adapter receives.
                    BayanList bayanList = parser.fromJson(jsonResponse,BayanList.class) ;
                    bayans.addAll(bayanList.bayanList);
                    BayanItemAdapter adapter = new BayanItemAdapter(this,bayans);
                    listView.setAdapter(adapter);
            }else{
                // Only this branch shows the spinner, so it appears only when no cached list is on
                // screen; both fetch callbacks dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // Runs whether or not a cache was shown, so the stored copy is overwritten on every
            // online start whose reply parses.
            fetchBayans();
            } else {
            // Offline, the cache is the only source: with no cache the list stays empty and no
            // request is made.
            String jsonResponse = "" + getPreference("bayan_response");
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {

            Gson parser = new Gson();
            bayans = new ArrayList<BayanItem>();
            BayanList bayanList = parser.fromJson(jsonResponse,BayanList.class) ;
            bayans.addAll(bayanList.bayanList);
            BayanItemAdapter adapter = new BayanItemAdapter(this,bayans);
            listView.setAdapter(adapter);

            }
        }


        setupAdBanner();

        toolbarTitle.setText("Listen Lectures");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectBayansActivity.this, PlayBayanActivity.class);
                // The position is sent as text under "pos" and indexes the list that was bound
                // when the row was tapped.
                intent.putExtra("pos",position +"");
                startActivity(intent);
            }
        });
    }

    /**
     * The text passed to onResponse is saved under "bayan_response" once it parses, so the next
     * start will read it as the cached list.
     */
    public void fetchBayans() {
        // AppHelper.fetchBayans gets this activity and reports back through onResponse with the
        // reply text or onError with the Volley failure.
        AppHelper.fetchBayans(this, new ResultCallback() {
            @Override
            public void onResponse(String result) {
                // Dismissed before parsing, so the spinner goes away even when the reply does not
                // parse.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Gson parser = new Gson();
                // Text that is not a bayan list leaves the list and the cache as they were.
                try {
                    BayanList bayanList = parser.fromJson(result,BayanList.class) ;
                    bayans = new ArrayList<BayanItem>(bayanList.bayanList);
                    savePreference("bayan_response", result);
                }catch(Exception ex){
                    showToast(ex.toString(), "long");
                    return;
                }
                // A new adapter is needed because bayans now points at a different ArrayList than
                // the one the earlier adapter was given.
                BayanItemAdapter adapter = new BayanItemAdapter(SelectBayansActivity.this,bayans);
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                // The spinner is dismissed and the error shown; a failed request leaves whatever
                // list is already on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(error.toString(), "long");
            }
        });
    }


    /**
     * The banner is added only when ParentActivity.bannerAdUnitId is non-empty. The listener shows
     * it on onAdLoaded() and hides it on onAdFailedToLoad(int).
     */
    public void setupAdBanner() {
        RelativeLayout adContainerView =  findViewById(R.id.adMobView);
        // The AdView is created on every call but is added to R.id.adMobView and loaded only
        // inside the unit-id check.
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
        super.onBackPressed();
        finish();
    }

    /**
     * Requests an interstitial through the application context, and only when
     * ParentActivity.interstitialAdUnitId is non-empty; with no unit id nothing is requested or
     * shown.
     */
    public void loadInterstitialAd() {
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
                    // Shows the ad only if isLoaded() reports true when onAdLoaded() fires.
                    if (interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    }
                }
            });
        }


    }

}
