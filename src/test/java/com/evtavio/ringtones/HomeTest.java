/*
 * Tests the home screen launched against the shared content server. Each tile starts its list
 * screen, the rate controls open the store page, and the share controls send the store link. The
 * share tile appears only once a particular messaging package is installed. Back shows an exit
 * dialog instead of leaving. The slider advances by itself and shows a toast on a tap, and the
 * banner takes its unit from the ad config.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.nasheed_collection.R;
import com.google.android.gms.ads.AdView;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The home screen: tiles, sharing, the exit dialog, the slider and the banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The store link both rate controls must open when the store link is not redirected to the
     * web.
     */
    static final String STORE = "market://details?id=com.evtavio.nasheed_collection";

    @Before
    public void serve() throws Exception {
        Device.serve();
    }

    /**
     * Returns the next intent home started after the click, or null if the click started none.
     */
    static Intent click(StartActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensRateAndShare() throws Exception {
        StartActivity home = Device.launch(StartActivity.class);
        int[] tiles = {R.id.ly_listen_quran, R.id.ly_quran_translation, R.id.ly_read_quran,
                R.id.ly_listen_naat, R.id.ly_lectures};
        Class<?>[] screens = {SelectRecitersListActivity.class, SelectTranslationsActivity.class,
                SelectQuranActivity.class, SelectNaatKhuwanActivity.class, SelectBayansActivity.class};
        // Tile i must start screens[i].
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(screens[i].getName(), click(home, tiles[i]).getComponent().getClassName());
        }
        assertEquals(STORE, click(home, R.id.ly_rate).getDataString());
        assertEquals(STORE, click(home, R.id.imageViewRating).getDataString());
        Intent share = click(home, R.id.img_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evtavio.nasheed_collection"));
    }

    @Test
    public void shareTileOnlyWithWhatsAppAndSharesToIt() throws Exception {
        // Without the messaging package installed, the share tile is GONE.
        assertEquals(View.GONE, Device.launch(StartActivity.class).findViewById(R.id.ly_share).getVisibility());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package of that name is enough for the tile to show on the next launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        StartActivity home = Device.launch(StartActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_share).getVisibility());
        Intent share = click(home, R.id.ly_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is addressed to that package.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evtavio.nasheed_collection"));
    }

    @Test
    public void backShowsTheExitDialogWithMoreAndShare() throws Exception {
        StartActivity home = Device.launch(StartActivity.class);
        // Back does not leave home; it shows the exit dialog.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Not Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog handles the button click through the main looper, so the looper runs before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:Evtavio", shadowOf(home).getNextStartedActivity().getDataString());

        // A second back shows a new dialog; its negative button shares the app.
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evtavio.nasheed_collection"));
    }

    @Test
    public void sliderCyclesItsSlidesAndATapShowsThePosition() throws Exception {
        SliderView slider = Device.launch(StartActivity.class).findViewById(R.id.slider);
        ViewPager pages = (ViewPager) slider.getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // The slider advances every 2 seconds: from slide 0 it reaches 1, then 2, then wraps back
        // to 0.
        int[] expected = {1, 2, 0};
        for (int next : expected) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(next, pages.getCurrentItem());
        }
        Set<String> toasts = new HashSet<String>();
        // After one more step, each laid-out page is tapped and the text of its toast collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // Three different texts mean each page names its own position, and one of them is position
        // 1.
        assertEquals(3, toasts.size());
        assertTrue(toasts.contains("This is item in position 1"));
    }

    @Test
    public void bannerWithTheConfiguredUnitHidesWhenNoAdComes() throws Exception {
        // NasheedCollection's ad config fetch sets the banner unit; waiting for it means the home
        // banner is built with that unit.
        Device.launch(NasheedCollection.class);
        Device.idleUntil(() -> "test-banner-unit".equals(ParentActivity.bannerAdUnitId));
        ViewGroup banner = Device.launch(StartActivity.class).findViewById(R.id.adMobView);
        final View ad = banner.getChildAt(0);
        assertTrue(ad instanceof AdView);
        // The test ends only when the ad view is GONE, the state it takes when no ad loads.
        Device.idleUntil(() -> ad.getVisibility() == View.GONE);
    }
}
