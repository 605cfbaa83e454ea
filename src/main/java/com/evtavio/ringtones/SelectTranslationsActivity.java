/*
 * Shows a searchable list of reciter entries parsed from a JSON reply, cached in preferences under
 * "translations_response", and lets the user open an entry or toggle it as a favorite. All data
 * lives in static lists on SelectRecitersListActivity: allReciters holds every parsed entry,
 * filteredReciters holds those matching the search text, and favorites mirrors the JSON stored
 * under "OfflineDataList". onCreate fills the list from the cache first and, when a network is
 * present, calls loadTranslations, whose reply replaces both lists and the cache. Each data change
 * is shown by setting a new ReciterListAdapter over filteredReciters and favorites rather than
 * updating the old one.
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

import app.adapter.ReciterListAdapter;
import app.callback.ResultCallback;
import app.model.reciter.Reciter;
import app.model.reciter.ReciterList;
import app.network.NetworkManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.evtavio.nasheed_collection.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectTranslationsActivity extends ParentActivity {


    public EditText searchBox;
    public ListView listView;
    /**
     * Trimmed length of the search text, recomputed on every keystroke; entries whose names are
     * shorter than it are skipped before the contains test.
     */
    public int searchLength = 0;
    public ReciterListAdapter adapter;
    /**
     * Stays null unless onCreate finds no cached reply, which is why both network callbacks check
     * for null before dismissing.
     */
    public ProgressDialog loadingDialog = null;


    // Adds the item to the stored favorites, or removes it if it is already there.
    public void toggleFavorite(String id, Reciter rListObject) {
        Gson json = new Gson();
        ArrayList<Reciter> temp;

        // Favorites are reread from preferences on every toggle, so the change applies to the
        // stored list rather than to whatever the static list held.
        String offlineArr = getPreference("OfflineDataList");
        if (offlineArr != null && !offlineArr.isEmpty()) {
            Type listType = new TypeToken<ArrayList<Reciter>>() {

            }.getType();
            SelectRecitersListActivity.favorites = new ArrayList<Reciter>();
            temp = (ArrayList<Reciter>) json.fromJson(offlineArr, listType);
        } else {
            temp = new ArrayList<Reciter>();
        }
        SelectRecitersListActivity.favorites = temp;

        boolean inFevorites = false;

        int positionT = 0;
        // The loop does not stop at the first match, so with duplicate ids positionT ends on the
        // last one and only that copy is removed; for stored ids [a, b, a], toggling a removes
        // index 2 and leaves [a, b].
        for (int i = 0; i < SelectRecitersListActivity.favorites.size(); i++) {
            if (id.equals(SelectRecitersListActivity.favorites.get(i).id)) {
                inFevorites = true;
                positionT = i;
            }
        }

        if (inFevorites) {
            // The name is read before remove, because remove drops the entry from the list.
            String title = SelectRecitersListActivity.favorites.get(positionT).name;
            SelectRecitersListActivity.favorites.remove(positionT);
            savePreference("OfflineDataList", json.toJson(SelectRecitersListActivity.favorites));
            showToast(title + " Successfully Removed from Fevorites", "long");

        } else {

            showToast(rListObject.name + " Successfully Added to Fevorites", "long");
            // The whole list, including the new copy, is written back as JSON, so the preference
            // always holds the full favorites list.
            SelectRecitersListActivity.favorites.add(rListObject);
            savePreference("OfflineDataList", json.toJson(SelectRecitersListActivity.favorites));

        }
    }

    /**
     * The fetch is asynchronous: NetworkManager later calls exactly one of onResponse or onError,
     * and each of them dismisses the loading dialog if it is showing.
     */
    public void loadTranslations() {

        ResultCallback r = new ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Gson json = new Gson();

                    // A reply Gson cannot map throws here; the catch shows the exception text as a
                    // toast and leaves the earlier lists and cache in place.
                    ReciterList responce = json.fromJson(result, ReciterList.class);

                    // Throws for text without a list, before the lists or the cache change.
                    SelectRecitersListActivity.allReciters = new ArrayList<>(responce.reciters);
                    // The cache is written only after a successful parse, so a later start without
                    // a network can rebuild the list from it.
                    savePreference("translations_response", result);
                    SelectRecitersListActivity.filteredReciters = new ArrayList<>();
                    SelectRecitersListActivity.filteredReciters.addAll(SelectRecitersListActivity.allReciters);

                    adapter = new ReciterListAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                    listView.setAdapter(adapter);
                    // Filters the new list by any search text typed before the reply.
                    searchBox.setText(searchBox.getText());
                    // Resetting the text moves the cursor to the start, so it is moved back to the
                    // end.
                    searchBox.setSelection(searchBox.length());

                } catch (Exception e) {

                    showToast(e.toString(), "long");
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                showToast(error.toString(), "long");
            }
        };
        NetworkManager.getInstance().fetchJson(this, "http://203.0.113.10/app/api/quran_translations_api.json", r);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating into the parent's content_frame throws, the layout is set as the whole
        // content view instead.
        try {

            ParentActivity.isTablet(this);

            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
            getLayoutInflater().inflate(R.layout.activity_select_translations, contentFrame, true);
        } catch (Exception e) {
            setContentView(R.layout.activity_select_translations);
        }


        // Empty lists are set before the watcher is attached, so a text change before any data
        // arrives filters nothing instead of touching old entries.
        SelectRecitersListActivity.filteredReciters = new ArrayList<>();
        SelectRecitersListActivity.allReciters = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);

        Gson json = new Gson();

        // Favorites are replaced only when a stored list exists; otherwise the static list keeps
        // its earlier value.
        String offlineArr = getPreference("OfflineDataList");
        if (offlineArr != null && !offlineArr.isEmpty()) {
            Type listType = new TypeToken<ArrayList<Reciter>>() {

            }.getType();
            SelectRecitersListActivity.favorites = new ArrayList<Reciter>();
            SelectRecitersListActivity.favorites = (ArrayList<Reciter>) json.fromJson(offlineArr, listType);
        }

        toolbarTitle.setText("Listen Quran");

        searchBox = (EditText) findViewById(R.id.ed_search);
        int sdkVersion = Build.VERSION.SDK_INT;
        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing " al " gives searchLength 2; a name "Ali" passes the length check and
                // "ali" contains "al", so it is kept, while a name "A" fails the length check.
                searchLength = searchBox.getText().toString().trim().length();


                // Clears in place the same list object the current adapter shows, then refills it
                // and sets a new adapter.
                SelectRecitersListActivity.filteredReciters.clear();


                for (int k = 0; k < SelectRecitersListActivity.allReciters.size(); k++) {

                    if (searchLength <= SelectRecitersListActivity.allReciters.get(k).name.length()) {

                        Log.d("ertyyy", SelectRecitersListActivity.allReciters.get(k).name.toLowerCase().trim());

                        if (SelectRecitersListActivity.allReciters.get(k).name.toLowerCase().trim().contains(searchBox.getText().toString().toLowerCase().trim())) {
                            SelectRecitersListActivity.filteredReciters.add(SelectRecitersListActivity.allReciters.get(k));
                        }
                    }

                }


                adapter = new ReciterListAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        SelectRecitersListActivity.filteredReciters = new ArrayList<>();
        if (isNetworkConnected()) {
            // Concatenating with "" turns a missing preference into the text "null", so that text
            // is treated as no cache.
            String response = "" + getPreference("translations_response");
            if (response != null && !response.isEmpty() && !response.equals("null")) {

                Gson json1 = new Gson();

                SelectRecitersListActivity.allReciters = new ArrayList<>();
                SelectRecitersListActivity.filteredReciters = new ArrayList<>();

                ReciterList responce = json1.fromJson(response, ReciterList.class);

                // Both lists get the same entries; filteredReciters is the one the adapter shows
                // and the one the click positions index.
                SelectRecitersListActivity.allReciters.addAll(responce.reciters);
                SelectRecitersListActivity.filteredReciters.addAll(responce.reciters);


                adapter = new ReciterListAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);

            } else {
                // The dialog is shown only when no cached list is on screen; being cancelable, the
                // user can dismiss it before the reply.
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage("Loading...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }


            // The fetch runs even when a cached list is shown, so the list and cache refresh when
            // the reply arrives.
            loadTranslations();
        } else {

            // Without a network only the cache is used; with no cache the list stays empty and
            // nothing is fetched.
            String response = "" + getPreference("translations_response");
            if (response != null && !response.isEmpty() && !response.equals("null")) {

                Gson json1 = new Gson();

                SelectRecitersListActivity.allReciters = new ArrayList<>();
                SelectRecitersListActivity.filteredReciters = new ArrayList<>();

                ReciterList responce = json1.fromJson(response, ReciterList.class);

                SelectRecitersListActivity.allReciters.addAll(responce.reciters);
                SelectRecitersListActivity.filteredReciters.addAll(responce.reciters);


                adapter = new ReciterListAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
                listView.setAdapter(adapter);

            }


        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position,
                                    long id) {

                // The branch depends on the id of the clicked row view; any row not identified as
                // the favorite icon opens QiratActivity.
                if (v.getId() != R.id.iv_fevorite) {

                    Intent intent = new Intent(
                            SelectTranslationsActivity.this.context,
                            QiratActivity.class);

                    // The position is in the filtered list, not in allReciters, and both extras
                    // are sent as strings.
                    intent.putExtra("pos", "" + position);
                    intent.putExtra("title", "" + SelectRecitersListActivity.filteredReciters.get(position).name);

                    SelectTranslationsActivity.this.context.startActivity(intent);
                } else {


                    String reciterNamef = SelectRecitersListActivity.filteredReciters.get(position).id;

                    // A separate copy of the entry's fields is passed, so the stored favorite is
                    // not the same object as the listed entry.
                    final Reciter rListObject = new Reciter();

                    rListObject.id = SelectRecitersListActivity.filteredReciters.get(position).id;
                    rListObject.server = SelectRecitersListActivity.filteredReciters.get(position).server;
                    rListObject.count = SelectRecitersListActivity.filteredReciters.get(position).count;
                    rListObject.name = SelectRecitersListActivity.filteredReciters.get(position).name;
                    rListObject.rewaya = SelectRecitersListActivity.filteredReciters.get(position).rewaya;
                    rListObject.suras = SelectRecitersListActivity.filteredReciters.get(position).suras;


                    toggleFavorite(reciterNamef, rListObject);

                    // A new adapter is needed for the favorite marker to reflect the list
                    // toggleFavorite just saved.
                    reloadAdapter();

                }

            }
        });



    }

    @Override
    public void onRestart() {
        super.onRestart();

        // On return to this screen, favorites are reread from preferences and the filter is reset;
        // any exception is swallowed and the old list stays.
        try {
            Gson json = new Gson();

            String offlineArr = getPreference("OfflineDataList");
            if (offlineArr != null && !offlineArr.isEmpty()) {
                Type listType = new TypeToken<ArrayList<Reciter>>() {

                }.getType();
                SelectRecitersListActivity.favorites = new ArrayList<Reciter>();
                SelectRecitersListActivity.favorites = (ArrayList<Reciter>) json.fromJson(offlineArr, listType);
            }

            SelectRecitersListActivity.filteredReciters = new ArrayList<>();
            // The search text is not reapplied, so all entries are listed even if the box still
            // holds text.
            SelectRecitersListActivity.filteredReciters.addAll(SelectRecitersListActivity.allReciters);
            reloadAdapter();

        } catch (Exception e) {

        }
    }

    /**
     * Setting a new adapter scrolls the list to the top, so the first visible position is saved
     * first and restored afterwards.
     */
    public void reloadAdapter() {
        try {
            int index = listView.getFirstVisiblePosition();

            adapter = new ReciterListAdapter(SelectTranslationsActivity.this, SelectRecitersListActivity.filteredReciters, SelectRecitersListActivity.favorites);
            listView.setAdapter(adapter);

            listView.setSelection(index);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so the activity ends even if that
        // handling did not close it.
        finish();
    }


}
