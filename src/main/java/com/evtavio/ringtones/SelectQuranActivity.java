/*
 * Shows the list of surahs in a ListView, using the JSON cached under "read_quran_response" and
 * fresh text from AppHelper.fetchReadQuran. Every reply that parses replaces the static surahs
 * list, is saved under that key and is bound to a new QuranListAdapter. onCreate starts a fetch
 * whatever the connection state. It then shows the cache if one exists, or a spinner when online
 * with no cache. Tapping a row opens ReadQuranActivity with the position as an int extra named
 * "index".
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import b.d.b.a.a.o.AppHelper;
import com.google.gson.Gson;
import app.model.quran.QuranSurah;
import app.model.quran.QuranResponse;
import app.adapter.QuranListAdapter;
import app.callback.ResultCallback;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class SelectQuranActivity extends ParentActivity {

    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Static, so it is shared across instances and stays reachable after this screen closes; every
     * load assigns a new list.
     */
    public static ArrayList<QuranSurah> surahs;
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // When this block throws, the layout is set as the whole content view instead of going
        // into R.id.content_frame.
        try {
            ParentActivity.isTablet(this);
            ViewGroup viewGroup = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_quran, viewGroup, true);
        }catch(Exception ex){
            setContentView(R.layout.activity_select_quran);
        }

        toolbarTitle.setText("Read Quran");

        listView =  findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectQuranActivity.this, ReadQuranActivity.class);
                // Unlike "pos" in the list screens, the position is sent as an int, under "index".
                intent.putExtra("index" ,position);
                startActivity(intent);
            }
        });

        // This request starts before the cache is read and runs even when offline.
        fetchQuranList();

        Gson parser = new Gson();
        if (isNetworkConnected()) {
            // show the cached list while the fresh one loads
            String jsonResponse = "" + getPreference("read_quran_response");
            // A missing preference arrives as the text "null" because of the "" + concatenation,
            // so that string is rejected along with the empty one.
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                Gson  jsonParser = new Gson();
                surahs = new ArrayList<QuranSurah>();
                // Gson maps the cached JSON onto QuranResponse, whose readQuran items are copied
                // into the new surahs list.
                QuranResponse quranResponse = jsonParser.fromJson(jsonResponse,QuranResponse.class);
                surahs.addAll(quranResponse.readQuran);
               QuranListAdapter adapter = new QuranListAdapter(this,surahs);
                listView.setAdapter(adapter);
            }else{
                // The spinner is shown only when online with nothing cached; both callbacks
                // dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // A second request is started on the online path; each reply that parses rebinds the
            // list and rewrites the cache.
            fetchQuranList();
        } else {
            // Offline, a missing cache leaves the list empty.
            String jsonResponse = "" + getPreference("read_quran_response");
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                Gson jsonParser = new Gson();
                surahs = new ArrayList<QuranSurah>();
                QuranResponse quranResponse = jsonParser.fromJson(jsonResponse,QuranResponse.class);
                surahs.addAll(quranResponse.readQuran);
                QuranListAdapter adapter = new QuranListAdapter(this,surahs);
                listView.setAdapter(adapter);
            }
        }

    }

    /**
     * The text passed to onResponse is parsed as the surah list and cached under
     * "read_quran_response" once it parses.
     */
    public void fetchQuranList() {

        // AppHelper.fetchReadQuran is handed this activity and reports through onResponse with the
        // reply text or onError with a VolleyError.
        AppHelper.fetchReadQuran(this, new ResultCallback() {
            @Override
            public void onResponse(String result) {

                // Any exception while parsing or binding is shown, and text that cannot be parsed
                // leaves the previous list on screen and is not saved.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson parser = new Gson();
                    QuranResponse quranResponse = parser.fromJson(result,QuranResponse.class);
                    // The cache is written only after this line succeeds, so text without a
                    // readQuran list is never stored.
                    surahs = new ArrayList<QuranSurah>(quranResponse.readQuran);
                    savePreference("read_quran_response", result);
                    // A new adapter is built because surahs now refers to a new ArrayList.
                    QuranListAdapter adapter = new QuranListAdapter(SelectQuranActivity.this,surahs);
                    listView.setAdapter(adapter);
                }catch(Exception ex){
                    showToast(ex.toString(), "long");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // This path does dismiss the spinner, so a failed fetch does not leave it
                // spinning, and shows the error.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(error.toString(), "long");
            }
        });



    }

}
