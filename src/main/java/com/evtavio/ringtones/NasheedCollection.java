/*
 * Shows one category of audio tracks in a list and plays them, from a file saved on external
 * storage when one exists and by streaming the link otherwise, with an optional download that
 * shows a progress dialog before playing. The track list comes from a cached JSON response and is
 * refreshed from the network, keeping only the "Best Islamic Nasheed" category. One static
 * MediaPlayer is shared by the click handlers, the progress runnable and the two AsyncTasks, and
 * each path releases it before creating a new one. A phone-state listener pauses playback during
 * calls, and ad unit ids are read from a cached ad list before the ads load.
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

import app.adapter.NaatTrackAdapter;
import app.adapter.NasheedCompletionListener;
import app.callback.ResultCallback;
import app.model.applist.AppInfo;
import app.model.applist.AppList;
import app.model.naat.NaatItem;
import app.model.naat.NaatKhuwanList;
import app.model.naat.NaatTrack;
import app.network.NetworkManager;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import b.d.b.a.a.o.AppHelper;
import com.google.gson.Gson;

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

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

/**
 * Activity that owns the playback controls, the track list and the player life cycle; the layout
 * is inflated into the parent activity's content frame rather than set directly.
 */
public class NasheedCollection extends ParentActivity implements View.OnClickListener
{

	/**
	 * Static so that the static progressUpdater and the inner tasks can reach the controls without
	 * an activity reference; each onCreate overwrites them with the new activity's views.
	 */
	public static ImageButton playPauseButton;
	/**
	 * Set true once a prepare call returns and false when preparing fails; it stays null until the
	 * first prepare attempt.
	 */
	public static Boolean prepared;
	public ImageButton nextButton;
	public ImageButton previousButton;
	public static SeekBar seekBar;
	public static TextView totalTimeView;
	public static TextView currentTimeView;
	/**
	 * Playback position and track length in milliseconds, held as doubles and cast to int for the
	 * seek bar and to long for formatting.
	 */
	public static double currentPosition;
	public static double duration;
	public static double positionMs;
	public static Handler handler = new Handler();
	/**
	 * Runs on the main looper every 100 ms while a player exists, moving the seek bar and the
	 * elapsed-time label to the player's current position. It stops rescheduling itself once
	 * mediaPlayer is null (after onBackPressed or onDestroy), or when a call throws, because the
	 * catch skips the repost.
	 */
	public static Runnable progressUpdater = new Runnable() {
		public void run() {

			try {
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();

					seekBar.setProgress((int) currentPosition);
					positionMs = mediaPlayer.getCurrentPosition();
					// Minutes, then the seconds left over, both zero-padded: 125000 ms gives 2
					// minutes and 125 - 120 = 5 seconds, shown as "02 : 05".
					currentTimeView
							.setText(String.format(
									"%02d : %02d",
									MILLISECONDS.toMinutes((long) positionMs),
									MILLISECONDS.toSeconds((long) positionMs)
											- MINUTES.toSeconds(MILLISECONDS
													.toMinutes((long) positionMs))));
					handler.postDelayed(this, 100);

				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Stores the position in the static field and returns the same value, so PreparePlayerTask can
	 * update it through a call.
	 */
	public static double setCurrentPosition(double position) {
		currentPosition = position;
		return currentPosition;
	}

	public static Handler getHandler() {

		return handler;
	}

	/**
	 * Toggles between pause and start and swaps the button image to match. If no player exists
	 * yet, it only creates an idle one, and nothing starts on that tap.
	 */
	public View.OnClickListener playPauseListener = new View.OnClickListener() {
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
	 * Absolute path of the last completed download, written by DownloadTask on its worker thread.
	 */
	public String downloadedPath = "";
	public ArrayList<NaatTrack> naats;
	/**
	 * Index into naats of the track being played; it is passed to every NaatTrackAdapter built
	 * here, and the next, previous and completion handlers step from it.
	 */
	public int currentIndex = 115;
	public ListView listView;
	public TextView titleText;
	public ProgressDialog downloadDialog;
	public boolean autoAdvance = false;
	public NaatTrackAdapter adapter;
	public int selectedPosition = 0;
	public boolean firstRun = true;
	public int clickCount = 0;
	/**
	 * The single player shared by everything in this class; code that replaces it pauses, releases
	 * and nulls the old one first, so only one native player is held at a time.
	 */
	public static MediaPlayer mediaPlayer;
	public ProgressDialog loadingDialog;
	public String categoryName = "";
	public PhoneStateListener phoneStateListener;
	/**
	 * Records that a call paused playback, so returning to idle restarts only a track the call
	 * stopped and not one the user paused.
	 */
	public boolean pausedForCall = false;

	/**
	 * Builds the screen, loads the tracks of the category picked on the previous screen, wires the
	 * controls and the call listener, then replaces the list with the cached or freshly fetched
	 * "Best Islamic Nasheed" tracks. Any exception in the first block shows an error dialog and
	 * skips the rest of that block.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			ViewGroup contentFrameLayout = null;
			if (isTablet(this))
				contentFrameLayout = (ViewGroup) findViewById(R.id.content_frame);
			else
				contentFrameLayout = (ViewGroup) findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.activity_qirat,
					contentFrameLayout, true);

			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("Loading...");
			loadingDialog.setCancelable(true);

			toolbarTitle.setText("Listen Naat");

			Bundle bundle = getIntent().getExtras();

			naats = new ArrayList<NaatTrack>();

			if (bundle != null) {

				String pos = bundle.getString("pos");
				// The extra arrives as text; if it is missing, "" + null is the string "null",
				// parseInt throws, and the outer catch shows the error dialog.
				selectedPosition = Integer.parseInt("" + pos);
				// Copies the chosen category's tracks out of the static list held by
				// SelectNaatKhuwanActivity, so this list can later be replaced without touching
				// that one.
				naats.addAll(SelectNaatKhuwanActivity.naats
						.get(selectedPosition).naatData);
				categoryName = SelectNaatKhuwanActivity.naats
						.get(selectedPosition).name;
			}

			// The cached ad list is applied before the interstitial loads, so the ids from an
			// earlier run are used now; loadAds then refreshes the cache for later use.
			String response = getPreference("admob_response");
			handleAdResponse(response);
			loadInterstitialAd();
			loadAds();

			try {

				// A player left by an earlier instance of this activity is stopped and released
				// before a fresh idle one is made.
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
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Error!");
				builder.setMessage("Encountered Exception: " + e.toString());
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}

			listView = (ListView) findViewById(R.id.surahList);
			titleText = (TextView) findViewById(R.id.surahText);

			// The adapter receives the live naats list, so adding to that list and notifying the
			// adapter updates the rows.
			adapter = new NaatTrackAdapter(this, naats, currentIndex,
					categoryName);
			listView.setAdapter(adapter);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_launcher);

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
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Only drags by the user seek; the progress runnable's own setProgress calls
					// report fromUser false, so they do not feed back into seekTo.
					if (mediaPlayer != null && fromUser)
						mediaPlayer.seekTo(progress);

				}
			});
			playPauseButton.setOnClickListener(playPauseListener);
			totalTimeView = (TextView) findViewById(R.id.surahmediabartotaltime);
			currentTimeView = (TextView) findViewById(R.id.surahmediabarcurranttime);

			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			seekBar.setClickable(false);
			nextButton = (ImageButton) findViewById(R.id.surahmediabarnext);
			previousButton = (ImageButton) findViewById(R.id.surahmediabarprevious);

			// Moves to the next track, wrapping to the first after the last, and plays it; the
			// adapter is rebuilt first so the list is redrawn at the same scroll position.
			nextButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					int firstPosition = listView.getFirstVisiblePosition();
					listView.smoothScrollToPosition(firstPosition + 1);

					listView.getChildAt(0);

					int top = view == null ? 0 : view.getTop();

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					}

					autoAdvance = true;
					adapter = new NaatTrackAdapter(NasheedCollection.this,
							naats, currentIndex, categoryName);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(firstPosition, top);

					if (autoAdvance) {

						try {

							// Wrap example with 3 tracks: currentIndex 2 becomes 3, which is not
							// below 3, so currentIndex and index are both 0 and the first track
							// plays. From the starting value 115, a list shorter than 117 tracks
							// also starts at index 0.
							currentIndex++;
							// playing next one
							int index = 0;
							if (currentIndex < naats.size()) {
								index = currentIndex;
							} else {
								currentIndex = 0;
							}

							String audioLink = "" + naats.get(index).audioLink;
							String name = audioLink
									.replaceAll("[htt://+/,]", "");
							playNaat(audioLink, name);
							// playNaat has already drawn the list with currentIndex, so it is set
							// here only after the call.
							currentIndex = index;
							titleText.setText(naats.get(index).title);
						} catch (Exception e) {

						}
					}
				}
			});

			// Same flow as the next button, stepping back one track; an empty list makes
			// naats.get(-1) throw, and the catch drops it.
			previousButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					int firstPosition = listView.getFirstVisiblePosition();
					listView.smoothScrollToPosition(firstPosition + 1);

					listView.getChildAt(0);

					int top = view == null ? 0 : view.getTop();

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					}

					autoAdvance = true;

					adapter = new NaatTrackAdapter(NasheedCollection.this,
							naats, currentIndex, categoryName);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(firstPosition, top);

					if (autoAdvance) {

						try {

							// Wrap example with 3 tracks: currentIndex 0 becomes -1, which is
							// reset to 2, so the last track plays.
							currentIndex--;
							// Stepping back past the first track wraps to the last.
							if (currentIndex < 0) {
								currentIndex = naats.size() - 1;
							}
							int index = 0;
							if (currentIndex < naats.size()) {
								index = currentIndex;
							} else {
								currentIndex = 0;
							}

							String audioLink = "" + naats.get(index).audioLink;
							String name = audioLink
									.replaceAll("[htt://+/,]", "");
							playNaat(audioLink, name);
							currentIndex = index;
							titleText.setText(naats.get(index).title);
						} catch (Exception e) {

						}
					}
				}
			});
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// Playback is paused while the phone rings or a call is active. On return to
					// idle, a track that the call paused is started again.
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								pausedForCall = true;
							}
						}
					} else if (state == TelephonyManager.CALL_STATE_IDLE) {

						if (mediaPlayer != null) {

							if (pausedForCall) {
								mediaPlayer.start();
								pausedForCall = false;
							}
						}
					}

					else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								pausedForCall = true;
							}
						}

					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};

			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			if (mgr != null) {
				// Registered for call-state changes only; onDestroy unregisters it with
				// LISTEN_NONE.
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {

				mediaPlayer.pause();
			}

			// This is the player that stays in use after onCreate; the earlier ones were released
			// on the way here.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;

			}

			mediaPlayer = new MediaPlayer();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// A tap on a row plays that track, and a tap reported with the download view's id asks
			// for storage permission and then plays the saved file or downloads it.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					clickCount++;

					if (firstRun) {
						firstRun = false;
						clickCount = 0;
					}

					if (clickCount >= 5) {

						clickCount = 0;
					}

					// use the position to identify which one was clicked
					titleText.setText(naats.get(position).title);
					// Set before playing so that the adapter rebuilt in playNaat marks this row
					// and the next and previous buttons step from it.
					currentIndex = position;
					if (view.getId() != R.id.download) {
						try {

							String audioLink = "" + naats.get(position).audioLink;
							String name = audioLink
									.replaceAll("[htt://+/,]", "");

							playNaat(audioLink, name);
						} catch (Exception e) {
						}
					} else {

						// Read and write storage are both requested; playOrDownload runs only when
						// both are granted, and a denial does nothing further.
						Dexter.withActivity(NasheedCollection.this)
								.withPermissions(
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.withListener(new MultiplePermissionsListener() {
									@Override
									public void onPermissionsChecked(
											MultiplePermissionsReport report) {

										if (report.areAllPermissionsGranted()) {

											playOrDownload(position);
										}

										if (report
												.isAnyPermissionPermanentlyDenied()) {
										}
									}

									@Override
									public void onPermissionRationaleShouldBeShown(
											List<PermissionRequest> permissions,
											PermissionToken token) {
										// Continues the request without showing an explanation
										// first.
										token.continuePermissionRequest();
									}
								}).check();

					}
				}
			});
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error!");
			builder.setMessage("Encountered Exception: " + e.toString());
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}

		// When online, the cached list is shown at once and fetchNaatList then replaces it; when
		// there is no cache, a loading dialog stays up until the fetch answers.
		if (isNetworkConnected()) {

			// Concatenation turns a null preference into the text "null", which is why that string
			// is rejected along with the empty one.
			String response = "" + getPreference("naat_response");

			if (response != null && !response.isEmpty()
					&& !response.equals("null")) {

				Gson parser = new Gson();
				// The list is rebuilt from the cache alone, dropping the tracks copied from the
				// selected category above.
				naats = new ArrayList<NaatTrack>();
				SelectNaatKhuwanActivity.naats = new ArrayList<NaatItem>();
				NaatKhuwanList list = parser.fromJson(response,
						NaatKhuwanList.class);

				SelectNaatKhuwanActivity.naats.addAll(list.naatKhuwanList);

				if (SelectNaatKhuwanActivity.naats != null
						&& SelectNaatKhuwanActivity.naats.size() > 0) {

					for (int i = 0; i < SelectNaatKhuwanActivity.naats.size(); i++) {

						String category = SelectNaatKhuwanActivity.naats.get(i).name;

						// Only entries whose name is exactly "Best Islamic Nasheed" contribute
						// tracks; several such entries are all appended in order.
						if (category != null && !category.isEmpty()
								&& category.equals("Best Islamic Nasheed")) {
							naats.addAll(SelectNaatKhuwanActivity.naats.get(i).naatData);
						}
					}
				}

				// The adapter is replaced only when tracks were found, so an empty result leaves
				// the current rows in place.
				if (naats != null && naats.size() > 0) {

					adapter = new NaatTrackAdapter(NasheedCollection.this,
							naats, currentIndex, categoryName);
					listView.setAdapter(adapter);
				}
			} else {

				// Replaces the dialog made earlier in onCreate; fetchNaatList dismisses whichever
				// one is held in the field when it answers.
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setMessage("Loading...");
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			}

			fetchNaatList();
		} else {

			// Offline, the cached tracks are appended to the list already filled from the selected
			// category rather than replacing it.
			String response = "" + getPreference("naat_response");

			if (response != null && !response.isEmpty()
					&& !response.equals("null")) {

				Gson parser = new Gson();

				SelectNaatKhuwanActivity.naats = new ArrayList<NaatItem>();

				NaatKhuwanList list = parser.fromJson(response,
						NaatKhuwanList.class);

				SelectNaatKhuwanActivity.naats.addAll(list.naatKhuwanList);

				if (SelectNaatKhuwanActivity.naats != null
						&& SelectNaatKhuwanActivity.naats.size() > 0) {

					for (int i = 0; i < SelectNaatKhuwanActivity.naats.size(); i++) {

						String category = SelectNaatKhuwanActivity.naats.get(i).name;

						if (category != null && !category.isEmpty()
								&& category.equals("Best Islamic Nasheed")) {
							naats.addAll(SelectNaatKhuwanActivity.naats.get(i).naatData);
						}
					}
				}

				if (naats != null && naats.size() > 0) {

					adapter = new NaatTrackAdapter(NasheedCollection.this,
							naats, currentIndex, categoryName);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Plays a saved copy if one exists; otherwise downloads it when external storage is mounted,
	 * or reports a missing card. Exceptions are dropped.
	 */
	public void playOrDownload(int position) {

		try {

			String folderName = getString(R.string.folder_name);

			String url = naats.get(position).audioLink;
			// the local file name is the link with these characters stripped
			String name = naats.get(position).audioLink.replaceAll(
					"[htt://+/,]", "");

			// Files live in a folder named by the folder_name string at the root of external
			// storage.
			File root = new File(Environment.getExternalStorageDirectory()
					+ "/" + folderName);

			File outputFile = new File(root, name);

			if (outputFile.exists()) {

				playNaat(url, name);
			} else {

				boolean isSDPresent = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);

				if (isSDPresent) {
					downloadAndPlay(name, url);
				} else {

					AppHelper.showMessage(context,
							getString(R.string.sd_card_not_found));
				}

			}
		} catch (Exception e) {

			e.toString();
		}
	}

	/**
	 * Redraws the list for the current track, then plays the saved file if it exists, otherwise
	 * streams the link through PreparePlayerTask when the network is up. Exceptions are dropped.
	 */
	public void playNaat(String audioLink, String name) {

		try {

			// Keeps the adapter's index in range; 115 with 20 tracks becomes 0.
			if (currentIndex >= naats.size()) {

				currentIndex = 0;
			}

			// The first visible row and its pixel offset are read before the adapter is swapped
			// and restored after, so the list does not jump to the top.
			int firstPosition = listView.getFirstVisiblePosition();

			View currentView = listView.getChildAt(0);

			int top = currentView == null ? 0 : currentView.getTop();

			adapter = new NaatTrackAdapter(NasheedCollection.this, naats,
					currentIndex, categoryName);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			listView.setSelectionFromTop(firstPosition, top);

			String folderName = getString(R.string.folder_name);

			String url = audioLink;

			// Stripping is repeated here; a name already stripped comes out unchanged, because
			// none of the removed characters remain.
			name = name.replaceAll("[htt://+/,]", "");

			File root = new File(Environment.getExternalStorageDirectory()
					+ "/" + folderName);

			File outputFile = new File(root, name);

			if (outputFile.exists()) {

				playFromFile(outputFile.getAbsolutePath());
			} else {

				if (isNetworkConnected()) {

					// The task receives the link, and the player is created and prepared there,
					// off the main thread.
					new PreparePlayerTask().execute(new String[] { url });
				} else {

					AppHelper.showMessage(NasheedCollection.this,
							"Please check your internet connection.");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Plays a saved file directly; otherwise, when online, shows a 0 to 100 progress dialog and
	 * starts DownloadTask with the name and link in that order.
	 */
	public void downloadAndPlay(String name, String url) {

		String folderName = getString(R.string.folder_name);

		File root = new File(Environment.getExternalStorageDirectory() + "/"
				+ folderName);

		File outputFile = new File(root, name);

		if (outputFile.exists()) {

			playFromFile(outputFile.getAbsolutePath());
		} else {

			if (isNetworkConnected()) {

				DownloadTask downloadTask = new DownloadTask();
				downloadDialog = new ProgressDialog(context);
				downloadDialog.setTitle(getString(R.string.download_message));
				downloadDialog.setMessage(getString(R.string.wait));
				downloadDialog.setIndeterminate(false);
				downloadDialog.setMax(100);
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.setProgress(0);
				downloadDialog.setCancelable(false);
				// The button only closes the dialog; the task is not cancelled, and it still plays
				// the file when it finishes.
				downloadDialog.setButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadDialog.dismiss();
							}
						});
				downloadDialog.show();
				downloadTask.execute(new String[] { name, url });
			} else {

				AppHelper.showMessage(context, getString(R.string.no_internet));
			}
		}
	}

	/**
	 * Raw AsyncTask that saves one link to the app folder on a worker thread and returns the saved
	 * path, or "" on failure, to onPostExecute.
	 */
	public class DownloadTask extends AsyncTask {

		@Override
		public void onCancelled() {
			super.onCancelled();

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Object doInBackground(Object... params) {

			// execute was given a String[], which the Object varargs receive as the array itself,
			// so this cast holds.
			String name = ((String[]) params)[0];
			String url = ((String[]) params)[1];
			String path = "";
			File outputFile = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {
				URL input = new URL(url);
				URLConnection connection = input.openConnection();
				// This connection is used only for the content length; the bytes come from a
				// second connection opened by openStream below.
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar; it is -1
				// when the server sends no length
				int fileLength = connection.getContentLength();

				// download the file
				String folderName = getString(R.string.folder_name);
				outputFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/" + folderName, name);

				// Creates the app folder before the first download writes into it.
				if (!outputFile.exists()) {
					outputFile.getParentFile().mkdirs();
				}

				inputStream = new BufferedInputStream(
						input.openStream());

				outputStream = new FileOutputStream(outputFile);

				byte[] data = new byte[1024];
				long total = 0;
				int count;

				while ((count = inputStream.read(data)) != -1) {
					total += count;
					// publishing the progress, when the length is known....
					if (fileLength > 0) {
						// Example: 512000 of 1024000 bytes gives 512000 * 100 / 1024000 = 50;
						// total is a long, so the multiplication does not overflow for large
						// files.
						publishProgress((int) (total * 100 / fileLength));
					}
					outputStream.write(data, 0, count);
				}

				outputStream.flush();
				outputStream.close();
				inputStream.close();

				// Set only after the whole file is written and closed.
				path = "" + outputFile.getAbsolutePath();
				downloadedPath = path;

			} catch (Exception e) {

				e.toString();
			} finally {

				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
				}
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}

			// A failed download returns "" and leaves no partial file behind.
			if (path.equals("") && outputFile != null) {
				outputFile.delete();
			}
			return path;
		}

		@Override
		public void onPostExecute(Object result) {

			// The dialog may already be closed by its Cancel button.
			if (downloadDialog.isShowing()) {

				downloadDialog.dismiss();
			}

			// Plays only when this download succeeded. Otherwise the failure is shown.
			if (!result.equals("")) {

				adapter.notifyDataSetChanged();
				playFromFile((String) result);
			} else {

				AppHelper.showMessage(context, "Download failed. Please try again.");
			}
		}

		@Override
		public void onProgressUpdate(Object... progress) {

			super.onProgressUpdate(progress);
			// update progress bar.....
			downloadDialog.setProgress(((Integer) progress[0]));

		}
	}

	/**
	 * Opens the file, replaces the player with a new one fed from the file descriptor, prepares it
	 * synchronously on the calling thread, starts it, updates the controls and sets up
	 * auto-advance to the next track.
	 */
	public void playFromFile(String path) {

		try {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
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

			// A file that could not be opened was reported above; without a descriptor nothing
			// is played.
			if (fd != null) {

				try {
					// A playing player is paused and reset before release so playback stops at
					// once.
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

					int firstPosition = listView.getFirstVisiblePosition();

					View currentView = listView.getChildAt(0);

					int top = currentView == null ? 0 : currentView.getTop();

					adapter = new NaatTrackAdapter(NasheedCollection.this,
							naats, currentIndex, categoryName);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(firstPosition, top);

					// prepare on a local file descriptor blocks the caller until the file is
					// parsed, which here is the main thread.
					mediaPlayer.setDataSource(fd);
					mediaPlayer.prepare();
					prepared = true;
					duration = mediaPlayer.getDuration();
					mediaPlayer.start();
					playPauseButton.setBackgroundResource(R.drawable.pause);
					// The seek bar works in milliseconds, matching seekTo in the seek listener.
					seekBar.setMax((int) duration);
					currentPosition = mediaPlayer.getCurrentPosition();
					seekBar.setProgress((int) currentPosition);
					// Starts the progress loop; each later play posts the runnable again.
					handler.postDelayed(progressUpdater, 100);
					// Unpadded minutes and seconds, so 125000 ms appears as "2:5".
					String total = String
							.format("%d:%d",
									MILLISECONDS.toMinutes((long) duration),
									MILLISECONDS.toSeconds((long) duration)
											- MINUTES
													.toSeconds(MILLISECONDS
															.toMinutes((long) duration)));

					totalTimeView.setText("" + total);

					// On completion, the next index is chosen with the same wrap as the next
					// button and passed to playNaat, which plays a saved copy or streams the link.
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								public void onCompletion(MediaPlayer mp) {
									try {

										currentIndex++;

										// playing next one
										int index = 0;
										if (currentIndex < naats.size()) {
											index = currentIndex;
										} else {
											currentIndex = 0;
										}

										String audioLink = ""
												+ naats.get(index).audioLink;
										String name = audioLink.replaceAll(
												"[htt://+/,]", "");
										playNaat(audioLink, name);

									} catch (Exception e) {

									}
								}
							});

				} catch (IOException e) {

					// A prepare failure leaves the new player unstarted; the button and labels
					// keep their old state.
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
	 * Releases the player before leaving, which also stops the progress loop on its next tick.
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
	 * Nothing is stopped here, so playback continues while the activity is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Handles the share view, which opens this app's store listing.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.imageview_share:

			// A store app handles the market scheme; without one, the catch opens the web listing
			// instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intentshare = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intentshare);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName() + "&hl=en"));
				startActivity(intent);
			}
			break;

		default:

			break;
		}
	}

	/**
	 * The payload arriving in onResponse is the JSON list. Once it parses, it is cached under
	 * "naat_response" and filtered to one category.
	 */
	public void fetchNaatList() {

		// The same callback handles both outcomes; either way the loading dialog is closed before
		// anything else.
		AppHelper.fetchNaats(NasheedCollection.this,
				new ResultCallback() {

					@Override
					public void onResponse(String json) {

						if (loadingDialog != null && loadingDialog.isShowing()) {

							loadingDialog.dismiss();
						}

						Gson parser = new Gson();
						// Text that is not a naat list leaves the list and the cache as they were.
						try {
							// Unparseable or empty JSON throws here, including the null-pointer
							// case when the list inside is absent, and the return skips the rest.
							NaatKhuwanList list = parser.fromJson(json,
									NaatKhuwanList.class);
							SelectNaatKhuwanActivity.naats = new ArrayList<NaatItem>(list.naatKhuwanList);
							// The cache is written only after the text parsed, so a bad reply
							// never replaces a good cache.
							savePreference("naat_response", json);
						} catch (Exception ex) {
							return;
						}

						// Unlike the offline path in onCreate, this rebuilds the list from
						// scratch, so the category's tracks are not added twice.
						naats = new ArrayList<NaatTrack>();

						if (SelectNaatKhuwanActivity.naats != null
								&& SelectNaatKhuwanActivity.naats
										.size() > 0) {

							for (int i = 0; i < SelectNaatKhuwanActivity.naats.size(); i++) {

								String category = SelectNaatKhuwanActivity.naats.get(i).name;

								if (category != null
										&& !category.isEmpty()
										&& category.equals("Best Islamic Nasheed")) {
									naats.addAll(SelectNaatKhuwanActivity.naats.get(i).naatData);
								}
							}
						}

						// An empty result keeps the current adapter and rows.
						if (naats != null && naats.size() > 0) {

							adapter = new NaatTrackAdapter(
									NasheedCollection.this, naats,
									currentIndex, categoryName);
							listView.setAdapter(adapter);
						}
					}

					// On failure the cached list shown by onCreate stays in place; only a message
					// is added.
					@Override
					public void onError(VolleyError error) {
						String msg = error.toString();

						if (loadingDialog != null && loadingDialog.isShowing()) {

							loadingDialog.dismiss();
						}
						AppHelper.showMessage(context, getString(R.string.no_internet));
					}
				});
	}

	/**
	 * Stops listening for calls first, so the listener cannot touch a player after it is released.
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

	/**
	 * Streams a URL. The player is replaced on the UI thread, prepared on the worker thread, and
	 * started on the UI thread afterwards.
	 */
	public class PreparePlayerTask extends AsyncTask {
		/**
		 * Keeps a reference to the enclosing activity alongside the task.
		 */
		public final NasheedCollection outer = NasheedCollection.this;

		/**
		 * Made when the task object is created, which is on the main thread in playNaat.
		 */
		public ProgressDialog dialog = new ProgressDialog(NasheedCollection.this);

		// can use UI thread here
		public void onPreExecute() {

			// Runs on the main thread before doInBackground, so the old player is released and the
			// new one exists before the worker uses it.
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

			// Not cancellable, so the screen stays blocked until buffering ends.
			dialog.setMessage("Buffering...");
			dialog.setCancelable(false);
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)

		public Boolean doInBackground(final Object... args) {

			try {

				String url = ((String[]) args)[0];

				try {

					// If this throws, the player stays idle and prepare below throws
					// IllegalStateException, which leaves prepared false.
					mediaPlayer.setDataSource(url);
				} catch (IOException e) {

					e.printStackTrace();
				}

				mediaPlayer.prepare();
				// prepare on a network source blocks this worker thread until enough data is
				// buffered.
				NasheedCollection.prepared = true;

			} catch (IllegalArgumentException e) {
				NasheedCollection.prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				NasheedCollection.prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				NasheedCollection.prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				NasheedCollection.prepared = false;
				e.printStackTrace();
			}

			// Returns the shared static field, which keeps its earlier value if an exception not
			// listed above escapes.
			return prepared;
		}

		/**
		 * Starts playback on the main thread and sets up the controls as playFromFile does; the
		 * result flag is not consulted, and failures from these calls are swallowed.
		 */
		public void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);

			if (dialog.isShowing()) {

				dialog.cancel();
			}

			try {
				NasheedCollection.duration = mediaPlayer.getDuration();
				mediaPlayer.start();
				playPauseButton.setBackgroundResource(R.drawable.pause);
				seekBar.setMax((int) NasheedCollection.duration);
				NasheedCollection
						.setCurrentPosition(mediaPlayer.getCurrentPosition());
				seekBar.setProgress((int) NasheedCollection.currentPosition);

				NasheedCollection.getHandler().postDelayed(
						NasheedCollection.progressUpdater, 100);
				// Same unpadded format as in playFromFile: 125000 ms gives "2:5".
				String total = String
						.format("%d:%d",
								MILLISECONDS
										.toMinutes((long) NasheedCollection.duration),
								MILLISECONDS
										.toSeconds((long) NasheedCollection.duration)
										- MINUTES
												.toSeconds(MILLISECONDS
														.toMinutes((long) NasheedCollection.duration)));

				totalTimeView.setText("" + total);

				// The completion listener is given this task rather than the activity.
				mediaPlayer
						.setOnCompletionListener(new NasheedCompletionListener(
								PreparePlayerTask.this));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * For request code 99, asks again while write access is still missing, and once granted, plays
	 * or downloads the track at currentIndex. Other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 99: {

			int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				android.support.v4.app.ActivityCompat
						.requestPermissions((Activity) context,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								99);
				return;
			}
			playOrDownload(currentIndex);

			break;
		}
		}
	}

	/**
	 * Loads an interstitial only when an ad unit id is known and shows it as soon as it loads.
	 */
	public void loadInterstitialAd() {

		final InterstitialAd mInterstitialAd = new InterstitialAd(
				getApplicationContext());
		// The id comes from handleAdResponse; before any ad list is applied, no interstitial is
		// requested.
		if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {

			mInterstitialAd.setAdUnitId(interstitialAdUnitId);
			AdRequest adRequest = new AdRequest.Builder().build();

			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {

					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();

					}
				}
			});
		}

	}

	/**
	 * Takes the banner and interstitial ids from the first entry whose package name equals this
	 * app's; no match or unparseable JSON leaves the ids unchanged.
	 */
	public void handleAdResponse(String response) {

		try {

			if (response != null && !response.isEmpty()) {

				Gson parser = new Gson();
				AppList adList = parser.fromJson(response, AppList.class);
				ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
				apps.addAll(adList.appList);

				if (apps.size() > 0) {

					for (int i = 0; i < apps.size(); i++) {
						String packageName = apps.get(i).packageName;
						// Prefixing with "" keeps the comparison from failing on null.
						String mPackageName = "" + getPackageName();

						if (packageName != null && !packageName.isEmpty()
								&& mPackageName != null
								&& !mPackageName.isEmpty()
								&& packageName.equals(mPackageName)) {
							bannerAdUnitId = apps.get(i).bannerAdId;
							interstitialAdUnitId = apps.get(i).fullScreenAdId;
							// The first match wins; later entries for the same package are
							// ignored.
							return;
						}
					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches the ad list and caches it; the new ids take effect through handleAdResponse, but the
	 * interstitial already requested in onCreate is not reloaded.
	 */
	public void loadAds() {

		ResultCallback callback = new ResultCallback() {

			@Override
			public void onError(VolleyError error) {
				String msg = error.toString();
			}

			@Override
			public void onResponse(String json) {

				try {

					// Saved before parsing, so even an unusable reply replaces the cached ad list.
					savePreference("admob_response", json);
					handleAdResponse(json);
				} catch (Exception e) {

				}
			}
		};

		NetworkManager.getInstance()
				.fetchJson(
						this,
						"http://ad-config.example//api/get_adds",
						callback);
	}
}
