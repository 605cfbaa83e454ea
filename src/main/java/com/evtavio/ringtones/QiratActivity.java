/*
 * Plays a reciter's list of surah audio tracks, from a saved copy in the external-storage album
 * folder when one exists and otherwise by streaming or downloading it from the reciter's server.
 * onCreate builds three index-aligned lists for the reciter chosen by the "pos" extra: track URLs,
 * names from the qurandata XML, and names from AppHelper.readSuraNames. It then wires the list,
 * seek bar, play/pause, next, previous and call-state listeners. Every play request ends in
 * playTrack, which uses playFile for a saved file or BufferingTask for a stream, or in
 * downloadAndPlay, whose DownloadTask saves the file and then calls playFile. One static
 * MediaPlayer is shared by all of these paths, and progressUpdater polls it every 100 ms while
 * currentIndex is the cursor they move through the lists, wrapping at both ends.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import app.adapter.QiratCompletionListener;
import app.adapter.QuranAdapter;
import b.d.b.a.a.o.AppHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

/**
 * Most state is public, and the player, handler, seek bar and time labels are static, so the
 * static progressUpdater can reach them without an instance of the activity.
 */
public class QiratActivity extends ParentActivity  implements View.OnClickListener {
    /**
     * Its background is switched between the play and pause drawables by playFile, BufferingTask
     * and playPauseListener.
     */
    public static ImageButton playPauseButton;
    /**
     * Set by DownloadTask to the absolute path of the last fully saved file; it stays empty until
     * a download succeeds.
     */
    public  String downloadedPath = "";
    public ImageButton nextButton, previousButton;
    /**
     * The next and previous buttons set this to true just before they test it, so their
     * track-change block always runs.
     */
    public boolean advancing=false;
    /**
     * True after a successful prepare in playFile or BufferingTask and false after a failed one
     * there; null until the first attempt.
     */
    public static Boolean prepared;
    /**
     * Position in surahList of the current track. playTrack resets it to 0 when it is at or past
     * the list size, and the adapter is rebuilt with it each time the track changes.
     */
    public int currentIndex=115;
    /**
     * The single shared player. Code that replaces it pauses and releases the old one and sets the
     * field to null first, and progressUpdater stops reposting itself when it finds null.
     */
    public static MediaPlayer mediaPlayer;
    public  String title="";
    /**
     * Runs progressUpdater; getHandler returns this same instance to BufferingTask.
     */
    public static Handler handler = new Handler();
    /**
     * Copies the player's position into the seek bar and the current-time label, then reposts
     * itself after 100 ms. Each start in playFile or BufferingTask posts it again. Any exception
     * thrown before the repost ends that loop silently.
     */
    public static Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) playbackPosition);
                    currentPositionMs = mediaPlayer.getCurrentPosition();

                    // Shows minutes and leftover seconds, zero-padded: 125000 ms gives 2 minutes
                    // and 125 - 120 = 5 seconds, shown as "02 : 05".
                    currentTimeText.setText(String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) currentPositionMs),
                            TimeUnit.MILLISECONDS.toSeconds((long) currentPositionMs) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPositionMs))));

                    handler.postDelayed(this, 100); //looop the run() method every 0.1 seconds
                }
            }catch (Exception e){}

        }
    };
    public static TextView totalTimeText, currentTimeText;
    /**
     * Milliseconds held as doubles and cast to int for the seek bar, whose max is the duration.
     */
    public static double playbackPosition, duration;
    public ProgressDialog progressDialog;
    public int reciterIndex=0;
    /**
     * Track URLs in list order, copied from the reciter entry; its positions are the indexes used
     * for both name lists.
     */
    public ArrayList<String>surahList;
    public ArrayList<String>surahNamesList =  new ArrayList<String>();
    public ArrayList<String>surahArabicNamesList =  new ArrayList<String>();
    public boolean firstClick = true;
    public int clickCount = 0;
    /**
     * Last position read by progressUpdater, used only for the current-time label.
     */
    public static double currentPositionMs;
    public static SeekBar seekBar;
    public ListView surahListView;
    public QuranAdapter surahAdapter;
    public  TextView surahText;
    /**
     * Set only when a call paused a playing track, so CALL_STATE_IDLE resumes only what a call
     * stopped and not a track the user paused.
     */
    public boolean pausedForCall = false;
    public TelephonyManager mgr;
    public PhoneStateListener phoneStateListener;

    /**
     * Stores the position in the static field and returns the same value; BufferingTask uses it
     * right after starting playback.
     */
    public static double setPlaybackPosition(double position)
    {
        playbackPosition = position;
        return position;
    }
    public static Handler getHandler()
    {
        return handler;
    }

    /**
     * Builds an interstitial ad and shows it as soon as it reports loaded. Nothing is requested
     * when ParentActivity.interstitialAdUnitId is null or empty.
     */
    public void initAds()
    {
        final InterstitialAd admobUtils = new InterstitialAd(getApplicationContext());
        String adUnitId = ParentActivity.interstitialAdUnitId;
        if( adUnitId != null  &&  !adUnitId.isEmpty()){
            admobUtils.setAdUnitId(ParentActivity.interstitialAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            admobUtils.loadAd(adRequest);
            admobUtils.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    if (admobUtils.isLoaded()) {
                        admobUtils.show();
                    }

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs inside one try. A failure anywhere in setup, such as a missing or
        // non-numeric "pos" extra, an index out of range or a null view, skips the remaining
        // wiring and shows an error dialog with the exception text.
        try {

        ViewGroup contentFrameLayout = null;
        if (isTablet(QiratActivity.this))
            contentFrameLayout = (ViewGroup) findViewById(R.id.content_frame);
        else
            contentFrameLayout = (ViewGroup) findViewById(R.id.content_frame);
        // Inflates this screen's layout into the content frame from ParentActivity's layout and
        // attaches it there directly.
        getLayoutInflater().inflate(R.layout.activity_qirat,contentFrameLayout,true);
        // Without extras no reciter data is loaded, the name lists stay empty and surahList stays
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "pos" is parsed as an index into SelectRecitersListActivity.filteredReciters.
            // Integer.parseInt throws on null or non-numeric text, which lands in the outer catch.
            String value = extras.getString("pos");
            reciterIndex = Integer.parseInt(value);
            // Prefixing "" turns a missing title into the text "null" rather than a null
            // reference.
            title = "" + extras.getString("title");
            String reciterName= SelectRecitersListActivity.filteredReciters.get(reciterIndex).name;
            // The reciter's suras string is split on commas and any surrounding whitespace, so "1,
            // 2 ,114" yields "1", "2" and "114". Arrays.asList gives a fixed-size list that still
            // allows set, and the loop below relies on that to replace each number with its URL.
            List<String> items= Arrays.asList(SelectRecitersListActivity.filteredReciters.get(reciterIndex).suras.split("\\s*,\\s*"));

            // quranDataList and surahList1 are both indexed by surah number minus one.
            ArrayList<String>quranDataList = AppHelper.readSuraNames(getResources().getXml(R.xml.qurandata));
            XmlPullParser parser = getResources().getXml(R.xml.qurandata);
            ArrayList<String>surahList1 = new ArrayList<String>();
            try{
                // Walks the qurandata XML and collects the second attribute (index 1) of every
                // "sura" start tag, in document order.
                while(parser.getEventType()!=XmlPullParser.END_DOCUMENT)
                {
                    if(parser.getEventType()==XmlPullParser.START_TAG)
                    {
                        String name =  parser.getName();
                        if(name.equals("sura"))
                            surahList1.add(parser.getAttributeValue(1).toString());

                    }
                    parser.next();

                }
            } catch(Exception E)
            {
                // On any parse error the list becomes null, so the first get in the loop below
                // throws and setup ends in the outer catch's error dialog.
                surahList1 = null;
            }


                for (int i = 0; i < items.size(); i++) {

                    int num = Integer.parseInt(items.get(i));
                    // Surah numbers start at 1 and the lists start at 0, so surah 1 reads index 0.
                    int index = num - 1;
                    String surahName1 = surahList1.get(index);
                    surahNamesList.add("" + surahName1);

                    String arabicName = quranDataList.get(index);
                    surahArabicNamesList.add("" + arabicName);
                    String surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).server + "/00" + items.get(i) + ".mp3";
                    // Pads the number to three digits in the file name: "7" gives "/007.mp3", "42"
                    // gives "/042.mp3" and "114" gives "/114.mp3". The item text is used as it
                    // stands, so this assumes it has no leading zeros of its own.
                    if (num < 10)
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).server + "/00" + items.get(i) + ".mp3";
                    else if (num < 100)
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).server + "/0" + items.get(i) + ".mp3";
                    else
                        surahUrl = SelectRecitersListActivity.filteredReciters.get(reciterIndex).server + "/" + items.get(i) + ".mp3";

                    // Replaces the number in place with its full URL, so after the loop items
                    // holds URLs in the same order as the two name lists.
                    items.set(i, surahUrl);


                }
            // The URL list is stored back on the shared reciter entry and copied into surahList.
            // surahList, surahNamesList and surahArabicNamesList are index-aligned, one entry per
            // listed surah.
            SelectRecitersListActivity.filteredReciters.get(reciterIndex).suraNames = items;
            this.surahList = new ArrayList<String>();
            this.surahList.addAll(SelectRecitersListActivity.filteredReciters.get(reciterIndex).suraNames);
           toolbarTitle.setText(""+title);
        }
        try {
            initAds();
            // The player is static and may still hold one from an earlier screen. Pausing and
            // releasing it before creating a new one leaves a single live player.
            if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
            if(this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }  catch(Exception e) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Error!");
            builder1.setMessage("Encountered Exception: " + e.toString());
            builder1.setNegativeButton("Cancel", null);
            builder1.show();
        }

         surahListView = findViewById(R.id.surahList);
         surahText=findViewById(R.id.surahText);
         // The adapter receives the three parallel lists and currentIndex, and it is rebuilt with
         // the current index wherever the playing track changes.
         surahAdapter = new QuranAdapter(this, this.surahList,surahNamesList,surahArabicNamesList,currentIndex);
        this.surahListView.setAdapter(surahAdapter);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_launcher);
        // Starts with the play drawable because nothing is playing yet.
        playPauseButton = (ImageButton) findViewById(R.id.surahmediabarplaypause);
        playPauseButton.setBackgroundResource(R.drawable.play);

        seekBar = (SeekBar) findViewById(R.id.mSeekbar1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only on changes made by the user. Progress set by progressUpdater arrives
                // with fromUser false, so it never feeds back into seekTo.
                if (mediaPlayer != null && fromUser)  {
                    mediaPlayer.seekTo(progress);
                }
            }
            // When User started Dragging the SeekBar.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // When User stopped Dragging/Touching the SeekBar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        playPauseButton.setOnClickListener(playPauseListener);
        totalTimeText = (TextView) findViewById(R.id.surahmediabartotaltime);
        currentTimeText = (TextView) findViewById(R.id.surahmediabarcurranttime);
        // Replaces the player created in the try block above with another fresh one set to the
        // music stream.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        seekBar.setClickable(false);
        nextButton = (ImageButton) findViewById(R.id.surahmediabarnext);
        previousButton = (ImageButton) findViewById(R.id.surahmediabarprevious);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Remembers the first visible row and its pixel offset so that setSelectionFromTop
                // can put the list back in the same place after setAdapter replaces the adapter.
                int index = surahListView.getFirstVisiblePosition();
                surahListView.smoothScrollToPosition(index+1);
                View firstChild = surahListView.getChildAt(0);
                int top = (firstChild == null) ? 0 : firstChild.getTop();
                if (mediaPlayer != null)
                    mediaPlayer.isPlaying();
                // advancing is set true just before it is tested, so the block below runs on every
                // press.
                advancing = true;
               surahAdapter = new QuranAdapter(QiratActivity.this, surahList,surahNamesList,surahArabicNamesList,currentIndex);
                surahAdapter.notifyDataSetChanged();
                surahListView.setAdapter(surahAdapter);
                surahListView.setSelectionFromTop(index, top);



                if (advancing)
                {
                    try
                    {
                        // Steps forward and wraps. With 5 tracks and currentIndex 4, it becomes 5,
                        // which is not below the size, so currentIndex and nextIndex are both 0
                        // and the first track plays.
                        currentIndex++;
                        int nextIndex=0;
                        if (currentIndex < surahList.size())
                        {
                            nextIndex = currentIndex;
                        }
                        else
                        {
                            currentIndex = 0;
                        }
                        String surahUrl = ""+surahList.get(nextIndex);
                        // The character class strips every h, t, colon, slash, plus and comma from
                        // the URL; playTrack strips the same set plus dots again before it builds
                        // the local path.
                        String fileName=(""+surahList.get(nextIndex)).replaceAll("[htt://+/,]", "");
                        playTrack(surahUrl, fileName);
                        currentIndex = nextIndex;
                        // Shows the surahNamesList entry for the new track, while an item click
                        // shows the surahArabicNamesList entry instead.
                        surahText.setText(surahNamesList.get(nextIndex));
                    }

                    catch (Exception e){}
                }
            }
        });


        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int index = surahListView.getFirstVisiblePosition();
                surahListView.smoothScrollToPosition(index+1);
                View firstChild = surahListView.getChildAt(0);
                int top = (firstChild == null) ? 0 : firstChild.getTop();
                if (mediaPlayer != null)
                    mediaPlayer.isPlaying();
                advancing = true;
                surahAdapter = new QuranAdapter(QiratActivity.this, surahList,surahNamesList,surahArabicNamesList,currentIndex);
                surahAdapter.notifyDataSetChanged();
                surahListView.setAdapter(surahAdapter);
                surahListView.setSelectionFromTop(index, top);

                if (advancing)
                {
                    try
                    {
                        // Steps back and wraps. From 0 it goes to -1 and then to size - 1, which
                        // is 4 with 5 tracks. The next check matters only when currentIndex is
                        // still at or past the size after the decrement, and in that case index 0
                        // plays.
                        currentIndex--;
                        if (currentIndex < 0)
                        {
                            currentIndex = surahList.size() - 1;
                        }
                        int previousIndex=0;
                        if (currentIndex < surahList.size())
                        {
                            previousIndex = currentIndex;
                        }
                        else
                        {
                            currentIndex = 0;
                        }
                        String surahUrl = ""+surahList.get(previousIndex);
                        String fileName=(""+surahList.get(previousIndex)).replaceAll("[htt://+/,]", "");
                        playTrack(surahUrl, fileName);
                        currentIndex = previousIndex;
                        surahText.setText(surahNamesList.get(previousIndex));
                    }

                    catch (Exception e){}
                }
            }
        });

        // Pauses playback while a call rings or is active, and resumes it when the call ends.
        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The flag records that this pause came from a call, so only this pause is
                        // undone by the idle branch.
                        pausedForCall = true;
                    }

                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call
                    if (mediaPlayer!=null && pausedForCall) {
                        mediaPlayer.start();
                        pausedForCall = false;
                    }

                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    if (mediaPlayer!=null &&  mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedForCall = true;
                    }

                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registers for call-state changes; onDestroy unregisters the same listener with
        // LISTEN_NONE.
        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // This is the third release-and-recreate in this method, so the player the listeners find
        // at first is the one created here.
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
        if(this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.surahListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(final AdapterView<?> parent, View view,
                                    final int position, long id)
            {
                // Counts item clicks. The first click sets the count to 0, later clicks add 1, and
                // it returns to 0 on reaching 5, so it stays between 0 and 4.
                clickCount++;
                if (firstClick) {
                    firstClick = false;
                    clickCount = 0;
                }


                if(clickCount>=5)
                    clickCount=0;

                int index = surahListView.getFirstVisiblePosition();
                View v = surahListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                surahListView.setSelectionFromTop(index, top);

                // Shows the surahArabicNamesList entry for the row, which holds the quranDataList
                // value for that surah.
                surahText.setText(surahArabicNamesList.get(position));
                // currentIndex follows the clicked row, so the next, previous and completion steps
                // continue from it.
                currentIndex=position;
                // The view passed here is the clicked row. A row whose id is R.id.download asks
                // for storage permissions and then goes through playSurah, which plays a saved
                // copy or downloads one. Any other row goes straight to playTrack.
                switch (view.getId()) {
                    case R.id.download:


                        Dexter.withActivity(QiratActivity.this)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        // playSurah runs only when both storage permissions are
                                        // granted; a denial does nothing further here.
                                        if (report.areAllPermissionsGranted()) {
                                            playSurah(position);

                                        }

                                        // check for permanent denial of any permission
                                        report.isAnyPermissionPermanentlyDenied();
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Continuing the request lets the system permission dialog
                                        // appear again instead of stopping at the rationale.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                        break;

                    default:
                        try {
                            String surahUrl = ""+surahList.get(position);
                            // This class also strips dots, so a URL ending in "/001.mp3"
                            // contributes "001mp3" to the name, and playTrack's file lookup
                            // appends ".mp3" to it.
                            String fileName=(""+surahList.get(position)).replaceAll("[htt://+/,.]", "");
                            playTrack(surahUrl, fileName);

                        } catch (Exception e) {
                        }


                }


            }

        });
        this.surahListView.setSmoothScrollbarEnabled(true);

    }catch(Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error!");
            builder.setMessage("Encountered Exception: " + e.toString());
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }

    /****************************************************************************
     Implements Click listener to detect button clicks from GUI - Play/Pause button
     ****************************************************************************/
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
     * Plays a file from local storage. The path is opened as a stream and its descriptor is handed
     * to a new player, which is prepared synchronously, started and linked to the seek bar, the
     * time labels and progressUpdater. A missing file shows a message and returns before the old
     * player is touched.
     */
    public void playFile(String url) {
        try {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppHelper.showMessage(context, "File not found.");
                return;
            }
            FileDescriptor fd = null;
            try {
                fd = fis.getFD();
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (fd != null) {
                try {

                    // Pausing and resetting, then releasing and nulling, leave no earlier player
                    // running when the new one starts.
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

                    int index = surahListView.getFirstVisiblePosition();
                    View v = surahListView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    // Rebuilds the adapter with currentIndex before preparing and keeps the list
                    // at its current scroll position.
                    surahAdapter = new QuranAdapter(QiratActivity.this, surahList, surahNamesList, surahArabicNamesList, currentIndex);
                    surahAdapter.notifyDataSetChanged();
                    surahListView.setAdapter(surahAdapter);
                    surahListView.setSelectionFromTop(index, top);

                    mediaPlayer.setDataSource(fd);

                    // prepare blocks until the file is ready. For local files this runs on the
                    // calling thread, unlike the stream path in BufferingTask, which prepares on a
                    // worker thread.
                    mediaPlayer.prepare();
                    prepared = true;
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.start();

                    playPauseButton.setBackgroundResource(R.drawable.pause);
                    seekBar.setMax((int) duration);
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) playbackPosition);
                    // Starts the 100 ms polling loop that moves the seek bar.
                    handler.postDelayed(progressUpdater, 100); //looop the run() method every 0.1 seconds
                    // Total time uses "%d:%d" without padding, so 125000 ms prints "2:5", unlike
                    // the padded current time.
                    String time = String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) duration),
                            TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
                    totalTimeText.setText("" + time);
                    // When a track ends, playback moves to the next one and wraps. With 3 tracks
                    // and currentIndex 2, it becomes 3, so currentIndex and nextIndex are 0 and
                    // the first track starts through playTrack, which picks a saved file or a
                    // stream.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                currentIndex++;
                                int nextIndex = 0;
                                if (currentIndex < surahList.size()) {
                                    nextIndex = currentIndex;
                                }

                                /*
                                 * If last track finished, then play first track
                                 */
                                else {
                                    currentIndex = 0;
                                }
                                String surahUrl = ""+surahList.get(nextIndex);
                                String fileName=(""+surahList.get(nextIndex)).replaceAll("[htt://+/,.]", "");

                                playTrack(surahUrl,fileName);

                            } catch (Exception e) {
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed prepare leaves prepared false and nothing starts.
                    prepared = false;
                } finally {
                    // Runs after the prepare succeeded or failed; an IOException from close
                    // reaches the outer catch.
                    fis.close();
                }
            }
        }catch (Exception e){}
    }

    /**
     * Plays the track at a list position and prefers a saved copy. If the album folder holds the
     * stripped name plus ".mp3", it goes through playTrack. Otherwise it needs mounted external
     * storage to download and play the track. Exceptions are swallowed.
     */
    public void playSurah(int pos)
    {
        try {
            String ALBUM_NAME = getString(R.string.folder_name);
            String url=surahList.get(pos);
            String surahUrl = ""+surahList.get(pos);
            String fileName=(""+surahList.get(pos)).replaceAll("[htt://+/,.]", "");

            // The folder is getString(R.string.folder_name) directly under the external storage
            // root. A name that has already lost the stripped characters is unchanged by another
            // pass, so playTrack, downloadAndPlay and DownloadTask all build the same path from
            // it.
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + ALBUM_NAME, fileName + ".mp3");
            if (file.exists()) {
                playTrack(surahUrl,fileName);

            } else {
                // Downloading needs external storage mounted read-write; any other state only
                // shows the sd_card_not_found message.
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    AppHelper.showMessage(context, getString(R.string.sd_card_not_found));
                } else {
                    downloadAndPlay(fileName, url);

                }
            }
        }catch (Exception e)
        {
            e.toString();
        }

    }
    /**
     * Plays the saved file when it already exists. Otherwise, with a network connection, it shows
     * a horizontal 0 to 100 progress dialog and starts a DownloadTask with the name and URL in
     * that order, which DownloadTask reads as params[0] and params[1]. Without a connection it
     * only shows a message.
     */
    public void downloadAndPlay(String fileName,String url)
    {
            String ALBUM_NAME = getString(R.string.folder_name);
            File file = new File(Environment.getExternalStorageDirectory() + "/" + ALBUM_NAME, fileName + ".mp3");
            if (file.exists()) playFile(file.getAbsolutePath());
             else {
            if (isNetworkConnected()) {
                AsyncTask<String, Integer, String> downloadTask = new DownloadTask();
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(getString(R.string.download_message));
                progressDialog.setMessage(getString(R.string.wait));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                // Back presses and outside touches don't close the dialog; its Cancel button only
                // dismisses the dialog.
                progressDialog.setCancelable(false);
                progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progressDialog.dismiss();
                    }
                });
                progressDialog.show();
                downloadTask.execute(fileName, url);
            } else
                AppHelper.showMessage(context, getString(R.string.no_internet));
        }
    }
    /**
     * Shared play step used by next, previous, item clicks, completion and playSurah. It keeps
     * currentIndex in range, refreshes the list, then plays the saved file through playFile or,
     * when online, streams surahUrl through BufferingTask. Offline with no saved file, it shows a
     * message and leaves the current player as it is.
     */
    public void playTrack(String surahUrl, String fileName)
    {
        try {

            // An index at or past the end of the list starts over at 0.
            if (currentIndex >= surahList.size()) {
                currentIndex = 0;
            }


            int index = surahListView.getFirstVisiblePosition();
            View firstChild = surahListView.getChildAt(0);
            int top = (firstChild == null) ? 0 : firstChild.getTop();
            surahAdapter = new QuranAdapter(QiratActivity.this,surahList, surahNamesList,surahArabicNamesList,currentIndex);
            surahAdapter.notifyDataSetChanged();
            surahListView.setAdapter(surahAdapter);
            surahListView.setSelectionFromTop(index, top);

            // Stripping again lets callers pass either the raw URL or an already stripped name,
            // and both give the same local file name.
            String localName=fileName.replaceAll("[htt://+/,.]", "");
            String ALBUM_NAME = getString(R.string.folder_name);
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + ALBUM_NAME, localName + ".mp3");
            if (file.exists()) {

                playFile(file.getAbsolutePath());
            } else {

                if (isNetworkConnected()) {

                   // Streams are prepared off the UI thread by BufferingTask rather than here.
                   new BufferingTask().execute(surahUrl);

                } else
                    AppHelper.showMessage(this, "Please check your internet connection.");



            }

        }catch (Exception e)
        {

        }
    }


    @Override
    public void onBackPressed() {
        // Releasing and nulling the static player here also stops progressUpdater, which ends its
        // loop when it finds the player null.
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
        if(this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        super.onBackPressed();
    }
    @Override
    public void onClick(View view)
    {
        // Only the share image view is handled. It opens the app's store page through the market
        // scheme and falls back to the web store page when no app handles that scheme.
        switch (view.getId()) {
            case R.id.imageview_share:
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
            }
        }
        }

    /**
     * Streams a URL. onPreExecute shows a blocking "Buffering..." dialog and swaps in a fresh
     * player on the UI thread. doInBackground sets the URL as the data source and prepares it on a
     * worker thread. onPostExecute closes the dialog and starts playback with the same seek bar
     * and label setup as playFile.
     */
    public class BufferingTask extends AsyncTask<String,Void,Boolean> {
        /**
         * Public reference to the enclosing activity, reachable from anything that holds this
         * task, such as the completion listener set in onPostExecute.
         */
        public final QiratActivity outer = QiratActivity.this;
        ProgressDialog bufferDialog;
        public BufferingTask() {
            bufferDialog = new ProgressDialog(QiratActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bufferDialog.setMessage("Buffering...");
            bufferDialog.setCancelable(false);
            bufferDialog.show();

            // Same release-then-recreate order as playFile, so only one player ever exists. It
            // runs here on the UI thread, which also uses the shared player; only preparing runs
            // in the background.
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
        protected Boolean doInBackground(String... strings) {
            try {
                try {
                    // An IOException from setDataSource is only printed. prepare still runs, and
                    // any of the exceptions caught below sets prepared to false.
                    mediaPlayer.setDataSource(strings[0]);
                }
                catch (IOException e) { e.printStackTrace(); }



                mediaPlayer.prepare();
                // prepared is the static field shared with playFile; the returned value becomes
                // the parameter of onPostExecute.
                prepared = true;
            } catch (IllegalArgumentException e) {
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false; e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false; e.printStackTrace();
            } catch (IOException e) {
                prepared = false; e.printStackTrace();
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            super.onPostExecute(prepared);
            if (bufferDialog.isShowing()) {
                bufferDialog.cancel();
            }

            try
            {

                // onPostExecute runs on the UI thread, so it may update views; any exception in
                // these steps is swallowed.
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                playPauseButton.setBackgroundResource(R.drawable.pause);
                seekBar.setMax((int) duration);
                setPlaybackPosition(mediaPlayer.getCurrentPosition());
                seekBar.setProgress((int) playbackPosition);
                getHandler().postDelayed(progressUpdater, 100);

                String time = String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes((long) duration),
                        TimeUnit.MILLISECONDS.toSeconds((long) duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration)));
                totalTimeText.setText("" + time);
                // Completion handling for streamed tracks goes to QiratCompletionListener, which
                // is given this task.
                mediaPlayer.setOnCompletionListener(new QiratCompletionListener(this));

            }catch (Exception e)
            {}
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // Stops listening for calls and releases the shared player after this screen is
        // destroyed, as onBackPressed does.
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
        if(this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
    public void onPause() {
        super.onPause();
    }

    /**
     * For request code 99, asks for write access again while it is still missing, and once it is
     * granted plays the track at currentIndex through playSurah. Other codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 99:
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                else
                    playSurah(currentIndex);
        }
    }

    /**
     * Saves a URL to the album folder under fileName plus ".mp3", reports percent progress to the
     * progressDialog from downloadAndPlay and plays the file on success. It takes the file name
     * first and the URL second.
     */
    public class  DownloadTask extends AsyncTask<String, Integer, String> {

        public void onCancelled(){

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            File file = null;
            InputStream input = null;
            OutputStream output = null;
            String path = null;
            try
            {
                String fileName = params[0];
                String surahUrl = params[1];
                int count;
                // This first connection is used only to read the content length; the body is read
                // through a second connection from url.openStream.
                URL url = new URL(surahUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the length is unknown, which turns off the
                // progress updates below.
                int lenghtOfFile = conection.getContentLength();
                String ALBUM_NAME = getString(R.string.folder_name);

                file = new File(Environment.getExternalStorageDirectory()
                            + "/" + ALBUM_NAME, fileName + ".mp3");
                    // Creates the album folder when the file doesn't exist yet, so that
                    // FileOutputStream can create the file.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(file);

                // 1 KB buffer. Each pass writes exactly count bytes, so a short final read is not
                // padded.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1)
                {

                    total += count;
                    // Percent done for the dialog, whose max is 100. For example, 51200 of 102400
                    // bytes gives 50. Nothing is published when the server gave no length.
                    if (lenghtOfFile > 0)
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                // downloadedPath is assigned only after the whole body has been copied. A failure
                // returns null for this download, and its partial file is deleted.
                path = file.getAbsolutePath();
                downloadedPath = path;
            }
            catch (Exception e){e.toString();}
            finally
            {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.toString();
                }
                if (path == null && file != null) file.delete();
            }

            return path;
        }

        protected void onProgressUpdate(Integer... progress){

            super.onProgressUpdate(progress);
            // Runs on the UI thread with the percent from doInBackground and updates the
            // activity's progressDialog field, which downloadAndPlay set before starting this
            // task.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes either way. Plays only after this download succeeded, and shows a
            // message when it failed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(result != null) {
                surahAdapter.notifyDataSetChanged();
                playFile(result);
            } else
                AppHelper.showMessage(context, "Download failed. Please try again.");
        }
    }

}
