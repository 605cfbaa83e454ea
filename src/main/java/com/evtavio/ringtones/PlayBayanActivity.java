/*
 * Plays one group of lecture audio tracks, chosen on another screen, with play/pause, next and
 * previous buttons, a seek bar and elapsed and total time labels. onCreate copies the chosen
 * group's tracks from SelectBayansActivity.bayans and wires the controls. Next, previous, plain
 * row taps and the end of a local file go through playTrack, which plays a stored copy with
 * playFile when one exists and otherwise streams the link through StreamTask. A row's download
 * view goes through storage permissions, playFromList and downloadAndPlay, whose DownloadTask
 * saves the file and hands it to playFile. The player, seek bar, time labels, play button and
 * handler are static fields shared with both tasks and the progressUpdater runnable, and each
 * track change releases the old player before it creates a new one.
 */
package com.evtavio.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.model.bayan.BayanTrack;
import app.adapter.BayanCompletionListener;
import app.adapter.TrackAdapter;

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

public class PlayBayanActivity extends ParentActivity implements
        OnClickListener {
    /**
     * Track list for this screen, filled once in onCreate. currentIndex and list positions are
     * indexes into it, so it must not change order while a track is current.
     */
    public ArrayList<BayanTrack> bayans;
    /**
     * The progressUpdater loop posts itself on this handler every 100 ms while a player exists.
     */
    public static Handler handler = new Handler();
    /**
     * Set true after a successful prepare in playFile or StreamTask.doInBackground, and false when
     * preparing throws; doInBackground returns it as the task result.
     */
    public static Boolean prepared;
    static public ImageButton playPauseButton;
    /**
     * One player shared by every instance and both tasks. Code that changes tracks releases it and
     * sets it to null before creating the next one, so each reader checks it for null first.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Player positions in milliseconds, held as doubles. The seek bar uses the same unit: its max
     * is durationMs and its progress is currentPosition.
     */
    public static double currentPosition, durationMs;
    public static double currentTimeMs;
    static public SeekBar seekBar;
    public static TextView totalTimeText, currentTimeText;
    /**
     * Absolute path of the last file that DownloadTask finished writing; it stays "" until a
     * download completes.
     */
    public String downloadedPath = "";
    public TextView titleText;
    public ListView listView;
    public TrackAdapter adapter;
    public ProgressDialog loadingDialog;
    public ProgressDialog progressDialog;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public boolean navigating = false;
    /**
     * currentIndex is the index into bayans that is passed to each new TrackAdapter and stepped by
     * next, previous and completion. From its start value of 115, next makes it 116, and with 116
     * or fewer tracks that wraps to 0. startPosition is the parsed "pos" extra, an index into
     * SelectBayansActivity.bayans.
     */
    public int currentIndex = 115, startPosition = 0;
    public boolean firstPlay = true;
    /**
     * Row-tap counter: the first tap clears firstPlay and resets it to 0, later taps count up, and
     * it returns to 0 on reaching 5, so it stays in 0..4.
     */
    public int clickCount = 0;
    public String title = "";
    /**
     * True only while audio is paused by the call listener, so the idle state resumes audio that a
     * call paused and not audio the user paused.
     */
    public boolean pausedForCall = false;
    /**
     * Null when the telephony service is unavailable. The listener is registered in onCreate and
     * unregistered in onDestroy with LISTEN_NONE.
     */
    public TelephonyManager mTM;
    public PhoneStateListener phoneStateListener;

    /**
     * Inflates the player layout into the parent's content frame and wires every control. The
     * outer try shows any setup exception in an alert dialog, and the setup steps after the
     * failing one are then skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ViewGroup _ContentFrame;
            // Both branches look up the same view id, so tablets and phones inflate into the same
            // frame.
            if (ParentActivity.isTablet(this)) {
                _ContentFrame = (ViewGroup) findViewById(R.id.content_frame);
            } else {
                _ContentFrame = (ViewGroup) findViewById(R.id.content_frame);
            }
            getLayoutInflater().inflate(R.layout.activity_qirat, _ContentFrame,
                    true);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(true);
            toolbarTitle.setText("Listen Lectures");

            Bundle b = getIntent().getExtras();
            loadAd();
            bayans = new ArrayList<BayanTrack>();
            if (b != null) {
                // "pos" arrives as a string extra. Appending "" turns a missing extra into the
                // text "null", which parseInt rejects, and the outer catch then shows the error.
                // For example, "3" selects group 3.
                startPosition = Integer.parseInt(b.getString("pos") + "");
                // Without extras, bayans stays empty and title stays "", so the list shows no
                // rows.
                bayans.addAll(SelectBayansActivity.bayans.get(startPosition).bayanData);
                title = SelectBayansActivity.bayans.get(startPosition).name;
            }

            titleText = (TextView) findViewById(R.id.surahText);
            try {
                // The static player may still hold audio from an earlier screen, so it is paused
                // and released before this screen makes its own.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    mediaPlayer.pause();

                }
                if (mediaPlayer != null) {

                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            } catch (Exception e) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Error!");
                dialog.setMessage("Encountered Exception: " + e.toString());
                dialog.setNegativeButton("Cancel", null);
                dialog.show();
            }

            listView = (ListView) findViewById(R.id.surahList);
            // The adapter receives the track list, the current index and the group title, and it
            // is rebuilt with the same arguments whenever the current track changes.
            adapter = new TrackAdapter(PlayBayanActivity.this, bayans,
                    currentIndex, title);

            listView.setAdapter(adapter);

            Toolbar mActionBarToolbar;
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_launcher);

            playPauseButton = (ImageButton) findViewById(R.id.surahmediabarplaypause);
            playPauseButton.setBackgroundResource(R.drawable.play);
            seekBar = (SeekBar) findViewById(R.id.mSeekbar1);

            // The seek bar's progress is in milliseconds. Only drags by the user seek, so the
            // setProgress calls from progressUpdater never feed back into seekTo.
            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            });
            // play button
            playPauseButton.setOnClickListener(playPauseListener);

            totalTimeText = (TextView) findViewById(R.id.surahmediabartotaltime);
            currentTimeText = (TextView) findViewById(R.id.surahmediabarcurranttime);

            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            seekBar.setClickable(false);

            // next button
            nextButton = (ImageButton) findViewById(R.id.surahmediabarnext);
            previousButton = (ImageButton) findViewById(R.id.surahmediabarprevious);

            // Advances to the following track and wraps to 0 past the end; for example, with 5
            // tracks index 4 becomes 5, which is not below 5, so it becomes 0. The adapter rebuilt
            // here still carries the old index, and playTrack rebuilds it again with the new one.
            // Exceptions, such as an empty list, are swallowed.
            nextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int index = listView.getFirstVisiblePosition();
                    listView.smoothScrollToPosition(index + 1);
                    listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    if (mediaPlayer != null) {
                        mediaPlayer.isPlaying();

                    }
                    navigating = true;
                    adapter = new TrackAdapter(PlayBayanActivity.this,
                            bayans, currentIndex, title);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    // Restores the first visible row and its offset so that replacing the adapter
                    // does not scroll the list back to the top.
                    listView.setSelectionFromTop(index, top);
                    if (navigating) {
                        try {

                            currentIndex = currentIndex + 1;

                            if (currentIndex < bayans.size()) {

                            } else {
                                currentIndex = 0;

                            }
                            // The full link, used for streaming when no stored copy exists.
                            String _AudioPath = bayans.get(currentIndex).audioLink
                                    + "";
                            String _AudioPath1 = (bayans.get(currentIndex).audioLink + "")
                                    .replaceAll("[htt://+/,]", "");
                            playTrack(_AudioPath, _AudioPath1);
                            titleText.setText(bayans.get(currentIndex).title);

                        } catch (Exception e) {
                        }

                    }

                }
            });
            // Steps back one track and wraps from the first to the last; for example, with 5
            // tracks index 0 becomes -1 and then 4. With an empty list the index becomes -1, get
            // throws, and the catch swallows it.
            previousButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = listView.getFirstVisiblePosition();
                    listView.smoothScrollToPosition(index + 1);
                    listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    if (mediaPlayer != null) {
                        mediaPlayer.isPlaying();

                    }
                    navigating = true;
                    adapter = new TrackAdapter(PlayBayanActivity.this,
                            bayans, currentIndex, title);

                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(index, top);
                    if (navigating) {
                        try {
                            currentIndex = currentIndex - 1;
                            if (currentIndex < 0) {
                                currentIndex = bayans.size() - 1;
                            }
                            if (currentIndex < bayans.size()) {

                            } else {
                                currentIndex = 0;

                            }

                            String _AudioPath = bayans.get(currentIndex).audioLink
                                    + "";
                            String _AudioPath1 = (bayans.get(currentIndex).audioLink + "")
                                    .replaceAll("[htt://+/,]", "");
                            playTrack(_AudioPath, _AudioPath1);
                            titleText.setText(bayans.get(currentIndex).title);

                        } catch (Exception e) {
                        }
                    }

                }
            });
            // Pauses playback while the phone rings or a call is in progress, and resumes it when
            // the call ends.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                            mediaPlayer.pause();
                            pausedForCall = true;


                        }
                        // Phone going ringing
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (mediaPlayer != null && pausedForCall) {

                            mediaPlayer.start();
                            pausedForCall = false;


                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        // Answering a ringing call finds the player already paused by the ringing
                        // branch, so pausedForCall stays true and the idle state still resumes
                        // playback.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                            mediaPlayer.pause();
                            pausedForCall = true;


                        }
                        // Call Received
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mTM != null) {
                mTM.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                mediaPlayer.pause();

            }

            if (mediaPlayer != null) {

                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // list item click
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The title label changes at once, before any playback starts or any
                    // permission is granted.
                    titleText.setText(bayans.get(position).title);

                    clickCount = clickCount + 1;
                    if (firstPlay == true) {
                        firstPlay = false;
                        clickCount = 0;
                    }
                    if (clickCount >= 5) {
                        clickCount = 0;
                    }

                    // The tapped row becomes current, so the adapter rebuilds in playTrack or
                    // playFile mark it.
                    currentIndex = position;

                    // The download route is taken only when the view passed for the tapped row
                    // carries the download id; any other tap streams or plays the track directly.
                    if (view.getId() == R.id.download) {

                        // Dexter asks for both storage permissions together. playFromList runs
                        // only when all are granted; the rationale callback just continues the
                        // request, and a denial leaves the tap with no effect.
                        Dexter.withActivity(PlayBayanActivity.this)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(
                                            MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            playFromList(position);
                                        }
                                        report.isAnyPermissionPermanentlyDenied();
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(
                                            List<PermissionRequest> permissions,
                                            PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    } else {
                        try {
                            // Same link and file-name derivation as the next button, applied to
                            // the tapped row.
                            String _AudioPath = bayans.get(position).audioLink
                                    + "";
                            String _AudioPath1 = (bayans.get(position).audioLink + "")
                                    .replaceAll("[htt://+/,]", "");
                            playTrack(_AudioPath, _AudioPath1);
                        } catch (Exception ex) {

                        }

                    }

                }
            });

        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error!");
            dialog.setMessage("Encountered Exception: " + e.toString());
            dialog.setNegativeButton("Cancel", null);
            dialog.show();
        }

    }

    /**
     * Plays the track at position: its stored copy through playTrack when that file exists in the
     * app folder, otherwise a download when external storage is mounted, and otherwise an
     * sd_card_not_found message. Exceptions are swallowed.
     */
    public void playFromList(final int position) {
        try {
            String folderName = getString(R.string.folder_name);
            String url = bayans.get(position).audioLink;
            String name = bayans.get(position).audioLink
                    .replaceAll("[htt://+/,]", "");
            final File downloadFile =
                    new File(Environment.getExternalStorageDirectory() + "/"
                            + folderName, name);
            if (downloadFile.exists()) {
                // playTrack strips the same characters from name again, and that leaves the name
                // unchanged because they are already gone.
                playTrack(url, name);
            } else {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    downloadAndPlay(name, url);
                } else {
                    b.d.b.a.a.o.AppHelper.showMessage(context, getString(R.string.sd_card_not_found));
                }
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Toggles the current player and swaps the button image to match its new state. When no player
     * exists, a tap only creates a new one and nothing plays.
     */
    public OnClickListener playPauseListener = new OnClickListener() {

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

        } // onClick(View v)

    };

    /**
     * Stores the value in the static field and returns it unchanged; StreamTask.onPostExecute uses
     * it after starting a stream.
     */
    public static double setCurrentPosition(double currentPosition) {
        PlayBayanActivity.currentPosition = currentPosition;
        return currentPosition;
    }

    public static Handler getHandler() {
        return handler;

    }

    /**
     * Every 100 ms copies the player position into the seek bar and the elapsed label, and it
     * reposts itself only while a player exists, so the loop stops once the player is set to null.
     * Any exception, such as a call on a released player, ends the loop silently.
     */
    public static Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);
                    currentTimeMs = mediaPlayer.getCurrentPosition();
                    // Formats as zero-padded minutes and remaining seconds; for example, 125000 ms
                    // gives 2 minutes and 125 - 120 = 5 seconds, shown as "02 : 05".
                    currentTimeText.setText(String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) currentTimeMs),
                            TimeUnit.MILLISECONDS.toSeconds((long) currentTimeMs)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes((long) currentTimeMs))));
                    handler.postDelayed(this, 100);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Plays a local file. It opens the file, takes its descriptor, replaces the shared player,
     * rebuilds the list, prepares synchronously on the calling thread, starts playback, sizes the
     * seek bar to the duration, starts the progress loop and shows the total time. A missing file
     * shows "File not found." and returns early; other exceptions are swallowed.
     */
    public void playFile(String file) {
        try {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                b.d.b.a.a.o.AppHelper.showMessage(context, "File not found.");
                return;
            }

            FileDescriptor fd = null;
            try {
                fd = is.getFD();
            } catch (IOException e) {

                e.printStackTrace();
            }
            // If getFD failed, fd stays null and nothing is played.
            if (fd != null) {
                try {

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
                    // The first visible row and the pixel offset of its top are saved so the
                    // rebuilt adapter can restore the same scroll position.
                    int index = listView.getFirstVisiblePosition();

                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    adapter = new TrackAdapter(PlayBayanActivity.this, bayans,
                            currentIndex, title);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(index, top);

                    // The descriptor is read during prepare, so the stream is closed only in the
                    // finally block after playback starts.
                    mediaPlayer.setDataSource(fd);
                    mediaPlayer.prepare();
                    prepared = true;
                    durationMs = mediaPlayer.getDuration();
                    mediaPlayer.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    seekBar.setMax((int) durationMs);
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) currentPosition);
                    handler.postDelayed(progressUpdater, 100);
                    // The total time is not zero-padded; for example, 125000 ms shows as "2:5".
                    String oldtime = String.format("%d:%d", TimeUnit.MILLISECONDS
                                    .toMinutes((long) durationMs),
                            TimeUnit.MILLISECONDS.toSeconds((long) durationMs)
                                    - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes((long) durationMs)));
                    totalTimeText.setText(oldtime + "");
                    // When a track ends, the next one plays with the same wrap as the next button,
                    // so the list loops; for example, with 5 tracks the end of index 4 plays index
                    // 0.
                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                currentIndex = currentIndex + 1;

                                if (currentIndex < bayans.size()) {

                                } else {
                                    currentIndex = 0;

                                }
                                String _AudioPath = bayans.get(currentIndex).audioLink
                                        + "";
                                String _AudioPath1 = (bayans.get(currentIndex).audioLink + "")
                                        .replaceAll("[htt://+/,]", "");
                                playTrack(_AudioPath, _AudioPath1);

                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed prepare leaves the new player unstarted and the UI unchanged.
                    prepared = false;
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Streams the link in aurl[0]. onPreExecute shows a non-cancelable Buffering dialog and swaps
     * in a fresh player, doInBackground sets the source and prepares it off the main thread, and
     * onPostExecute starts playback and updates the controls. outer exposes the enclosing activity
     * to code that holds the task.
     */
    public class StreamTask extends AsyncTask<String, Object, Boolean> {
        public final PlayBayanActivity outer = PlayBayanActivity.this;
        public ProgressDialog bufferingDialog = new ProgressDialog(PlayBayanActivity.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            bufferingDialog.setMessage("Buffering...");
            bufferingDialog.setCancelable(false);
            bufferingDialog.show();
            // The old player is released and the new one made here on the main thread, which
            // also uses the static player, so only preparing runs in the background.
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
        }

        @Override
        public Boolean doInBackground(String... aurl) {
            try {
                try {
                    // A failed setDataSource is only printed; prepare then runs on a player with
                    // no source, throws IllegalStateException and sets prepared to false.
                    mediaPlayer.setDataSource(aurl[0]);
                } catch (IOException ex) {
                    ex.printStackTrace();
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

            // The result reports whether preparing succeeded.
            return prepared;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog closes first so that it never stays up, even when starting playback
            // throws; later exceptions are swallowed.
            if (bufferingDialog.isShowing()) {
                bufferingDialog.cancel();
            }
            try {
                durationMs = mediaPlayer.getDuration();
                mediaPlayer.start();
                playPauseButton.setBackgroundResource(R.drawable.pause);
                seekBar.setMax((int) durationMs);
                // Goes through setCurrentPosition so the static field is set before the seek bar
                // reads it on the next line.
                setCurrentPosition(mediaPlayer.getCurrentPosition());
                seekBar.setProgress((int) currentPosition);
                PlayBayanActivity.getHandler().postDelayed(progressUpdater, 100);
                String oldtime = String.format("%d:%d", TimeUnit.MILLISECONDS
                                .toMinutes((long) durationMs),
                        TimeUnit.MILLISECONDS.toSeconds((long) durationMs)
                                - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS
                                        .toMinutes((long) durationMs)));
                totalTimeText.setText(oldtime + "");
                // Completion of a streamed track is handled by BayanCompletionListener, which
                // receives this task.
                mediaPlayer.setOnCompletionListener(new BayanCompletionListener(this));

            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks for a stored copy again and plays it directly. Otherwise, with a network, it shows a
     * non-cancelable horizontal progress dialog from 0 to 100 and runs DownloadTask with (name,
     * url), which it reads as params[0] and params[1]. Without a network it shows the no_internet
     * message.
     */
    public void downloadAndPlay(String name, String url) {
        String folderName = getString(R.string.folder_name);
        final File downloadFile =
                new File(Environment.getExternalStorageDirectory() + "/"
                        + folderName, name);
        if (downloadFile.exists()) {
            playFile(downloadFile.getAbsolutePath());
        } else {
            if (isNetworkConnected()) {
                DownloadTask downloadTask = new DownloadTask();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(getString(R.string.download_message));
                progressDialog.setMessage(getString(R.string.wait));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.
                        STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog.dismiss();
                            }
                        });
                progressDialog.show();
                downloadTask.execute(name, url);
            } else {
                b.d.b.a.a.o.AppHelper.showMessage(context, getString(R.string.no_internet));
            }
        }


    }

    /**
     * Downloads params[1] into the app folder on external storage under the name params[0], then
     * plays the file from onPostExecute.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Connects once to read the content length, then reads the bytes through a second stream
         * from openStream. The parent folder is created when needed, and data is copied in
         * 1024-byte chunks.
         */
        @Override
        public String doInBackground(String... params) {
            int count;
            String newName = params[0];
            String downloadurl = params[1];
            String fileBase = null;
            File downloadFile = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL u1 = new URL(downloadurl);
                URLConnection conn = u1.openConnection();
                conn.connect();
                int lenghtOfFile = conn.getContentLength();
                String folderName = getString(R.string.folder_name);
                downloadFile = new File(Environment
                        .getExternalStorageDirectory() + "/" + folderName, newName);
                if (!downloadFile.exists()) {

                    downloadFile.getParentFile().mkdirs();

                }

                input = new BufferedInputStream(u1.openStream());
                output = new FileOutputStream(downloadFile);
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the server gave the length....
                    if (lenghtOfFile > 0) {
                        // Progress is a percentage; for example, 512000 of 2048000 bytes gives 25.
                        // total is a long, so total * 100 does not overflow for large files. No
                        // progress is published when the server sends no length (-1).
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                fileBase = downloadFile.getAbsolutePath();
                downloadedPath = fileBase;
            } catch (Exception e) {
                e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.toString();
                }
                // A failed download leaves no partial file that would later play as the track.
                if (fileBase == null && downloadFile != null) {
                    downloadFile.delete();
                }
            }

            // This returns fileBase, which stays null when this download fails.
            return fileBase;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute(String result) {

            // The progress dialog closes either way. The file plays only when this download
            // succeeded; a failure shows a message.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                adapter.notifyDataSetChanged();
                playFile(result);
            } else {
                b.d.b.a.a.o.AppHelper.showMessage(context, "Download failed. Please try again.");
            }
        }

    }

    /**
     * Shared path for next, previous, plain row taps and completion. It resets currentIndex to 0
     * when it is past the end, rebuilds the adapter while keeping the scroll offset, and strips
     * fileName with the same character rule. It plays the stored copy if one exists, otherwise
     * streams mInputUrl when a network is up, otherwise shows a message. Exceptions are swallowed.
     */
    public void playTrack(String mInputUrl, String fileName) {
        try {
            // For example, index 10 in a list of 10 tracks becomes 0, so the adapter never marks a
            // row that does not exist.
            if (currentIndex >= bayans.size()) {
                currentIndex = 0;
            }
            int index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            adapter = new TrackAdapter(PlayBayanActivity.this, bayans,
                    currentIndex, title);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);

            String newName1 = fileName.replaceAll("[htt://+/,]", "");
            String folderName = getString(R.string.folder_name);
            final File checkDownloaded = new File(Environment
                    .getExternalStorageDirectory() + "/" + folderName, newName1);
            if (checkDownloaded.exists()) {
                playFile(checkDownloaded.getAbsolutePath());
            } else {
                if (isNetworkConnected()) {
                    new StreamTask().execute(mInputUrl);
                } else {
                    b.d.b.a.a.o.AppHelper.showMessage(this, "Please check your internet connection.");
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Releases the shared player before leaving, so audio stops and the next screen finds the
     * field null.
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
     * Handles only the share view: it opens this app's store page through a market: URI and falls
     * back to the web store page when no app can open that URI.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_share:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToShare = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToShare);

                } catch (ActivityNotFoundException e) {
                    final Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                    linkIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
                    startActivity(linkIntent);

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared static player, so no audio continues after this screen is gone,
        // and stops listening for calls.
        super.onDestroy();
        if (mTM != null) {
            mTM.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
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
     * For request code 99, write permission is requested again with the same code while it is
     * still denied; once granted, the current track goes through playFromList.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            99);
                } else {
                    playFromList(currentIndex);
                }
            }
        }
    }

    /**
     * Builds an interstitial ad with the application context only when interstitialAdUnitId is
     * non-null and non-empty, and shows it as soon as it finishes loading.
     */
    public void loadAd() {
        InterstitialAd ad = new InterstitialAd
                (getApplicationContext());
        if (interstitialAdUnitId != null &&
                !interstitialAdUnitId.isEmpty()) {
            ad.setAdUnitId(interstitialAdUnitId);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            ad.loadAd(adRequest);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (ad.isLoaded()) {
                        ad.show();
                    }
                }
            });
        }
    }

}
