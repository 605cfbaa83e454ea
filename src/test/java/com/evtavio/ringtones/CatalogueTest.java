package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.List;

/** The catalogues from the content server: home prefetch, the list screens, the ad config. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    @Rule
    public TemporaryFolder emptyRoot = new TemporaryFolder();

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Device.serve();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("personaldata", Context.MODE_PRIVATE);
    }

    static List<String> rows(Activity screen) {
        return Device.rows((ListView) screen.findViewById(R.id.listview));
    }

    @Test
    public void homePrefetchesAndCachesEveryCatalogue() throws Exception {
        Device.launch(StartActivity.class);
        final String[] keys = {"naat_response", "bayan_response", "response", "translations_response", "read_quran_response"};
        Device.idleUntil(() -> {
            for (String key : keys) {
                if (prefs.getString(key, "").isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(4, SelectNaatKhuwanActivity.naats.size());
        assertEquals(3, SelectBayansActivity.bayans.size());
        assertTrue(prefs.getString("read_quran_response", "").contains("Sample Mushaf"));
    }

    @Test
    public void everyListScreenShowsTheServerRowsAndSavesThem() throws Exception {
        Object[][] screens = {
                {SelectRecitersListActivity.class, "response", "Mishary Rashid Alafasy"},
                {SelectTranslationsActivity.class, "translations_response", "Quran with Urdu Translation"},
                {SelectNaatKhuwanActivity.class, "naat_response", "Best Islamic Nasheed"},
                {SelectBayansActivity.class, "bayan_response", "Maulana Tariq Jameel"},
                {SelectQuranActivity.class, "read_quran_response", "Sample Mushaf (16 line)"},
        };
        for (Object[] screen : screens) {
            final Activity activity = Device.launch((Class<? extends Activity>) screen[0]);
            Device.idleUntil(() -> !rows(activity).isEmpty());
            assertEquals(screen[2], rows(activity).get(0));
            assertTrue(prefs.getString((String) screen[1], "").contains((String) screen[2]));
        }
    }

    @Test
    public void offlineTheScreensShowTheCacheOrNothing() throws Exception {
        prefs.edit().putString("naat_response", "{\"naat_khuwan_list\":[{\"name\":\"Cached Naats\",\"naat_data\":[]}]}").commit();
        Device.offline();

        assertEquals("[Cached Naats]", rows(Device.launch(SelectNaatKhuwanActivity.class)).toString());
        Activity noCache = Device.launch(SelectBayansActivity.class);
        Device.idleFor(300);
        assertTrue(rows(noCache).isEmpty());
    }

    @Test
    public void aFailedRequestLeavesTheScreenAsItWas() throws Exception {
        ContentServer failing = ContentServer.start(0, emptyRoot.getRoot());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(failing.port()));
        try {
            // With nothing cached the spinner shows until the error arrives, and the list stays empty.
            final SelectRecitersListActivity screen = Device.launch(SelectRecitersListActivity.class);
            Device.idleUntil(() -> !screen.progressDialog.isShowing());
            assertTrue(rows(screen).isEmpty());
            assertEquals("", prefs.getString("response", ""));

            // A cached copy shows first and stays when the refresh fails.
            prefs.edit().putString("response", "{\"reciters\":[{\"id\":\"9\",\"name\":\"Cached Reciter\"}]}").commit();
            Activity cached = Device.launch(SelectRecitersListActivity.class);
            assertEquals("[Cached Reciter]", rows(cached).toString());
            Device.idleFor(1000);
            assertEquals("[Cached Reciter]", rows(cached).toString());
        } finally {
            System.setProperty("http.proxyPort", port);
            failing.stop();
        }
    }

    @Test
    public void nasheedCollectionTakesThisAppsAdUnitsFromTheAdConfig() throws Exception {
        ParentActivity.bannerAdUnitId = "";
        ParentActivity.interstitialAdUnitId = "";
        Device.launch(NasheedCollection.class);

        Device.idleUntil(() -> !prefs.getString("admob_response", "").isEmpty());
        assertEquals("test-banner-unit", ParentActivity.bannerAdUnitId);
        assertEquals("test-interstitial-unit", ParentActivity.interstitialAdUnitId);
    }
}
