package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import b.a.b.t;
import b.d.b.a.a.c_2;
import b.d.b.a.a.g;
import b.d.b.a.a.o.v;
import b.d.d.h;
import app.model.naat.NaatItem;
import app.model.naat.NaatKhuwanList;
import app.adapter.NaatAdapter;
import app.callback.ResultCallback;

import com.google.android.gms.ads.AdView;
import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

/**
 * Lists naat reciters from the JSON cached under "naat_response" and refreshes it from the network
 * when one is available.
 */
public class SelectNaatKhuwanActivity extends ParentActivity {

    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Static so that PlayNaatActivity can reach the list; a row passes only its position, so the
     * order here must match what that screen reads.
     */
    public static ArrayList<NaatItem> naats;
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // Puts the layout into the parent's "content_frame" and falls back to using it as the
        // whole content view if that throws.
        try {
            ParentActivity.isTablet(this);
            ViewGroup viewGroup = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_naat_khuwan, viewGroup, true);
        }catch(Exception ex){
            setContentView(R.layout.activity_select_naat_khuwan);
        }
        listView =  findViewById(R.id.listview);

        // This instance is never shown. When there is no cache, a new dialog replaces it and is
        // the one that gets displayed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        loadInterstitialAd();
        if (isNetworkConnected()) {

            // show the cached list while the fresh one loads
            String jsonResponse = new StringBuilder("").append(getPreference("naat_response")).toString();
            // A cached list fills the screen at once, and fetchNaats replaces it when its callback
            // runs.
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                h parser = new h();
                naats = new ArrayList<NaatItem>();
                NaatKhuwanList naatKhuwanList = parser.a(jsonResponse,NaatKhuwanList.class) ;
                naats.addAll(naatKhuwanList.naatKhuwanList);
                NaatAdapter adapter = new NaatAdapter(this,naats);
                listView.setAdapter(adapter);
            }else{
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // Fetches on every online start, whether or not a cached list was shown.
            fetchNaats();
        } else {
            String jsonResponse = new StringBuilder("").append(getPreference("naat_response")).toString();
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                h parser = new h();
                naats = new ArrayList<NaatItem>();
                NaatKhuwanList naatKhuwanList = parser.a(jsonResponse,NaatKhuwanList.class) ;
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
                // The position is passed as a String extra under "pos".
                intent.putExtra("pos",position +"");
                startActivity(intent);
            }
        });
    }

    /**
     * The text handed to onError is stored under "naat_response" first, then parsed as the new
     * list.
     */
    public void fetchNaats() {
        v.b(this, new ResultCallback() {
            @Override
            public void onError(String result) {
                // Only dismisses a dialog that exists and is showing, which holds both with and
                // without a cache.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                h parser = new h();
                savePreference("naat_response", result);
                naats = new ArrayList<NaatItem>();
                NaatKhuwanList naatKhuwanList = parser.a(result,NaatKhuwanList.class) ;
                naats.addAll(naatKhuwanList.naatKhuwanList);

                NaatAdapter adapter = new NaatAdapter(SelectNaatKhuwanActivity.this,naats);
                listView.setAdapter(adapter);
            }

            @Override
            public void onResponse(t error) {
                // Neither the spinner nor the list is touched here, so a dialog shown for an empty
                // cache stays up.
                error.toString();
            }
        });
    }


    /**
     * The banner is attached only when a unit id is set. It becomes visible on d() and is removed
     * from layout (GONE) on a(int).
     */
    public void setupAdBanner() {
        RelativeLayout adContainerView =  findViewById(R.id.adMobView);
        final AdView adView = new AdView(context);
        adView.setAdSize(b.d.b.a.a.d_2.d);
        if(ParentActivity.bannerAdUnitId != null && !ParentActivity.bannerAdUnitId.isEmpty()){
            adView.setAdUnitId(ParentActivity.bannerAdUnitId);
            adContainerView.addView(adView);
            c_2 adRequest = new c_2.a_2().a();
            adView.a(adRequest);
            adView.setAdListener(new b.d.b.a.a.a_2() {
                @Override
                public void d() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void a(int i) {
                    adView.setVisibility(View.GONE);
                }

            });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests an interstitial when ParentActivity.interstitialAdUnitId is set, and shows it from
     * d() if a() is true.
     */
    public void loadInterstitialAd() {
        g interstitialHelper = new g(getApplicationContext());
        if(ParentActivity.interstitialAdUnitId != null && !ParentActivity.interstitialAdUnitId.isEmpty()){
            interstitialHelper.a(ParentActivity.interstitialAdUnitId);
            c_2 adRequest = new c_2.a_2()
                    .a();
            interstitialHelper.a.a(adRequest.a);
            // show the interstitial as soon as it has loaded
            interstitialHelper.a(new b.d.b.a.a.a_2() {
                @Override
                public void d() {
                    if (interstitialHelper.a()) {
                        interstitialHelper.a.b();
                    }
                }
            });
        }


    }


}
