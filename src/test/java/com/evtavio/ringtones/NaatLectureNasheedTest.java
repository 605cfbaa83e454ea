/*
 * Drives the naat, lecture and nasheed players against the shared content server, reaching each
 * one as a user would: launch home, click a tile, then follow the intent each screen starts. Rows
 * are tapped through the adapter's own row views. Playback is read from the players' static
 * MediaPlayer fields through Robolectric's shadow, whose clock moves only as the main looper is
 * idled, and every track counts as 2 seconds long. Downloads pass through Dexter's permission
 * activity and land in the NasheedCollection folder on external storage. Errors are read from the
 * latest alert dialog's message.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evtavio.nasheed_collection.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs 7, 8 and 9: the naat, lecture and nasheed lists and their players. */
@RunWith(RobolectricTestRunner.class)
public class NaatLectureNasheedTest {
    /**
     * Base of the media URLs; track links under it are compared exactly with the player's data
     * source.
     */
    static final String SERVER = "http://203.0.113.10/app/";
    /**
     * Folder of the second naat reciter's two tracks.
     */
    static final String RAHAT = SERVER + "naats/rahit_fateh_ali_khan/";
    /**
     * Folder of the three tracks in the nasheed category.
     */
    static final String NASHEED = SERVER + "naats/best_islamic_nasheed/";
    /**
     * Both storage permissions, in the order Dexter must request them; the request check compares
     * the order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void device() throws Exception {
        Device.serve();
        // the device's media player knows each track as 2 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Mounted by default, so downloads can write; one test removes the storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void listenNaatStreamsAReciterTrackAndSteps() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // Each row reads number, title and reciter, joined by " | ".
        assertEquals(Arrays.asList("1. | Mere Nabi Pyare Nabi | Rahit Fateh Ali Khan", "2. | Tajdar-e-Haram | Rahit Fateh Ali Khan"),
                Device.rows(play.surahList));
        tap(play.surahList, 0);
        // Starting a stream is asynchronous, so the looper runs until the first track's URL is the
        // source and the track is playing.
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "01_mere_nabi_pyare_nabi.mp3"));
        // The total time is shown as minutes:seconds without padding, so 2000 ms shows as 0:2.
        assertEquals("0:2", PlayNaatActivity.totalTimeText.getText().toString());

        // Play/pause toggles: the first click pauses and the second resumes.
        play.findViewById(R.id.surahmediabarplaypause).performClick();
        assertFalse(PlayNaatActivity.mediaPlayer.isPlaying());
        play.findViewById(R.id.surahmediabarplaypause).performClick();
        assertTrue(PlayNaatActivity.mediaPlayer.isPlaying());
        SeekBar seekBar = play.findViewById(R.id.mSeekbar1);
        // A D-pad right key moves the bar as a drag would, and the player must seek to the bar's
        // new position.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seekBar.getProgress(), PlayNaatActivity.mediaPlayer.getCurrentPosition());
        assertTrue(seekBar.getProgress() > 0);

        play.findViewById(R.id.surahmediabarnext).performClick();
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "02_tajdar_e_haram.mp3"));
        assertEquals("Tajdar-e-Haram", play.titleText.getText().toString());
        play.findViewById(R.id.surahmediabarprevious).performClick();
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "01_mere_nabi_pyare_nabi.mp3"));

        // at the track's end the streaming task's listener plays the next one
        finishTrack(PlayNaatActivity.mediaPlayer);
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "02_tajdar_e_haram.mp3"));
        // After the end of track 0, the current index has moved to 1.
        assertEquals(1, play.currentIndex);
    }

    @Test
    public void naatDownloadAsksPermissionAndPlaysTheFile() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // Without the storage permission, the download icon starts Dexter's activity before any
        // download begins.
        downloadIcon(play.surahList, 1).performClick();
        grantInDexter(play);
        // The dialog is created when the download starts, so null means it has not begun; the
        // dialog closing marks the end.
        Device.idleUntil(() -> play.downloadDialog != null && !play.downloadDialog.isShowing());
        assertEquals(100, play.downloadDialog.getProgress());
        File file = new File(play.downloadedPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "NasheedCollection"), file.getParentFile());
        assertEquals(384, file.length());
        // After the download, the saved file plays rather than a stream of row 1's URL.
        assertTrue(PlayNaatActivity.mediaPlayer.isPlaying());
        assertFalse(playing(PlayNaatActivity.mediaPlayer, RAHAT + "02_tajdar_e_haram.mp3"));
        assertEquals(R.drawable.downloaded, icon(play.surahList, 1));
    }

    @Test
    public void naatMessagesWithoutStorageAndOffline() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // Granted up front, so the download checks reach the storage state and the network instead
        // of Dexter.
        shadowOf(play.getApplication()).grantPermissions(STORAGE);
        // With storage removed, the download stops at the SD card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        downloadIcon(play.surahList, 0).performClick();
        assertEquals(play.getString(R.string.sd_card_not_found), message());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device.offline();
        downloadIcon(play.surahList, 0).performClick();
        // Offline, the download gives the no-internet string, while a streaming tap gives its own
        // literal text and leaves the player stopped.
        assertEquals(play.getString(R.string.no_internet), message());
        tap(play.surahList, 1);
        assertEquals("Please check your internet connection.", message());
        assertFalse(PlayNaatActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void lecturesStreamAGroupTrackPlayOnAndDownload() throws Exception {
        StartActivity start = Device.launch(StartActivity.class);
        // The Lectures tile, then each started intent in turn, leads to the player.
        start.findViewById(R.id.ly_lectures).performClick();
        SelectBayansActivity groups = Device.follow(start, SelectBayansActivity.class);
        // Waits for the three lecture groups from the served catalogue.
        Device.idleUntil(() -> groups.listView.getAdapter() != null && groups.listView.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Maulana Tariq Jameel", "Dr. Israr Ahmed", "Mufti Menk"), Device.rows(groups.listView));
        // The third group, whose player lists two talks.
        groups.listView.performItemClick(null, 2, 2);
        PlayBayanActivity play = Device.follow(groups, PlayBayanActivity.class);
        assertEquals(Arrays.asList("1. | Hope", "2. | Gratitude"), Device.rows(play.listView));

        // Starting at row 1, the last of two, its end wraps playback to row 0.
        tap(play.listView, 1);
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/02_gratitude.mp3"));
        finishTrack(PlayBayanActivity.mediaPlayer);
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/01_hope.mp3"));
        play.findViewById(R.id.surahmediabarnext).performClick();
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/02_gratitude.mp3"));
        play.findViewById(R.id.surahmediabarprevious).performClick();
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/01_hope.mp3"));

        // Row 1 is downloaded while row 0 is current; afterwards the file plays and the index is
        // 1.
        downloadIcon(play.listView, 1).performClick();
        grantInDexter(play);
        Device.idleUntil(() -> play.progressDialog != null && !play.progressDialog.isShowing());
        assertEquals(100, play.progressDialog.getProgress());
        assertTrue(new File(play.downloadedPath).isFile());
        assertTrue(PlayBayanActivity.mediaPlayer.isPlaying());
        assertEquals(1, play.currentIndex);
    }

    /** Previous on the first lecture goes round to the last, as Next goes from the last to the first. */
    @Test
    public void lecturePreviousOnTheFirstTrackPlaysTheLast() throws Exception {
        PlayBayanActivity play = lecturePlayer();
        tap(play.listView, 0);
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/01_hope.mp3"));
        play.findViewById(R.id.surahmediabarprevious).performClick();
        Device.idleUntil(() -> playing(PlayBayanActivity.mediaPlayer, SERVER + "bayans/mufti_menk/02_gratitude.mp3"));
        // Previous from index 0 goes to index 1, the last of two.
        assertEquals(1, play.currentIndex);
    }

    /** A lecture download that fails after one that worked: a message, and the earlier file does not play. */
    @Test
    public void aFailedLectureDownloadPlaysNoEarlierFile() throws Exception {
        PlayBayanActivity play = lecturePlayer();
        // Row 0's link points at a file the server lacks, so that download fails while row 1's
        // succeeds.
        play.bayans.get(0).audioLink = SERVER + "bayans/mufti_menk/missing.mp3";
        failedDownloadAfterOne(play.listView, () -> play.progressDialog, () -> PlayBayanActivity.mediaPlayer);
    }

    @Test
    public void nasheedCollectionPlaysTheNasheeds() throws Exception {
        // Launched directly, the collection fetches the naat catalogue itself and lists the three
        // nasheed tracks.
        NasheedCollection screen = Device.launch(NasheedCollection.class);
        Device.idleUntil(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("1. | Tala Al Badru Alayna", "2. | Hasbi Rabbi Jallallah", "3. | Ya Nabi Salam Alayka"),
                Device.rows(screen.listView));

        tap(screen.listView, 1);
        Device.idleUntil(() -> playing(NasheedCollection.mediaPlayer, NASHEED + "02_hasbi_rabbi_jallallah.mp3"));
        // The end of row 1 plays row 2.
        finishTrack(NasheedCollection.mediaPlayer);
        Device.idleUntil(() -> playing(NasheedCollection.mediaPlayer, NASHEED + "03_ya_nabi_salam_alayka.mp3"));
        screen.findViewById(R.id.surahmediabarprevious).performClick();
        Device.idleUntil(() -> playing(NasheedCollection.mediaPlayer, NASHEED + "02_hasbi_rabbi_jallallah.mp3"));

        // Downloading row 0 ends with its file playing.
        downloadIcon(screen.listView, 0).performClick();
        grantInDexter(screen);
        Device.idleUntil(() -> screen.downloadDialog != null && !screen.downloadDialog.isShowing());
        assertTrue(new File(screen.downloadedPath).isFile());
        assertTrue(NasheedCollection.mediaPlayer.isPlaying());
    }

    /** Next past the last track, and the end of the last track, go round to the first. */
    @Test
    public void theLastTrackWrapsToTheFirst() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // Next from row 1, the last of two, goes to index 0.
        tap(play.surahList, 1);
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "02_tajdar_e_haram.mp3"));
        play.findViewById(R.id.surahmediabarnext).performClick();
        Device.idleUntil(() -> playing(PlayNaatActivity.mediaPlayer, RAHAT + "01_mere_nabi_pyare_nabi.mp3"));
        assertEquals(0, play.currentIndex);

        // For the nasheeds, the end of the track at the last index wraps to index 0.
        NasheedCollection screen = Device.launch(NasheedCollection.class);
        Device.idleUntil(() -> screen.listView.getAdapter().getCount() == 3);
        tap(screen.listView, 2);
        Device.idleUntil(() -> playing(NasheedCollection.mediaPlayer, NASHEED + "03_ya_nabi_salam_alayka.mp3"));
        finishTrack(NasheedCollection.mediaPlayer);
        Device.idleUntil(() -> playing(NasheedCollection.mediaPlayer, NASHEED + "01_tala_al_badru_alayna.mp3"));
        assertEquals(0, screen.currentIndex);
    }

    /** A track saved under the name the file-name rule gives is shown as downloaded and plays with no network. */
    @Test
    public void aSavedTrackIsFoundByItsFileName() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // The folder where saved tracks are looked for; it is created here because no download has
        // run.
        File folder = new File(Environment.getExternalStorageDirectory(), "NasheedCollection");
        folder.mkdirs();
        // the link less its characters h, t, ':', '/', '+' and ','
        File saved = new File(folder, "p203.0.113.10appnaasrai_fae_ali_kan02_ajdar_e_aram.mp3");
        // An empty file of that name is enough for row 1 to show as downloaded while row 0 keeps
        // the download icon.
        assertTrue(saved.createNewFile());
        assertEquals(R.drawable.downloaded, icon(play.surahList, 1));
        assertEquals(R.drawable.download, icon(play.surahList, 0));
        // Offline, the tap plays the saved file and shows no dialog, whereas a streaming tap would
        // report the missing connection.
        Device.offline();
        tap(play.surahList, 1);
        assertTrue(PlayNaatActivity.mediaPlayer.isPlaying());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The nasheed collection shows the nasheed category from the cached catalogue too, as offline. */
    @Test
    public void theCollectionShowsTheNasheedCategoryFromTheCache() throws Exception {
        NasheedCollection online = Device.launch(NasheedCollection.class);
        // getPreference reads the screen's cache; once naat_response is stored, the offline launch
        // can use it.
        Device.idleUntil(() -> !online.getPreference("naat_response").isEmpty());
        online.finish();
        Device.offline();
        NasheedCollection screen = Device.launch(NasheedCollection.class);
        // The same three rows appear offline straight after launch.
        assertEquals(Arrays.asList("1. | Tala Al Badru Alayna", "2. | Hasbi Rabbi Jallallah", "3. | Ya Nabi Salam Alayka"),
                Device.rows(screen.listView));
    }

    /** A naat download that fails after one succeeded plays neither file, leaves none and says so. */
    @Test
    public void aFailedNaatDownloadPlaysNoEarlierFile() throws Exception {
        PlayNaatActivity play = naatPlayer();
        // Row 0's link is made to miss.
        play.items.get(0).audioLink = RAHAT + "missing.mp3";
        failedDownloadAfterOne(play.surahList, () -> play.downloadDialog, () -> PlayNaatActivity.mediaPlayer);
    }

    /** The same for a nasheed download. */
    @Test
    public void aFailedNasheedDownloadPlaysNoEarlierFile() throws Exception {
        NasheedCollection screen = Device.launch(NasheedCollection.class);
        Device.idleUntil(() -> screen.listView.getAdapter().getCount() == 3);
        // naats is the collection's track list; row 0's link is made to miss.
        screen.naats.get(0).audioLink = NASHEED + "missing.mp3";
        failedDownloadAfterOne(screen.listView, () -> screen.downloadDialog, () -> NasheedCollection.mediaPlayer);
    }

    /** Downloads row 1, pauses it, then downloads row 0, whose file the server doesn't have. */
    static void failedDownloadAfterOne(ListView list, Callable<ProgressDialog> dialog, Callable<MediaPlayer> player) throws Exception {
        // Granted up front, so neither download goes through Dexter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        downloadIcon(list, 1).performClick();
        // The first download is done when its dialog has closed and row 1's file is playing.
        Device.idleUntil(() -> dialog.call() != null && !dialog.call().isShowing() && player.call().isPlaying());
        // Kept so the wait below can tell the second download's dialog from this one.
        ProgressDialog first = dialog.call();
        // Paused, so a false isPlaying at the end shows the failed download did not start the
        // earlier file again.
        list.getRootView().findViewById(R.id.surahmediabarplaypause).performClick();
        downloadIcon(list, 0).performClick();
        Device.idleUntil(() -> dialog.call() != first && !dialog.call().isShowing());
        assertEquals("Download failed. Please try again.", message());
        assertFalse(player.call().isPlaying());
        // Only row 1's file is left in the folder: the failed download left no file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "NasheedCollection").list().length);
    }

    /** From the home screen's Listen Naat tile to the second reciter's player. */
    static PlayNaatActivity naatPlayer() throws Exception {
        StartActivity start = Device.launch(StartActivity.class);
        start.findViewById(R.id.ly_listen_naat).performClick();
        SelectNaatKhuwanActivity reciters = Device.follow(start, SelectNaatKhuwanActivity.class);
        // Four reciters come from the served catalogue; row 1 is the reciter whose two tracks the
        // tests use.
        Device.idleUntil(() -> reciters.listView.getAdapter() != null && reciters.listView.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Best Islamic Nasheed", "Rahit Fateh Ali Khan", "Junaid Jamshed", "Owais Raza Qadri"),
                Device.rows(reciters.listView));
        reciters.listView.performItemClick(null, 1, 1);
        return Device.follow(reciters, PlayNaatActivity.class);
    }

    /** From the home screen's Lectures tile to the third group's player. */
    static PlayBayanActivity lecturePlayer() throws Exception {
        StartActivity start = Device.launch(StartActivity.class);
        start.findViewById(R.id.ly_lectures).performClick();
        SelectBayansActivity groups = Device.follow(start, SelectBayansActivity.class);
        Device.idleUntil(() -> groups.listView.getAdapter() != null && groups.listView.getAdapter().getCount() == 3);
        groups.listView.performItemClick(null, 2, 2);
        return Device.follow(groups, PlayBayanActivity.class);
    }

    static void tap(ListView list, int position) {
        // The adapter's row view is passed as the clicked view, as a real tap would pass it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static View downloadIcon(ListView list, int position) {
        // A fresh row view from the adapter, so the icon reflects the current download state.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.download);
    }

    static int icon(ListView list, int position) {
        // The resource id the icon's drawable was created from, for example R.drawable.downloaded
        // once the track's file exists.
        return shadowOf(((ImageView) downloadIcon(list, position)).getDrawable()).getCreatedFromResId();
    }

    /** The user grants storage in the permission dialog that Dexter's activity brings up. */
    static void grantInDexter(Activity screen) {
        // The app's request started Dexter's activity; building it from that intent runs the
        // permission request.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(dexter).getLastRequestedPermission().requestedPermissions));
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        // Grants the permissions first, then replies as the system would, with both granted.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    static String message() {
        // Runs the looper first in case the dialog is shown through it; the dialog is dismissed so
        // the next check needs a new showing dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    static void finishTrack(MediaPlayer player) {
        // For example, at 500 ms into a track it idles 1500 ms, exactly to the 2000 ms end, so the
        // completion is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000 - player.getCurrentPosition()));
    }

    static boolean playing(MediaPlayer player, String url) {
        // Compares the shadow's data source with the one the URL maps to, so a local file never
        // counts as the stream.
        return player != null && player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(url));
    }
}
