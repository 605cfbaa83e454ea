/*
 * Drives the reciter screen through Robolectric, from the reciter list down to streaming,
 * downloading and playing local files. open() must run first in each test. It taps a reciter row,
 * follows to QiratActivity, and gives every surah URL and the single "local file" key a LENGTH ms
 * media entry in ShadowMediaPlayer. Tests then tap rows or buttons and block in playing() until
 * the static QiratActivity.mediaPlayer reports the expected source. Several checks read static
 * views on QiratActivity, such as seekBar, the time texts and playPauseButton, rather than fields
 * of the instance.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evtavio.nasheed_collection.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** A reciter's surahs (QiratActivity), reached from Listen Quran: list, stream, controls, download. */
@RunWith(RobolectricTestRunner.class)
public class QiratActivityTest {
    /**
     * Server prefix for reciter 0's files; tests append the three-digit surah number, so row 1
     * plays ALAFASY + "002.mp3".
     */
    static final String ALAFASY = "http://203.0.113.10/app/quran/alafasy/";
    /**
     * Duration in milliseconds given to every registered source. It yields the "0:6" total time
     * and a seek bar max of 6000, and elapse(LENGTH) plays a surah to its end.
     */
    static final int LENGTH = 6000;

    /** Listen Quran, the reciter's row tapped; the player knows each surah's length. */
    static QiratActivity open(int reciter) throws Exception {
        Device.serve();
        SelectRecitersListActivity list = Device.launch(SelectRecitersListActivity.class);
        ListView rows = list.listView;
        // The rows arrive after launch, so this waits until a row exists at index reciter before
        // clicking it; open(2) needs a count of at least 3.
        Device.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > reciter);
        rows.performItemClick(rows.getAdapter().getView(reciter, null, rows), reciter, reciter);
        QiratActivity qirat = Device.follow(list, QiratActivity.class);
        for (String url : qirat.surahList) {
            // The second MediaInfo argument is a preparation delay of 0. Each URL needs its own
            // entry for the shadow player to know the source's duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        }
        // Every file-descriptor source maps to the one key "local file", so a downloaded file
        // plays with the entry below whatever its path, and playing("local file") can match it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "local file");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("local file"), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        return qirat;
    }

    static View row(QiratActivity qirat, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so its
        // icons show the adapter's state at the time of the call.
        return qirat.surahListView.getAdapter().getView(position, null, qirat.surahListView);
    }

    static void tap(QiratActivity qirat, int position) {
        qirat.surahListView.performItemClick(row(qirat, position), position, position);
    }

    /** Waits until the player plays the source (a surah URL, or "local file"). */
    static MediaPlayer playing(String source) throws Exception {
        // Matching the data source, not just isPlaying, is what detects a switch: after Next the
        // player may still be playing the previous surah for a moment.
        Device.idleUntil(() -> {
            MediaPlayer player = QiratActivity.mediaPlayer;
            return player != null && player.isPlaying()
                    && DataSource.toDataSource(source).equals(shadowOf(player).getDataSource());
        });
        return QiratActivity.mediaPlayer;
    }

    static void elapse(long millis) {
        // Advances the paused main looper's clock and runs whatever falls due, such as progress
        // updates or the end of a LENGTH ms source.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int icon(View row, int id) {
        // Returns the resource id the row's drawable was created from, so tests compare against
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void deviceGrantsStorage() {
        // Tests that call this before clicking download skip the permission request; the download
        // test calls it only after the request has started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Rows: the reciter's surah numbers named from qurandata.xml; URLs padded to three digits. */
    @Test
    public void listsTheReciterSurahsWithNamesAndUrls() throws Exception {
        QiratActivity qirat = open(2);

        assertEquals("Saad Al Ghamdi", qirat.toolbarTitle.getText().toString());
        // Rows come from the reciter's surah numbers; surah 12 becomes "012.mp3" in the URL list
        // below.
        assertEquals(Arrays.asList("1. | سورة الفاتحة | The Opening", "2. | سورة يوسف | Joseph",
                "3. | سورة النبأ | The Tidings", "4. | سورة الناس | Mankind"), Device.rows(qirat.surahListView));
        String server = "http://203.0.113.10/app/quran/ghamdi/";
        assertEquals(Arrays.asList(server + "001.mp3", server + "012.mp3", server + "078.mp3", server + "114.mp3"),
                qirat.surahList);
    }

    @Test
    public void tappingARowStreamsItWithTimeAndSeekBarMoving() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 1);
        playing(ALAFASY + "002.mp3");

        assertEquals(R.drawable.resume, icon(row(qirat, 1), R.id.play));
        assertEquals(R.drawable.toplay, icon(row(qirat, 0), R.id.play));
        // Total time is unpadded minutes:seconds, 6000 ms giving "0:6". After 2500 ms the current
        // time shows whole seconds padded, "00 : 02". Progress is only bounded below because
        // updates are periodic.
        assertEquals("0:6", QiratActivity.totalTimeText.getText().toString());
        assertEquals(LENGTH, QiratActivity.seekBar.getMax());
        elapse(2500);
        assertEquals("00 : 02", QiratActivity.currentTimeText.getText().toString());
        assertTrue(QiratActivity.seekBar.getProgress() >= 2000);
    }

    @Test
    public void playPauseToggles() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 0);
        MediaPlayer player = playing(ALAFASY + "001.mp3");

        // The same player is paused by the first click and resumed by the second.
        QiratActivity.playPauseButton.performClick();
        assertFalse(player.isPlaying());
        QiratActivity.playPauseButton.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 0);
        MediaPlayer player = playing(ALAFASY + "001.mp3");

        SeekBar bar = QiratActivity.seekBar;
        // Centre of the track: left padding plus half the width between paddings. A tap there
        // should seek to about LENGTH / 2 = 3000 ms, within 500.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        elapse(100);
        assertEquals(LENGTH / 2, player.getCurrentPosition(), 500);
    }

    @Test
    public void nextAndPreviousStepThroughTheList() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 1);
        playing(ALAFASY + "002.mp3");

        // Next moves from index 1 to 2 (URL 003), and the title shows that surah's English name.
        qirat.nextButton.performClick();
        playing(ALAFASY + "003.mp3");
        assertEquals("The Family of Imran", qirat.surahText.getText().toString());
        assertEquals("3. | سورة آل عمران | The Family of Imran", Device.rows(qirat.surahListView).get(2));
        qirat.previousButton.performClick();
        playing(ALAFASY + "002.mp3");
        assertEquals("The Cow", qirat.surahText.getText().toString());
    }

    @Test
    public void theNextSurahPlaysWhenOneEnds() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 1);
        playing(ALAFASY + "002.mp3");

        // Running the 6000 ms source to completion starts the following row, whose play icon turns
        // to resume.
        elapse(LENGTH);
        playing(ALAFASY + "003.mp3");
        assertEquals(R.drawable.resume, icon(row(qirat, 2), R.id.play));
    }

    /** After the last surah, both its end and Next go back to the first. */
    @Test
    public void afterTheLastSurahTheFirstPlays() throws Exception {
        QiratActivity qirat = open(0);
        // For reciter 0, row 5 is the last row, surah 114.
        tap(qirat, 5);
        playing(ALAFASY + "114.mp3");
        elapse(LENGTH);
        playing(ALAFASY + "001.mp3");

        // Replays the last surah so that Next, and not only completion, is checked for the wrap to
        // the first.
        tap(qirat, 5);
        playing(ALAFASY + "114.mp3");
        qirat.nextButton.performClick();
        playing(ALAFASY + "001.mp3");
    }

    /** Previous on the first surah goes round to the last. */
    @Test
    public void previousOnTheFirstSurahPlaysTheLast() throws Exception {
        QiratActivity qirat = open(0);
        tap(qirat, 0);
        playing(ALAFASY + "001.mp3");
        qirat.previousButton.performClick();
        playing(ALAFASY + "114.mp3");
        // Previous from index 0 wraps to index 5.
        assertEquals(5, qirat.currentIndex);
    }

    /** The icon asks for storage; once allowed, the surah downloads under progress and plays. */
    @Test
    public void downloadSavesTheSurahIntoTheAppFolderThenPlaysIt() throws Exception {
        QiratActivity qirat = open(0);
        // Without granted storage, the click starts DexterActivity. The test captures that intent,
        // grants storage, then builds the activity from it so the request completes.
        row(qirat, 0).findViewById(R.id.download).performClick();
        Intent asks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asks.getComponent().getClassName());
        deviceGrantsStorage();
        Robolectric.buildActivity(DexterActivity.class, asks).setup();

        assertTrue(ShadowDialog.getShownDialogs().contains(qirat.progressDialog));
        playing("local file");
        assertFalse(qirat.progressDialog.isShowing());
        assertEquals(100, qirat.progressDialog.getProgress());
        // The file is written under NasheedCollection on external storage; its bytes are compared
        // to the served file under the content.root system property.
        File saved = new File(Environment.getExternalStorageDirectory(), "NasheedCollection/p203011310appquranalafasy001mp3.mp3");
        assertEquals(saved.getAbsolutePath(), qirat.downloadedPath);
        File served = new File(System.getProperty("content.root"), "203.0.113.10/app/quran/alafasy/001.mp3");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
        // Only the downloaded row changes its download icon.
        assertEquals(R.drawable.downloaded, icon(row(qirat, 0), R.id.download));
        assertEquals(R.drawable.download, icon(row(qirat, 1), R.id.download));
    }

    /** The file the download wrote is the one a tap plays: no stream needed, offline too. */
    @Test
    public void aDownloadedSurahPlaysFromItsFileOffline() throws Exception {
        QiratActivity qirat = open(0);
        deviceGrantsStorage();
        row(qirat, 2).findViewById(R.id.download).performClick();
        playing("local file");
        // Streaming row 0 moves the player off the file, so the later wait for "local file" proves
        // a new switch back.
        tap(qirat, 0);
        playing(ALAFASY + "001.mp3");

        Device.offline();
        // With the network off, row 2 still plays from the file its download wrote.
        tap(qirat, 2);
        playing("local file");
        assertEquals(2, qirat.currentIndex);
    }

    /** A download that fails after one that worked: a message, and the earlier file does not play. */
    @Test
    public void aFailedDownloadPlaysNoEarlierFile() throws Exception {
        QiratActivity qirat = open(0);
        deviceGrantsStorage();
        row(qirat, 0).findViewById(R.id.download).performClick();
        playing("local file");
        // Pauses the first download's playback so a still-playing earlier file cannot pass the
        // check below.
        QiratActivity.playPauseButton.performClick();
        // Points row 1 at a file that is not served, so its download fails.
        qirat.surahList.set(1, ALAFASY + "missing.mp3");
        ProgressDialog first = qirat.progressDialog;
        row(qirat, 1).findViewById(R.id.download).performClick();
        // Each download shows a new dialog instance, so the wait needs a dialog other than first
        // that is no longer showing.
        Device.idleUntil(() -> qirat.progressDialog != first && !qirat.progressDialog.isShowing());
        assertFalse(QiratActivity.mediaPlayer.isPlaying());
        assertEquals("Download failed. Please try again.", message());
    }

    @Test
    public void messagesForNoSdCardAndNoInternet() throws Exception {
        QiratActivity qirat = open(0);
        deviceGrantsStorage();
        // With storage removed, download shows the SD card message; offline, download and a
        // streaming tap each show their own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row(qirat, 0).findViewById(R.id.download).performClick();
        assertEquals(qirat.getString(R.string.sd_card_not_found), message());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Device.offline();
        row(qirat, 0).findViewById(R.id.download).performClick();
        assertEquals(qirat.getString(R.string.no_internet), message());
        tap(qirat, 1);
        assertEquals("Please check your internet connection.", message());
    }
}
