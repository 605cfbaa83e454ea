/*
 * Lists Quran reciters with search and favorites. The full list is kept in allReciters, and
 * filteredReciters holds what is on screen. The list comes from JSON cached under "response" and
 * is refreshed from the network when online. Typing in the search box rebuilds filteredReciters
 * with a case-insensitive substring match on names. Favorites are a JSON list of Reciter stored
 * under "OfflineDataList". toggleFavorite rereads that list from preferences, adds or removes one
 * reciter by id and saves it back, and refreshList rebinds the adapter while keeping the scroll
 * position. Tapping a row opens QiratActivity unless the tapped view is the favorite icon, in
 * which case the favorite is toggled.
 */
package com.evtavio.ringtones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import app.adapter.ReciterListAdapter;
import app.model.reciter.Reciter;
import app.model.reciter.ReciterList;
import app.callback.ResultCallback;
import app.network.NetworkManager;

import com.evtavio.nasheed_collection.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectRecitersListActivity extends ParentActivity {

    public EditText searchEditText;
    public ListView listView;
    public ProgressDialog progressDialog;
    public ReciterListAdapter adapter;
    /**
     * The list the adapter shows and tap positions index into. It is static, and the search
     * watcher, the fetch reply and onRestart each replace or refill it.
     */
    public static ArrayList<Reciter> filteredReciters;
    /**
     * Every reciter from the last parsed list; the search filter always starts from this list.
     */
    public static ArrayList<Reciter> allReciters;
    /**
     * Favorites as last read from "OfflineDataList", passed to each adapter along with the shown
     * list.
     */
    public static ArrayList<Reciter> favorites;
    /**
     * Length of the trimmed query, updated on every keystroke.
     */
    public int searchLength = 0;

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // When this block throws, the layout is set as the whole content view instead of being
        // inflated into R.id.content_frame.
        try {
            ParentActivity.isTablet(this);
            ViewGroup viewGroup = findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_reciters, viewGroup, true);
        }catch(Exception ex){
            setContentView(R.layout.activity_select_reciters);
        }
        // Created before the watcher is attached, so a keystroke never meets a null list.
        filteredReciters = new ArrayList<Reciter>();
        allReciters = new ArrayList<Reciter>();
        listView =  findViewById(R.id.listview);
        Gson parser = new Gson();
        // favorites are stored as a JSON list under "OfflineDataList"
        String jsonResponse = getPreference("OfflineDataList");
        // Favorites are read only when stored text exists; otherwise the static favorites keeps
        // whatever it already held.
        if (jsonResponse != null && !jsonResponse.isEmpty()) {
            // A TypeToken is needed because a generic type such as ArrayList<Reciter> cannot be
            // named with a class literal, and Gson must know the element type to build Reciter
            // objects.
            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Reciter>>() {}.getType();
            favorites = new ArrayList<Reciter>();
            favorites = parser.fromJson(jsonResponse, listType);
        }


        toolbarTitle.setText("Listen Quran");

        searchEditText = (EditText) findViewById(R.id.ed_search);
        // TextWatcher is attached only from API level 11 (HONEYCOMB) upward; below that the search
        // box does not filter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // searchLength acts as a quick pre-check: names shorter than the trimmed query
                    // cannot contain it. Example: a 5-character query skips a 4-character name.
                    searchLength = searchEditText.getText().toString().trim().length();
                    // Clears and refills the static list in place. With an empty query, length 0
                    // fits every name and contains("") is true, so every reciter is kept.
                    filteredReciters.clear();
                    for (int i = 0; i < allReciters.size(); i++) {
                        if (
                                (searchLength <= allReciters.get(i).name.length())) {
                            Log.d("ertyyy", allReciters.get(i).name.toLowerCase().trim());
                            if (allReciters.get(i).name
                                    .toLowerCase().trim()
                                    .contains(
                                            searchEditText.getText().toString()
                                                    .toLowerCase().trim())) {
                                filteredReciters.add(allReciters.get(i));
                            }
                        }
                    }

                    // A new adapter is bound after each keystroke so the view matches the refilled
                    // list.
                    adapter = new ReciterListAdapter(SelectRecitersListActivity.this, filteredReciters,favorites);
                    listView.setAdapter(adapter);
                }
            });
        }

        loadInterstitialAd();
        // Reassigning this static field is safe for the watcher, which reads the field each time
        // it runs rather than holding the old list.
        filteredReciters = new ArrayList<Reciter>();

        if (isNetworkConnected()) {
            // show the cached list while the fresh one loads
            jsonResponse = "" + getPreference("response");
            // The "" + concatenation above turns a missing preference into "null", so that value
            // counts as no cache.
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                Gson jsonParser = new Gson();
                allReciters = new ArrayList<Reciter>();
                filteredReciters = new ArrayList<Reciter>();
                // Both lists get the same parsed items, so the screen starts unfiltered.
                ReciterList reciterList = jsonParser.fromJson(jsonResponse,ReciterList.class) ;
                allReciters.addAll(reciterList.reciters);
                filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterListAdapter(this, filteredReciters,favorites);
                listView.setAdapter(adapter);
            }else{
                // The spinner appears only when online with nothing cached; onResponse and onError
                // in fetchReciters dismiss it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // Runs on every online start; when the reply parses it overwrites the cache and
            // reapplies the search text.
            fetchReciters();
        } else {
            // Offline, only the cache is read; without one both lists stay empty and no request is
            // made.
            jsonResponse = "" + getPreference("response");
            if (jsonResponse != null && !jsonResponse.isEmpty() && !jsonResponse.equals("null")) {
                Gson jsonParser = new Gson();
                allReciters = new ArrayList<Reciter>();
                filteredReciters = new ArrayList<Reciter>();
                ReciterList reciterList = jsonParser.fromJson(jsonResponse,ReciterList.class) ;
                allReciters.addAll(reciterList.reciters);
                filteredReciters.addAll(reciterList.reciters);
                adapter = new ReciterListAdapter(this, filteredReciters,favorites);
                listView.setAdapter(adapter);
            }
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // a tap on the favorite icon toggles the favorite, any other tap opens the reciter
                if (view.getId() != R.id.iv_fevorite) {
                    Intent intent = new Intent(SelectRecitersListActivity.this.context, QiratActivity.class);
                    intent.putExtra("pos", position + "");
                    // The title comes from filteredReciters because positions index the list on
                    // screen, not allReciters.
                    intent.putExtra("title", filteredReciters.get(position).name + "");
                    SelectRecitersListActivity.this.context.startActivity(intent);
                } else {
                    String reciterId = SelectRecitersListActivity.filteredReciters.get(position).id;
                    // A new Reciter is filled field by field from the tapped entry, and that
                    // object is what toggleFavorite adds to the stored list.
                    Reciter reciter = new Reciter();
                    reciter.id = SelectRecitersListActivity.filteredReciters.get(position).id;
                    reciter.server = SelectRecitersListActivity.filteredReciters.get(position).server;
                    reciter.count = SelectRecitersListActivity.filteredReciters.get(position).count;
                    reciter.name = SelectRecitersListActivity.filteredReciters.get(position).name;
                    reciter.rewaya = SelectRecitersListActivity.filteredReciters.get(position).rewaya;
                    reciter.suras = SelectRecitersListActivity.filteredReciters.get(position).suras;
                    toggleFavorite(reciterId,reciter);
                    // Rebinding lets the adapter see the favorites that toggleFavorite has just
                    // replaced.
                    refreshList();
                }
            }
        });
    }

    @Override
    public void onRestart() {
        // Runs when the user comes back from another screen. Favorites are reread so that changes
        // made elsewhere show up, the shown list is reset to every reciter, and any exception is
        // ignored.
        super.onRestart();

        try {
            Gson parser = new Gson();
            String jsonResponse = getPreference("OfflineDataList");
            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Reciter>>() {}.getType();
                favorites = new ArrayList<Reciter>();
                favorites = parser.fromJson(jsonResponse, listType);
            }
            filteredReciters = new ArrayList<Reciter>();
            filteredReciters.addAll(allReciters);
            refreshList();
        }catch(Exception ex){}
    }

    /**
     * Rebuilds the adapter over the current lists and keeps the scroll position. Any exception,
     * such as listView not yet being set, is swallowed.
     */
    public void refreshList() {
        try {
            // Read before setAdapter because replacing the adapter returns the list to the top;
            // setSelection then scrolls back to this row.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            adapter = new ReciterListAdapter(this, filteredReciters, favorites);
            listView.setAdapter(adapter);
            listView.setSelection(firstVisiblePosition);
        }catch(Exception ex){}
    }

    /**
     * The text passed to onResponse is parsed as the reciter list and cached under "response" only
     * when it parses. A parse failure is shown and leaves both lists as they were.
     */
    public void fetchReciters() {


        String url = "http://203.0.113.10/app/api/quran_reciters_api.json";

        // Only a reply that parses replaces allReciters, updates the cache and rebinds the list;
        // onError only dismisses the spinner and shows the error.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResponse(String result) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson jsonParser = new Gson();
                    ReciterList reciterList = jsonParser.fromJson(result, ReciterList.class);
                    // Throws for text without a reciter list, before either list is replaced.
                    allReciters = new ArrayList<Reciter>(reciterList.reciters);
                    savePreference("response", result);
                    filteredReciters = new ArrayList<Reciter>();
                    filteredReciters.addAll(allReciters);
                    adapter = new ReciterListAdapter(SelectRecitersListActivity.this, filteredReciters, favorites);
                    listView.setAdapter(adapter);
                    // Runs the search watcher again, so text typed before the reply still filters.
                    searchEditText.setText(searchEditText.getText());
                    // Moves the cursor to the end after setText, which would otherwise place it at
                    // the start.
                    searchEditText.setSelection(searchEditText.length());
                }catch(Exception ex){
                    showToast(ex.toString(), "long");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Dismisses the spinner on this path as well, so a failed fetch does not leave it
                // up, and shows the error.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast(error.toString(), "long");
            }
        };
        // The request goes through the NetworkManager singleton with this activity as context, and
        // the reply comes back through resultCallback.
        NetworkManager.getInstance().fetchJson(this, url, resultCallback);


    }
    /**
     * Adds the reciter if its id is not in the stored favorites, otherwise removes the stored
     * entry, and in both cases saves the list back under "OfflineDataList". The stored text is
     * reread first, so the saved list starts from what is on disk, not from the in-memory field.
     */
    public void toggleFavorite(String selectedItemId, Reciter reciter) {
        Gson parser = new Gson();
        String jsonResponse = getPreference("OfflineDataList");
        if (jsonResponse != null && !jsonResponse.isEmpty()) {
            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Reciter>>() {}.getType();
            favorites = new ArrayList<Reciter>();
            favorites = parser.fromJson(jsonResponse, listType);
        } else {
            favorites = new ArrayList<Reciter>();
        }
        boolean isFavorite = false;
        int selectedPos = 0;
        // The loop runs to the end, so selectedPos ends on the last match. For stored ids [7, 3,
        // 7] and selectedItemId 7, selectedPos is 2 and only that entry is removed.
        for (int index = 0; index < favorites.size(); index++) {
            if (selectedItemId.equals(favorites.get(index).id)) {
                isFavorite = true;
                selectedPos = index;
            }
        }
        if (isFavorite) {
            String reciterName = favorites.get(selectedPos).name;
            favorites.remove(selectedPos);
            savePreference("OfflineDataList", parser.toJson(favorites));
            showToast(reciterName + " " + "Successfully Removed from Favorites", "long");
        } else {
            // Matching is by id only, so the passed reciter is stored as given, with the fields
            // copied in onItemClick.
            showToast(reciter.name + " " + "Successfully Added to Favorites", "long");
            favorites.add(reciter);
            savePreference("OfflineDataList", parser.toJson(favorites));
        }
    }
    /**
     * Requests an interstitial only when ParentActivity.interstitialAdUnitId is set, and shows it
     * from onAdLoaded() when isLoaded() is true.
     */
    public void loadInterstitialAd() {
        // Uses the application context, and nothing is requested unless
        // ParentActivity.interstitialAdUnitId is non-empty.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish() after the default back handling.
        finish();
    }


}
