/*
 * Plays the audio tracks of one entry picked in SelectNaatKhuwanActivity, using a copy stored in a
 * folder on external storage when one exists and otherwise streaming or downloading it. onCreate
 * loads the track list from the intent's "pos" extra and wires up the list, seek bar, play/pause,
 * next and previous buttons and a call-state listener. List clicks, next, previous and track
 * completion in playFile go through playSurah, which hands a stored file to playFile and a remote
 * link to PrepareTask. The download button goes through playSurahAt, downloadOrPlay and
 * DownloadTask, and then to playFile. One static MediaPlayer is shared by all of these and by
 * progressUpdater; the play paths release the old player and build a new one, and onBackPressed
 * and onDestroy release it and set it to null, which also ends the progress loop.
 */
package com.evtavio.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.NaatCompletionListener;
import app.adapter.NaatTrackAdapter;
import app.model.naat.NaatTrack;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import b.d.b.a.a.o.AppHelper;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evtavio.nasheed_collection.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity whose layout is inflated into the content_frame supplied by ParentActivity. It also
 * takes ParentActivity's toolbarTitle, context, interstitialAdUnitId, isTablet and
 * isNetworkConnected. The OnClickListener it implements only handles the share view.
 */
public class PlayNaatActivity extends ParentActivity implements View.OnClickListener {

    /**
     * The player controls, progressUpdater and mediaPlayer are static so that the static Runnable
     * can reach them. They therefore outlive any single activity instance and are reassigned each
     * time onCreate runs.
     */
    public static ImageButton playPauseButton;
    public static SeekBar seekBar;
    public static TextView totalTimeText;
    public static TextView currentTimeText;
    public ListView surahList;
    public TextView titleText;
    public ProgressDialog loadingDialog;
    /**
     * Created when the class loads, so it posts to the thread that first loads this class.
     * progressUpdater and the play paths schedule the 100 ms progress loop on it.
     */
    public static Handler handler = new Handler();
    /**
     * Shared by every playback path. The code never reuses a player after release: each path
     * releases the old one and stores a fresh instance here, and null means nothing is loaded.
     */
    public static MediaPlayer mediaPlayer;
    public ArrayList<NaatTrack> items;
    public NaatTrackAdapter adapter;
    /**
     * Playback position in milliseconds, copied into the seek bar's progress.
     */
    public static double currentPosition;
    /**
     * Track length in milliseconds, read once after prepare. It is used as the seek bar maximum
     * and for the total-time label.
     */
    public static double duration;
    /**
     * Boxed flag that stays null until the first prepare attempt. It is set true or false by
     * playFile and PrepareTask, and PrepareTask returns it as its result.
     */
    public static Boolean prepared;
    public static double positionMs;
    /**
     * Absolute path of the most recent successful download, written by DownloadTask on its
     * background thread.
     */
    public String downloadedPath = "";
    public ImageButton nextButton;
    public ImageButton previousButton;
    /**
     * Set to true in the next and previous handlers just before it is tested, so their
     * track-changing block runs on every click.
     */
    public boolean userNavigated = false;
    /**
     * Index into items of the track treated as current. It is passed to each new NaatTrackAdapter
     * and is wrapped back into range before any play.
     */
    public int currentIndex = 115;
    public int startIndex = 0;
    /**
     * firstPlay and clickCount are only read and written in the list's item-click handler.
     */
    public boolean firstPlay = true;
    public int clickCount = 0;
    public String naatTitle = "";
    public ProgressDialog downloadDialog;
    public PhoneStateListener phoneStateListener;
    /**
     * True only while playback is paused because of a phone call, so that IDLE resumes a track the
     * call paused and never one the user paused.
     */
    public boolean pausedForCall = false;

    /**
     * Toggles the shared player between playing and paused and swaps the button image to match.
     * When no player exists, it only creates an idle one and plays nothing.
     */
    public View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setBackgroundResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                }
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    };

    /**
     * Copies the player's position into the seek bar and the current-time label, then reposts
     * itself every 100 ms. The loop ends once mediaPlayer is null or any call throws, because the
     * repost is then skipped. Each play through playFile or PrepareTask posts it again.
     */
    public static Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);
                    positionMs = mediaPlayer.getCurrentPosition();
                    // Splits milliseconds into minutes and leftover seconds. For example, 125000
                    // ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02 : 05".
                    currentTimeText.setText(String.format(
                            "%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) positionMs),
                            TimeUnit.MILLISECONDS.toSeconds((long) positionMs)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes((long) positionMs))));

                    handler.postDelayed(this, 100);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Requests an interstitial ad and shows it as soon as it loads. Nothing happens when
     * ParentActivity supplies no ad unit id or an empty one.
     */
    public void initAds() {
        InterstitialAd interstitialHelper = new InterstitialAd(getApplicationContext());
        if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
            interstitialHelper.setAdUnitId(interstitialAdUnitId);
            AdRequest request = new AdRequest.Builder().build();
            interstitialHelper.loadAd(request);
            interstitialHelper.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // The isLoaded check ensures show is only attempted on an ad that actually
                    // finished loading.
                    if (interstitialHelper.isLoaded()) {
                        interstitialHelper.show();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both branches look up content_frame, so the layout is inflated into the same
            // container on tablets and phones.
            ViewGroup frameLayout = isTablet(this) ? (ViewGroup) findViewById(R.id.content_frame) : (ViewGroup) findViewById(R.id.content_frame);

            getLayoutInflater().inflate(R.layout.activity_qirat, frameLayout, true);
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(true);
            toolbarTitle.setText("Listen Naat");
            // The "pos" extra is a string index into SelectNaatKhuwanActivity.naats. A missing
            // value becomes "null", which fails to parse, and the outer catch shows it in an error
            // dialog with no tracks loaded.
            Bundle b = getIntent().getExtras();
            initAds();
            items = new ArrayList<NaatTrack>();
            if (b != null) {
                String s = b.getString("pos");
                startIndex = Integer.parseInt("" + s);
                items.addAll(SelectNaatKhuwanActivity.naats.get(startIndex).naatData);
                naatTitle = SelectNaatKhuwanActivity.naats.get(startIndex).name;
            }
            // Releases any player left over from an earlier instance of this activity, because the
            // field is static, and then starts from a new idle player.
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception ex) {
                String print = "Encountered Exception: " + ex.toString();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayNaatActivity.this);
                alertDialog.setTitle("Error!");
                alertDialog.setMessage(print);
                alertDialog.setNegativeButton("Cancel", null);
                alertDialog.show();
            }
            surahList = (ListView) findViewById(R.id.surahList);
            titleText = (TextView) findViewById(R.id.surahText);
            // The adapter receives currentIndex and the entry name. The play paths rebuild it with
            // a new index instead of mutating it.
            adapter = new NaatTrackAdapter(this, items, currentIndex, naatTitle);
            surahList.setAdapter(adapter);

            ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.ic_launcher);
            playPauseButton = (ImageButton) findViewById(R.id.surahmediabarplaypause);
            playPauseButton.setBackgroundResource(R.drawable.play);
            seekBar = (SeekBar) findViewById(R.id.mSeekbar1);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The fromUser check limits seeking to drags by the user. Without it, the
                    // setProgress calls in progressUpdater would make the player seek to its own
                    // position every 100 ms.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            });

            playPauseButton.setOnClickListener(playPauseListener);
            totalTimeText = (TextView) findViewById(R.id.surahmediabartotaltime);
            currentTimeText = (TextView) findViewById(R.id.surahmediabarcurranttime);
            // The player from the block above is released and replaced again, so exactly one new
            // idle player is held at this point.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            seekBar.setClickable(false);

            nextButton = (ImageButton) findViewById(R.id.surahmediabarnext);
            previousButton = (ImageButton) findViewById(R.id.surahmediabarprevious);

            // Advances to the next track. It first saves the list's first visible position and its
            // top offset, then rebuilds the adapter and restores that scroll, so the list does not
            // jump back to the top.
            nextButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int firstPosition = surahList.getFirstVisiblePosition();
                    surahList.smoothScrollToPosition(firstPosition + 1);

                    View child = surahList.getChildAt(0);
                    int top = (child == null) ? 0 : child.getTop();
                    boolean playing = mediaPlayer != null ? mediaPlayer.isPlaying() : false;

                    userNavigated = true;
                    adapter = new NaatTrackAdapter(PlayNaatActivity.this, items, currentIndex, naatTitle);
                    adapter.notifyDataSetChanged();
                    surahList.setAdapter(adapter);
                    surahList.setSelectionFromTop(firstPosition, top);

                    if (userNavigated) {
                        try {
                            // Moves forward and wraps past the end. With 10 tracks, index 9
                            // becomes 10, which is not below the size, so it becomes 0.
                            currentIndex++;
                            int position = (currentIndex < items.size()) ? currentIndex : 0;
                            currentIndex = position;
                            String link = "" + items.get(currentIndex).audioLink;
                            String fileName = ("" + items.get(currentIndex).audioLink).replaceAll("[htt://+/,]", "");

                            // playSurah rebuilds the adapter once more with the advanced index and
                            // then either plays the stored file or starts streaming.
                            playSurah(link, fileName);
                            currentIndex = position;
                            titleText.setText(items.get(currentIndex).title);

                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Mirror of the next handler: it saves and restores the list scroll the same way, then
            // steps currentIndex back by one.
            previousButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int firstPosition = surahList.getFirstVisiblePosition();
                    surahList.smoothScrollToPosition(firstPosition + 1);

                    View child = surahList.getChildAt(0);
                    int top = (child == null) ? 0 : child.getTop();
                    boolean playing = mediaPlayer != null ? mediaPlayer.isPlaying() : false;

                    userNavigated = true;
                    adapter = new NaatTrackAdapter(PlayNaatActivity.this, items, currentIndex, naatTitle);
                    adapter.notifyDataSetChanged();
                    surahList.setAdapter(adapter);
                    surahList.setSelectionFromTop(firstPosition, top);

                    if (userNavigated) {
                        try {
                            currentIndex--;
                            // Stepping back past the first track wraps to the last.
                            if (currentIndex < 0) {
                                currentIndex = items.size() - 1;
                            }
                            // After the wrap above, the index is always below items.size(), so
                            // this leaves it unchanged.
                            int nextIndex = (currentIndex < items.size()) ? currentIndex : 0;
                            currentIndex = nextIndex;
                            String link = "" + items.get(currentIndex).audioLink;
                            String fileName = ("" + items.get(currentIndex).audioLink).replaceAll("[htt://+/,]", "");

                            playSurah(link, fileName);


                            currentIndex = nextIndex;
                            titleText.setText(items.get(currentIndex).title);

                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Call-state listener registered below for LISTEN_CALL_STATE. onDestroy unregisters it
            // with LISTEN_NONE.
            phoneStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // An incoming or active call pauses playback, and IDLE resumes a track that
                    // the call paused.
                    if ((state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pausedForCall = true;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (mediaPlayer != null && pausedForCall) {
                            mediaPlayer.start();
                            pausedForCall = false;
                        }
                    } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pausedForCall = true;
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // A third replacement of the shared player, which leaves a fresh idle instance for the
            // first play request.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Handles a tap on a track row. A tap whose view id is the download view goes through
            // the storage permission request and the download path. Any other tap goes straight to
            // playSurah, which streams the track when no stored copy exists.
            surahList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The counter starts at 0 on the first click and wraps back to 0 when it
                    // reaches 5. It has no other effect in this class.
                    clickCount++;
                    if (firstPlay) {
                        firstPlay = false;
                        clickCount = 0;
                    }
                    if (clickCount >= 5) {
                        clickCount = 0;
                    }
                    titleText.setText(items.get(position).title);
                    // Updated before the switch, so the adapter rebuilt by playSurah or playFile
                    // marks the tapped row.
                    currentIndex = position;
                    switch (view.getId()) {
                        case R.id.download:
                            // Dexter asks for read and write external storage together. Only when
                            // both are granted does playSurahAt download or play the track; a
                            // denial, even a permanent one, does nothing.
                            Dexter.withActivity(PlayNaatActivity.this)
                                    .withPermissions(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .withListener(new MultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            if (report.areAllPermissionsGranted()) {
                                                playSurahAt(position);
                                            }

                                            if (report.isAnyPermissionPermanentlyDenied()) {
                                            }
                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                            // Continues the request without showing a rationale,
                                            // so the system dialog appears again.
                                            token.continuePermissionRequest();
                                        }
                                    })
                                    .check();
                            break;
                        default:
                            try {
                                String link = "" + items.get(position).audioLink;
                                String fileName = ("" + items.get(position).audioLink).replaceAll("[htt://+/,]", "");

                                playSurah(link, fileName);
                            } catch (Exception e) {
                            }
                    }
                }
            });

        } catch (Exception ex) {
            String print = "Encountered Exception: " + ex.toString();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayNaatActivity.this);
            alertDialog.setTitle("Error!");
            alertDialog.setMessage(print);
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.show();
        }
    }

    /**
     * Plays the stored copy of the track at position if one exists. Otherwise it downloads the
     * track through downloadOrPlay, but only when external storage is mounted; if it is not
     * mounted, the user is told no SD card was found.
     */
    public void playSurahAt(int position) {
        try {
            String folderName = getString(R.string.folder_name);
            String url = items.get(position).audioLink;
            // the local file name is the link with URL characters stripped
            String fileName = (items.get(position).audioLink).replaceAll("[htt://+/,]", "");
            // Stored files live in a folder named by the folder_name string resource, directly
            // under the external storage root. downloadOrPlay, playSurah and DownloadTask build
            // the same path.
            File f = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
            if (f.exists()) {
                playSurah(url, fileName);
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downloadOrPlay(fileName, url);
                } else {
                    AppHelper.showMessage(context, getString(R.string.sd_card_not_found));
                }
            }
        } catch (Exception e) {
            // Any failure, such as an out-of-range position, is dropped, and nothing plays.
            e.toString();
        }
    }

    /**
     * Stores the position in the shared static field and returns it, so PrepareTask can update the
     * field and the seek bar from one value.
     */
    public static double setCurrentPosition(double pos) {
        return currentPosition = pos;
    }

    public static Handler getHandler() {
        return handler;
    }


    /**
     * Plays a local file synchronously on the calling thread. It opens the file, replaces the
     * shared player, rebuilds the adapter with currentIndex while keeping the list scroll,
     * prepares and starts playback, sets up the seek bar and labels, and starts the progress loop.
     */
    public void playFile(String filePath) {
        try {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // A missing file is reported and the method returns before the current player is
                // touched, so any track already playing continues.
                AppHelper.showMessage(context, "File not found.");
                return;
            }
            FileDescriptor fd = null;
            try {
                fd = fis.getFD();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // A file that could not be opened was reported above; without a descriptor nothing
            // plays.
            if (fd == null) {
            } else {
                try {
                    // Reset if mPlayer is playing
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.reset();
                    }

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    int firstPosition = surahList.getFirstVisiblePosition();
                    View child = surahList.getChildAt(0);
                    int top = (child == null) ? 0 : child.getTop();

                    adapter = new NaatTrackAdapter(PlayNaatActivity.this, items, currentIndex, naatTitle);
                    adapter.notifyDataSetChanged();
                    surahList.setAdapter(adapter);
                    surahList.setSelectionFromTop(firstPosition, top);

                    // The player reads from the open descriptor. The stream is closed in the
                    // finally block only after prepare, so the data is loaded before the
                    // descriptor goes away.
                    mediaPlayer.setDataSource(fd);
                    // prepare blocks until the file is parsed. The local files handled here do
                    // this directly, while streams are handled by PrepareTask off the main thread.
                    mediaPlayer.prepare();
                    prepared = true;
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    seekBar.setMax((int) duration);
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);
                    handler.postDelayed(progressUpdater, 100);
                    // The total-time label uses "%d:%d" without zero padding. For example, 185000
                    // ms is 3 minutes and 185 - 180 = 5 seconds, shown as "3:5".
                    String totalDuration = String.format("%d:%d", TimeUnit.MILLISECONDS
                                    .toMinutes((long) duration),
                            TimeUnit.MILLISECONDS.toSeconds((long) duration)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes((long) duration)));
                    totalTimeText.setText("" + totalDuration);

                    // When a local track ends, this advances to the next track with the same wrap
                    // as the next button and plays it. The title label is not updated here.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            try {
                                currentIndex++;
                                int nextIndex = (currentIndex < items.size()) ? currentIndex : 0;

                                currentIndex = nextIndex;
                                String link = "" + items.get(currentIndex).audioLink;
                                String fileName = ("" + items.get(currentIndex).audioLink).replaceAll("[htt://+/,]", "");

                                playSurah(link, fileName);
                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (IOException e) {
                    // A failed setDataSource or prepare leaves the new player unstarted and only
                    // records the failure.
                    prepared = false;
                    e.printStackTrace();
                } finally {
                    // The player keeps its own copy of the descriptor, so the stream is closed.
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Plays the stored file if it already exists. Otherwise, with a network connection, it shows a
     * 0 to 100 progress dialog and starts DownloadTask, passing fileName and then the link, the
     * order that doInBackground reads them in.
     */
    public void downloadOrPlay(String fileName, String audioLink) {
        String folderName = getString(R.string.folder_name);
        File f = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
        if (f.exists()) {
            playFile(f.getAbsolutePath());
        } else {
            if (isNetworkConnected()) {
                PlayNaatActivity.DownloadTask downloadTask = new PlayNaatActivity.DownloadTask();

                downloadDialog = new ProgressDialog(context);
                downloadDialog.setTitle(getString(R.string.download_message));
                downloadDialog.setMessage(getString(R.string.wait));
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setProgress(0);
                // Back presses cannot close the dialog, but its Cancel button can. That button
                // only dismisses the dialog, and the task keeps running. onPostExecute checks
                // isShowing before it dismisses.
                downloadDialog.setCancelable(false);
                downloadDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                        downloadDialog.dismiss();
                    }
                });
                downloadDialog.show();

                downloadTask.execute(fileName, audioLink);
            } else {
                AppHelper.showMessage(context, getString(R.string.no_internet));
            }
        }
    }

    /**
     * Shared entry point for playing a track by link. It clamps currentIndex back to 0 when it is
     * out of range, rebuilds the adapter while keeping the scroll, then plays a stored copy with
     * playFile or streams the link with PrepareTask. Without a network connection, the user is
     * asked to check the connection.
     */
    public void playSurah(String link, String fileName) {
        try {
            if (currentIndex >= items.size()) {
                currentIndex = 0;
            }
            int firstPosition = surahList.getFirstVisiblePosition();

            View child = surahList.getChildAt(0);
            int top = (child == null) ? 0 : child.getTop();

            adapter = new NaatTrackAdapter(PlayNaatActivity.this, items, currentIndex, naatTitle);
            adapter.notifyDataSetChanged();
            surahList.setAdapter(adapter);
            surahList.setSelectionFromTop(firstPosition, top);

            String folderName = getString(R.string.folder_name);
            // Applies the same character stripping as the callers. Running it again on a name that
            // was already stripped changes nothing, so stripped and raw names map to the same
            // file.
            fileName = fileName.replaceAll("[htt://+/,]", "");
            File f = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
            if (f.exists()) {
                playFile(f.getAbsolutePath());
            } else {
                if (isNetworkConnected()) {
                    new PlayNaatActivity.PrepareTask().execute(link);
                } else {
                    AppHelper.showMessage(PlayNaatActivity.this, "Please check your internet connection.");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops and releases the shared player before leaving, so audio does not continue after the
     * screen closes. Setting it to null also ends the progress loop.
     */
    @Override
    public void onBackPressed() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Handles the share view by opening this app's store page through a market URI. If no activity
     * can handle that URI, it falls back to the store's web page in a browser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageview_share:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
                    startActivity(i);

                }
                break;

            default:
                break;
        }

    }

    /**
     * Stops listening for call-state changes first, so the listener can no longer restart the
     * player. It then pauses, releases and clears the shared player.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Downloads a track to external storage in the background, reporting percentage progress to
     * downloadDialog, and plays the saved file when the download succeeds. It must run after
     * downloadOrPlay has created and shown downloadDialog, because the progress and post-execute
     * steps use it.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String>
    {
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... params)
        {
            String fileName = params[0];
            String url = params[1];
            String path = "";
            File f = null;
            InputStream is = null;
            OutputStream os = null;
            try
            {
                URL sounUrl = new URL(url);
                // This connection only supplies the content length. openStream below opens its own
                // connection to the same URL for the body.
                URLConnection conexion = sounUrl.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length, and may return 0;
                // progress is then not published.
                int lenghtOfFile = conexion.getContentLength();

                String folderName = getString(R.string.folder_name);
                f = new File(Environment.getExternalStorageDirectory() + "/" + folderName, fileName);
                // Creates the storage folder when the target file does not exist yet, so the
                // FileOutputStream can be opened.
                if (!f.exists())
                    f.getParentFile().mkdirs();

                is = new BufferedInputStream(sounUrl.openStream());
                os = new FileOutputStream(f);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1)
                {
                    // The percentage is computed with long arithmetic before the cast. For
                    // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    total += count;
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    os.write(data, 0, count);
                }
                os.flush();
                os.close();
                is.close();
                path = f.getAbsolutePath();
                // Set only after the whole body has been written and both streams closed. Any
                // exception skips it, leaving path empty.
                downloadedPath = path;
            } catch (Exception ex)
            {
                ex.toString();
            } finally
            {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                }
                try {
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                }
            }
            // A failed download returns "" and leaves no partial file behind.
            if (path.equals("") && f != null)
                f.delete();
            return path;
        }

        /**
         * Runs on the main thread with the percentage published from doInBackground.
         */
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            downloadDialog.setProgress(values[0]);
        }

        /**
         * Runs on the main thread. It closes the progress dialog unless the user already dismissed
         * it, then plays the new file or reports the failure.
         */
        public void onPostExecute(String path) {
            if (downloadDialog.isShowing())
                downloadDialog.dismiss();
            // An empty path means this download failed, so nothing is played and that is said.
            if (!path.equals("")) {
                // The adapter is refreshed before playFile, which then rebuilds it again with
                // currentIndex.
                adapter.notifyDataSetChanged();

                playFile(path);
            } else {
                AppHelper.showMessage(context, "Download failed. Please try again.");
            }
        }

        /**
         * Overridden with an empty body, so a cancelled download does nothing on the main thread.
         */
        public void onCancelled(){

        }
    }

    /**
     * Streams a remote track. onPreExecute replaces the shared player and shows a buffering dialog
     * on the main thread; doInBackground sets the URL and prepares; onPostExecute starts playback
     * and the progress loop. Its result is the prepared flag.
     */
    public class PrepareTask extends AsyncTask<String, Void, Boolean> {
        public final PlayNaatActivity outer = PlayNaatActivity.this;
        /**
         * Created with the task itself, so the buffering dialog belongs to this activity instance.
         */
        public ProgressDialog bufferingDialog = new ProgressDialog(PlayNaatActivity.this);

        /**
         * Preparing a streamed source blocks, so it runs here off the main thread. The shared
         * static player is replaced beforehand on the main thread, in onPreExecute.
         */
        public Boolean doInBackground(String... urls) {
            try {

                try {
                    // A setDataSource IOException is only printed. prepare is still called on the
                    // player, and the exception it then throws lands in one of the catches below.
                    mediaPlayer.setDataSource(urls[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }

            return prepared;
        }

        /**
         * Releasing and recreating the player here on the main thread means doInBackground always
         * works on a fresh idle instance.
         */
        public void onPreExecute() {

            super.onPreExecute();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.reset();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bufferingDialog.setMessage("Buffering...");
            bufferingDialog.setCancelable(false);
            bufferingDialog.show();
        }

        /**
         * Dismisses the buffering dialog and then starts playback without reading result. Any
         * exception from the player is caught, leaving the button, seek bar and labels as they
         * were.
         */
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (bufferingDialog.isShowing()) {
                bufferingDialog.cancel();
            }

            try {
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                playPauseButton.setBackgroundResource(R.drawable.pause);
                seekBar.setMax((int) duration);
                // setCurrentPosition writes the shared field, so the next line reads the same
                // value for the seek bar.
                setCurrentPosition(mediaPlayer.getCurrentPosition());
                seekBar.setProgress((int) currentPosition);
                getHandler().postDelayed(progressUpdater, 100);
                String totalDuration = String.format("%d:%d", TimeUnit.MILLISECONDS
                                .toMinutes((long) duration),
                        TimeUnit.MILLISECONDS.toSeconds((long) duration)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes((long) duration)));
                totalTimeText.setText("" + totalDuration);

                // Completion handling for streamed tracks is delegated to NaatCompletionListener,
                // which receives this task.
                mediaPlayer.setOnCompletionListener(new NaatCompletionListener(this));
            } catch (Exception e) {
            }
        }
    }

    /**
     * For request code 99, the write-storage permission is requested again, with the same code,
     * until it is granted, and then the track at currentIndex is played or downloaded through
     * playSurahAt. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                    return;
                }
                playSurahAt(currentIndex);
            }
        }
    }
}
