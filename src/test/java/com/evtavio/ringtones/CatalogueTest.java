/*
 * Tests the catalogue fetches against the content server that Device.serve puts on http.proxyPort.
 * Home's prefetch fills the "personaldata" preferences under five keys, and each list screen shows
 * the server's rows and stores the reply under its own key. Offline, a screen shows its cached
 * copy or nothing. A failed or malformed reply leaves both the screen and the cache as they were.
 * The ad config fetch sets ParentActivity's static ad unit IDs, and the tests that point proxyPort
 * at a second server restore it in finally blocks so later tests reach the shared server again.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.evtavio.nasheed_collection.R;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The catalogues from the content server: home prefetch, the list screens, the ad config. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * A fresh empty folder for each test; a server rooted here has none of the catalogue files,
     * unless a test writes some, as the last test does.
     */
    @Rule
    public TemporaryFolder emptyRoot = new TemporaryFolder();

    /**
     * The app's catalogue cache, read here to see what each screen stored.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // serve starts the shared server only on its first call and then reuses it and its port.
        Device.serve();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("personaldata", Context.MODE_PRIVATE);
    }

    /**
     * One string per row, each row's shown texts joined by " | ".
     */
    static List<String> rows(Activity screen) {
        return Device.rows((ListView) screen.findViewById(R.id.listview));
    }

    @Test
    public void homePrefetchesAndCachesEveryCatalogue() throws Exception {
        Device.launch(StartActivity.class);
        // Cache keys of the five catalogues; getString's default of "" is taken to mean not cached
        // yet.
        final String[] keys = {"naat_response", "bayan_response", "response", "translations_response", "read_quran_response"};
        // Replies arrive from other threads, so the main looper runs until every key holds a
        // value; idleUntil fails after 20 seconds.
        Device.idleUntil(() -> {
            for (String key : keys) {
                if (prefs.getString(key, "").isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // The parsed lists are static fields on the list screens, filled by home's prefetch
        // without those screens being launched: four naat reciters and three lecture groups.
        assertEquals(4, SelectNaatKhuwanActivity.naats.size());
        assertEquals(3, SelectBayansActivity.bayans.size());
        assertTrue(prefs.getString("read_quran_response", "").contains("Sample Mushaf"));
    }

    @Test
    public void everyListScreenShowsTheServerRowsAndSavesThem() throws Exception {
        // Each entry holds the screen, its cache key and the text its first row must show; the
        // cache is checked for that same text, so the screen and the cache agree.
        Object[][] screens = {
                {SelectRecitersListActivity.class, "response", "Mishary Rashid Alafasy"},
                {SelectTranslationsActivity.class, "translations_response", "Quran with Urdu Translation"},
                {SelectNaatKhuwanActivity.class, "naat_response", "Best Islamic Nasheed"},
                {SelectBayansActivity.class, "bayan_response", "Maulana Tariq Jameel"},
                {SelectQuranActivity.class, "read_quran_response", "Sample Mushaf (16 line)"},
        };
        for (Object[] screen : screens) {
            final Activity activity = Device.launch((Class<? extends Activity>) screen[0]);
            // The rows appear only after the reply has been parsed on the main looper.
            Device.idleUntil(() -> !rows(activity).isEmpty());
            assertEquals(screen[2], rows(activity).get(0));
            assertTrue(prefs.getString((String) screen[1], "").contains((String) screen[2]));
        }
    }

    @Test
    public void offlineTheScreensShowTheCacheOrNothing() throws Exception {
        // commit writes synchronously, so the value is stored before the screen reads it during
        // launch.
        prefs.edit().putString("naat_response", "{\"naat_khuwan_list\":[{\"name\":\"Cached Naats\",\"naat_data\":[]}]}").commit();
        // Clears both the active network info and the network list, so the screen cannot fetch.
        Device.offline();

        // The cached row shows right after launch, with no idling.
        assertEquals("[Cached Naats]", rows(Device.launch(SelectNaatKhuwanActivity.class)).toString());
        Activity noCache = Device.launch(SelectBayansActivity.class);
        // Without a cache nothing should ever arrive, so the test idles for a fixed 300 ms instead
        // of waiting for a condition that would never hold.
        Device.idleFor(300);
        assertTrue(rows(noCache).isEmpty());
    }

    @Test
    public void aFailedRequestLeavesTheScreenAsItWas() throws Exception {
        // Port 0 lets the server choose a free port; because its root is empty, the reciter
        // request fails.
        ContentServer failing = ContentServer.start(0, emptyRoot.getRoot());
        // Kept so that finally can point later requests back at the shared server.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(failing.port()));
        try {
            // With nothing cached the spinner shows until the error arrives, and the list stays empty.
            final SelectRecitersListActivity screen = Device.launch(SelectRecitersListActivity.class);
            // The spinner closing marks the error's arrival; only after that do the empty list and
            // the empty cache show anything.
            Device.idleUntil(() -> !screen.progressDialog.isShowing());
            assertTrue(rows(screen).isEmpty());
            assertEquals("", prefs.getString("response", ""));

            // A cached copy shows first and stays when the refresh fails.
            prefs.edit().putString("response", "{\"reciters\":[{\"id\":\"9\",\"name\":\"Cached Reciter\"}]}").commit();
            // The second launch reads the cache during setup, so the cached row is there before
            // any idling.
            Activity cached = Device.launch(SelectRecitersListActivity.class);
            assertEquals("[Cached Reciter]", rows(cached).toString());
            // One second lets the failed refresh finish, and the cached row must still be shown
            // afterwards.
            Device.idleFor(1000);
            assertEquals("[Cached Reciter]", rows(cached).toString());
        } finally {
            System.setProperty("http.proxyPort", port);
            failing.stop();
        }
    }

    @Test
    public void nasheedCollectionTakesThisAppsAdUnitsFromTheAdConfig() throws Exception {
        // Blanked first, so the assertions can pass only if this launch's ad config reply sets
        // both IDs.
        ParentActivity.bannerAdUnitId = "";
        ParentActivity.interstitialAdUnitId = "";
        Device.launch(NasheedCollection.class);

        // The stored admob_response marks that the config reply has been handled.
        Device.idleUntil(() -> !prefs.getString("admob_response", "").isEmpty());
        assertEquals("test-banner-unit", ParentActivity.bannerAdUnitId);
        assertEquals("test-interstitial-unit", ParentActivity.interstitialAdUnitId);
    }

    /**
     * Like Runnable, but allowed to throw, so the checks can call Device methods that throw
     * checked exceptions.
     */
    interface Checks {
        void run() throws Exception;
    }

    /** Runs the checks with the content server answering from the temporary folder instead. */
    void servedFromTheFolder(Checks checks) throws Exception {
        ContentServer other = ContentServer.start(0, emptyRoot.getRoot());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(other.port()));
        try {
            checks.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            other.stop();
        }
    }

    @Test
    public void aFailedRequestClosesTheSpinnerAndShowsTheError() throws Exception {
        // Both screens fetch from the empty server; the latest toast begins with the Volley
        // error's package name.
        servedFromTheFolder(() -> {
            SelectNaatKhuwanActivity naats = Device.launch(SelectNaatKhuwanActivity.class);
            Device.idleUntil(() -> !naats.progressDialog.isShowing());
            SelectBayansActivity bayans = Device.launch(SelectBayansActivity.class);
            Device.idleUntil(() -> !bayans.progressDialog.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley."));
        });
        // Offline, the mushaf list's fetch hears that there is no connection.
        Device.offline();
        Device.launch(SelectQuranActivity.class);
        assertEquals("com.android.volley.NoConnectionError", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatIsNotTheListIsNeitherShownNorCached() throws Exception {
        // The folder mirrors the host and path of the catalogue URLs, so each file written here
        // answers one catalogue request.
        File api = new File(emptyRoot.getRoot(), "203.0.113.10/app/api");
        api.mkdirs();
        // Each entry holds the served file, the cache key and the list's root name; reciters and
        // translations share the root "reciters".
        String[][] lists = {
                {"quran_reciters_api.json", "response", "reciters"},
                {"quran_translations_api.json", "translations_response", "reciters"},
                {"naats_api.json", "naat_response", "naat_khuwan_list"},
                {"bayans_api.json", "bayan_response", "bayan_list"},
                {"read_quran_api.json", "read_quran_response", "read_quran"}};
        // In the same order as lists and matched by index.
        Class<?>[] screens = {SelectRecitersListActivity.class, SelectTranslationsActivity.class,
                SelectNaatKhuwanActivity.class, SelectBayansActivity.class, SelectQuranActivity.class};
        for (String[] list : lists) {
            // Valid JSON that lacks the list's root, so a screen must refuse it.
            Files.write(new File(api, list[0]).toPath(), "{\"error\":\"maintenance\"}".getBytes());
        }
        servedFromTheFolder(() -> {
            // Home prefetches every catalogue, and the idle gives the bad replies time to arrive
            // and be refused.
            Device.launch(StartActivity.class);
            Device.idleFor(1500);
            // The nasheed collection fetches the naat list too.
            Device.launch(NasheedCollection.class);
            Device.idleFor(1500);
            for (int i = 0; i < lists.length; i++) {
                // Nothing may have been cached from the bad replies.
                assertEquals("", prefs.getString(lists[i][1], ""));
                // For i = 2 this gives {"naat_khuwan_list":[{"name":"Cached"}]}.
                String cached = "{\"" + lists[i][2] + "\":[{\"name\":\"Cached\"}]}";
                prefs.edit().putString(lists[i][1], cached).commit();
                // The wait below ends when this screen's bad reply has raised a new toast.
                int toasts = ShadowToast.shownToastCount();
                Activity screen = Device.launch((Class<? extends Activity>) screens[i]);
                Device.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
                // The cached row survives the bad refresh, and the stored value is unchanged.
                assertEquals("[Cached]", rows(screen).toString());
                assertEquals(cached, prefs.getString(lists[i][1], ""));
                // Only the reciter and translation screens, indexes 0 and 1, are tapped: their row
                // opens the next screen with the row's name as the "title" extra.
                if (i < 2) {
                    ReciterListsTest.tap((ListView) screen.findViewById(R.id.listview), 0);
                    assertEquals("Cached", shadowOf(screen).getNextStartedActivity().getStringExtra("title"));
                }
            }
        });
    }
}
