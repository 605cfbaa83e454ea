/*
 * Checks the navigation drawer on the home screen and on the Quran list screen. Entries 0 to 5
 * start the five list screens and favourites, 6 and 7 open the store's app and publisher pages, 8
 * shares the app, and 9 opens the privacy page; on a screen other than home, entry 10 finishes it.
 * When no store app is installed but a browser takes https links, the store links switch to web
 * URLs. tap steps the drawer's close animation by hand, so each entry's intent is read only after
 * the drawer has shut.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.evtavio.nasheed_collection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The drawer and toolbar button on every screen, and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Expected from entry 6 and from the toolbar button when the store link is not redirected to
     * the web.
     */
    static final String STORE = "market://details?id=com.evtavio.nasheed_collection";
    static final String MORE = "market://search?q=pub:Evtavio";
    /**
     * Prefix of the web links used when no activity can handle the store links.
     */
    static final String WEB = "https://play.google.com/store/apps/";

    @Before
    public void serve() throws Exception {
        Device.serve();
    }

    /** Opens the drawer, taps the entry, checks the drawer closes; returns what the entry started. */
    static Intent tap(Activity screen, int position) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without the slide, so the entry can be clicked
        // straight away.
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = screen.findViewById(R.id.drawer_list);
        // The position doubles as the row id; no row view is passed.
        list.performItemClick(null, position, position);
        // The closing slide, frame by frame as the screen would draw it.
        for (int i = 0; i < 50 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Returns null when the entry started nothing, as entry 10 does.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps entries 0 to 9 and checks each started what its branch says. */
    static void checkEntries(Activity screen) {
        // Eleven entries are listed; 0 to 9 are checked here, and 10 only on a screen other than
        // home.
        assertEquals(11, Device.rows((ListView) screen.findViewById(R.id.drawer_list)).size());
        Class<?>[] screens = {SelectRecitersListActivity.class, SelectTranslationsActivity.class,
                SelectQuranActivity.class, SelectNaatKhuwanActivity.class, SelectBayansActivity.class,
                MyFevoritesActivity.class};
        // Entry i must start screens[i], compared by class name.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tap(screen, i).getComponent().getClassName());
        }
        assertEquals(STORE, tap(screen, 6).getDataString());
        assertEquals(MORE, tap(screen, 7).getDataString());
        Intent share = tap(screen, 8);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evtavio.nasheed_collection"));
        assertEquals(PolicyActivity.class.getName(), tap(screen, 9).getComponent().getClassName());
        // The toolbar button with the id imageview_share opens the store page.
        screen.findViewById(R.id.imageview_share).performClick();
        assertEquals(STORE, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeDrawerEntriesAndToolbarButton() throws Exception {
        checkEntries(Device.launch(StartActivity.class));
    }

    @Test
    public void screenDrawerEntriesToolbarButtonAndExit() throws Exception {
        // Entry 2 on home starts the Quran list, and the screen is built from that same intent.
        Intent quran = tap(Device.launch(StartActivity.class), 2);
        SelectQuranActivity screen = Robolectric.buildActivity(SelectQuranActivity.class, quran).setup().get();
        checkEntries(screen);
        // On this screen entry 10 starts nothing and finishes the screen.
        assertNull(tap(screen, 10));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws, so the app
        // has to take its fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser activity that accepts VIEW of https, so that only the web links resolve.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        StartActivity home = Device.launch(StartActivity.class);
        // Checked with startsWith, since the web details link may carry more after the package id.
        assertTrue(tap(home, 6).getDataString().startsWith(WEB + "details?id=com.evtavio.nasheed_collection"));
        assertEquals(WEB + "developer?id=Evtavio", tap(home, 7).getDataString());
        SelectQuranActivity screen = Device.launch(SelectQuranActivity.class);
        assertTrue(tap(screen, 6).getDataString().startsWith(WEB + "details?id=com.evtavio.nasheed_collection"));
        assertEquals(WEB + "developer?id=Evtavio", tap(screen, 7).getDataString());
        // The toolbar button falls back to the web on both screens.
        for (Activity a : new Activity[] {home, screen}) {
            a.findViewById(R.id.imageview_share).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith(WEB + "details?id="));
        }
        // Both of home's rate controls fall back in the same way.
        for (int id : new int[] {R.id.ly_rate, R.id.imageViewRating}) {
            home.findViewById(id).performClick();
            assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith(WEB + "details?id="));
        }
    }

    @Test
    public void privacyPageFromTheDrawerWithRateAndShare() throws Exception {
        // Entry 9's intent builds the policy screen just as the drawer opened it.
        Intent privacy = tap(Device.launch(StartActivity.class), 9);
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, privacy).setup().get();
        WebView page = policy.findViewById(R.id.webView);
        // The policy page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
        policy.findViewById(R.id.imageViewRating).performClick();
        assertEquals(STORE, shadowOf(policy).getNextStartedActivity().getDataString());
        policy.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evtavio.nasheed_collection"));
    }
}
