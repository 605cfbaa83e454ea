/*
 * Drives the app's reciter list, translation list and favourites screens under Robolectric and
 * checks what a user sees and what gets stored. Each test reaches a list through the home tile,
 * the drawer or a direct launch, and waits until the list shows the expected number of rows. It
 * then types into the search box, taps the heart icons and checks the toast, the OfflineDataList
 * preference and the heart drawable. Last, it taps a row and checks the QiratActivity that opens.
 * The helpers build rows fresh from the adapter, so every check reads the adapter's current state,
 * not stale views.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtavio.nasheed_collection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Listen Quran, Quran translations and My favourites: lists, search, hearts, hand-over to QiratActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReciterListsTest {
    /**
     * The three reciter names as the rows show them; an unfiltered list gives them in this order.
     */
    static final String ALAFASY = "Mishary Rashid Alafasy", BASIT = "Abdul Basit Abdul Samad", GHAMDI = "Saad Al Ghamdi";

    @Before
    public void serve() throws Exception {
        Device.serve();
    }

    @Test
    public void listenQuranFromHomeTile() throws Exception {
        StartActivity home = home();
        home.findViewById(R.id.ly_listen_quran).performClick();
        SelectRecitersListActivity screen = Device.follow(home, SelectRecitersListActivity.class);
        ListView list = listOf(screen, 3);

        // Upper case and a trailing space still match "Saad Al Ghamdi", so the expected single row
        // shows that search ignores case and the extra space.
        type(screen, "GHAMDI ");
        assertEquals(Arrays.asList(GHAMDI), Device.rows(list));
        heart(list, 0);
        assertEquals(GHAMDI + " Successfully Added to Favorites", ShadowToast.getTextOfLatestToast());
        // The stored favourite is found by its id in the preference's JSON text, not by its name.
        assertTrue(screen.getPreference("OfflineDataList").contains("\"id\":\"103\""));
        assertTrue(filled(list, 0));

        tap(list, 0);
        // The row index is taken within the filtered list, so tapping row 0 here opens Ghamdi, not
        // the first reciter of the full list.
        opens(screen, GHAMDI, "quran/ghamdi", 4);
    }

    @Test
    public void translationsFromHomeDrawer() throws Exception {
        StartActivity home = home();
        // Drawer position 1 is expected to open the translations screen; positions are fixed by
        // the drawer's adapter.
        drawer(home.drawerList, 1);
        SelectTranslationsActivity screen = Device.follow(home, SelectTranslationsActivity.class);
        ListView list = listOf(screen, 2);

        type(screen, "english");
        assertEquals(Arrays.asList("Quran with English Translation"), Device.rows(list));
        heart(list, 0);
        assertEquals("Quran with English Translation Successfully Added to Fevorites", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getPreference("OfflineDataList").contains("\"id\":\"202\""));
        assertTrue(filled(list, 0));

        tap(list, 0);
        opens(screen, "Quran with English Translation", "translations/english", 4);
    }

    @Test
    public void myFavouritesFromDrawer() throws Exception {
        // Hearts rows 0 and 2 (Alafasy and Ghamdi) and skips Basit, so the favourites screen must
        // show exactly those two, in that order.
        SelectRecitersListActivity quran = Device.launch(SelectRecitersListActivity.class);
        ListView list = listOf(quran, 3);
        heart(list, 0);
        heart(list, 2);
        drawer(quran.drawerList, 5);
        MyFevoritesActivity favourites = Device.follow(quran, MyFevoritesActivity.class);
        ListView favList = favourites.findViewById(R.id.listview);
        assertEquals(Arrays.asList(ALAFASY, GHAMDI), Device.rows(favList));

        heart(favList, 0);
        assertEquals(ALAFASY + " has been removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(GHAMDI), Device.rows(favList));

        tap(favList, 0);
        opens(favourites, GHAMDI, "quran/ghamdi", 4);
    }

    @Test
    public void searchFiltersByNameAndRowsOpenTheFilteredReciter() throws Exception {
        SelectRecitersListActivity screen = Device.launch(SelectRecitersListActivity.class);
        ListView list = listOf(screen, 3);
        type(screen, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        type(screen, "");
        assertEquals(Arrays.asList(ALAFASY, BASIT, GHAMDI), Device.rows(list));
        // "Sa" matches "Samad" and "Saad" but nothing in "Mishary Rashid Alafasy", so Basit and
        // Ghamdi remain, and row 1 is then Ghamdi.
        type(screen, "Sa");
        assertEquals(Arrays.asList(BASIT, GHAMDI), Device.rows(list));

        tap(list, 1);
        opens(screen, GHAMDI, "quran/ghamdi", 4);
    }

    @Test
    public void heartAddsThenRemovesOnBothLists() throws Exception {
        SelectRecitersListActivity quran = Device.launch(SelectRecitersListActivity.class);
        ListView list = listOf(quran, 3);
        heart(list, 1);
        assertTrue(filled(list, 1));
        // A second tap on the same heart removes the entry, which leaves the preference as an
        // empty JSON array.
        heart(list, 1);
        assertEquals(BASIT + " Successfully Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", quran.getPreference("OfflineDataList"));
        assertFalse(filled(list, 1));

        SelectTranslationsActivity translations = Device.launch(SelectTranslationsActivity.class);
        list = listOf(translations, 2);
        // Row 0 is Urdu and row 1 is English. After Urdu is added, English is added and Urdu is
        // removed, only the English entry (id 202) is left.
        heart(list, 0);
        heart(list, 1);
        heart(list, 0);
        assertEquals("Quran with Urdu Translation Successfully Removed from Fevorites", ShadowToast.getTextOfLatestToast());
        assertFalse(filled(list, 0));
        assertTrue(filled(list, 1));
        assertTrue(translations.getPreference("OfflineDataList").matches("\\[\\{\"id\":\"202\".*\\}\\]"));
    }

    @Test
    public void removingTheLastFavouriteShowsTheEmptyTextAndClearsTheHeart() throws Exception {
        ActivityController<SelectRecitersListActivity> controller = Robolectric.buildActivity(SelectRecitersListActivity.class).setup();
        SelectRecitersListActivity quran = controller.get();
        ListView list = listOf(quran, 3);
        heart(list, 2);
        drawer(quran.drawerList, 5);
        MyFevoritesActivity favourites = Device.follow(quran, MyFevoritesActivity.class);
        ListView favList = favourites.findViewById(R.id.listview);
        heart(favList, 0);
        assertEquals(0, favList.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_empty).getVisibility());
        assertTrue(Device.texts(favourites.getWindow().getDecorView()).contains("No favourite reciters yet."));

        // Runs the reciter screen through a restart cycle. The heart on row 2 must then come back
        // unfilled, which shows the screen picks up removals made on the favourites screen.
        controller.pause().stop().restart().start().resume();
        assertFalse(filled(list, 2));
    }

    @Test
    public void offlineTheListsComeFromTheLastFetchedCopy() throws Exception {
        // These first launches fetch both lists while online. The launches after Device.offline()
        // must then fill the same row counts from that earlier copy.
        listOf(Device.launch(SelectRecitersListActivity.class), 3);
        listOf(Device.launch(SelectTranslationsActivity.class), 2);
        Device.offline();
        ListView list = Device.launch(SelectRecitersListActivity.class).findViewById(R.id.listview);
        assertEquals(Arrays.asList(ALAFASY, BASIT, GHAMDI), Device.rows(list));
        list = Device.launch(SelectTranslationsActivity.class).findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void homesTranslationsPrefetchLeavesTheOpenReciterListAlone() throws Exception {
        SelectRecitersListActivity screen = Device.launch(SelectRecitersListActivity.class);
        ListView list = listOf(screen, 3);
        // The home screen's fetch of the translations lands while the reciters are shown.
        StartActivity home = Device.launch(StartActivity.class);
        // Waits until the home screen has stored its translations response, so that this fetch has
        // finished before the reciter list is checked again.
        Device.idleUntil(() -> !home.getPreference("translations_response").isEmpty());
        type(screen, "a");
        assertEquals(Arrays.asList(ALAFASY, BASIT, GHAMDI), Device.rows(list));
        tap(list, 0);
        // Alafasy is expected to have six surahs, whereas Ghamdi has four in the other tests.
        opens(screen, ALAFASY, "quran/alafasy", 6);
    }

    /** Home screen once its catalogue prefetches (which also fill the reciter statics) have arrived. */
    static StartActivity home() throws Exception {
        StartActivity home = Device.launch(StartActivity.class);
        // Both catalogue preferences must be non-empty before the test goes on. A click made
        // before then could reach a screen whose lists are still empty.
        Device.idleUntil(() -> !home.getPreference("response").isEmpty() && !home.getPreference("translations_response").isEmpty());
        return home;
    }

    static ListView listOf(Activity screen, int rows) throws Exception {
        ListView list = screen.findViewById(R.id.listview);
        // Waits for the adapter to be set and also to hold exactly the expected count, so a test
        // whose row count is wrong stalls here rather than at a later assert.
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.ed_search)).setText(text);
    }

    static void drawer(ListView drawer, int position) {
        // The drawer item is clicked with a freshly built view and an id of 0.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
    }

    static View row(ListView list, int position) {
        // Passing null as convertView builds a new row each call, so its listeners and icon
        // reflect the adapter's data at this moment.
        return list.getAdapter().getView(position, null, list);
    }

    static void heart(ListView list, int position) {
        row(list, position).findViewById(R.id.iv_fevorite).performClick();
        // Runs the work posted on the main looper by the heart click, so that the toast and
        // preference checks that follow see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, int position) {
        row(list, position).performClick();
    }

    static boolean filled(ListView list, int position) {
        ImageView icon = row(list, position).findViewById(R.id.iv_fevorite);
        // Checks the resource the icon's drawable was created from, via Robolectric's shadow,
        // because the drawable itself cannot be compared.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_filled_favourite;
    }

    /** The tapped row started QiratActivity showing that reciter: its title, its surahs from its server folder. */
    static void opens(Activity from, String title, String folder, int surahs) {
        QiratActivity qirat = Device.follow(from, QiratActivity.class);
        assertEquals(title, qirat.toolbarTitle.getText().toString());
        assertEquals(surahs, ((ListView) qirat.findViewById(R.id.surahList)).getAdapter().getCount());
        // Only the first surah URL is checked: it must sit under the reciter's server folder.
        assertTrue(qirat.surahList.get(0).startsWith("http://203.0.113.10/app/" + folder + "/"));
    }
}
