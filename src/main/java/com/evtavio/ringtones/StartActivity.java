/*
 * Sets up the app's home screen: it fills the shared static lists of naats, bayans and Quran
 * reciters from JSON cached in preferences, refreshes or fills those caches from the network when
 * connected, and fetches translation and read-Quran data only while no cached copy exists. Each
 * network reply is parsed with Gson and written back to preferences only after it parses into the
 * expected list. After the data setup it wires a banner ad, an auto-cycling image slider, and
 * tiles that open the listening, reading, lecture and translation screens or the store and share
 * intents. Pressing back opens an exit dialog instead of leaving at once.
 */
package com.evtavio.ringtones;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.SliderAdapter;
import app.callback.ResultCallback;
import app.model.bayan.BayanList;
import app.model.naat.NaatKhuwanList;
import app.model.quran.QuranResponse;
import app.model.reciter.ReciterList;
import app.network.NetworkManager;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import b.d.b.a.a.o.AppHelper;
import com.google.gson.Gson;
import com.smarteist.autoimageslider.SliderAnimations;

import com.google.android.gms.ads.AdView;
import com.smarteist.autoimageslider.SliderView;
import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class StartActivity extends ParentActivity1 {
	public ImageView  imageShare, imageRating;
	public TextView textQuranTranslation, textHeading, textRate;
	/**
	 * Home-screen tiles; onCreate gives each one a click handler that starts one screen or one
	 * intent.
	 */
	public RelativeLayout layoutQuranTranslation, layoutListenNaat, layoutListenQuran, layoutReadQuran, layoutShare, layoutRate, layoutLectures;
	public TextView textLectures, textListenQuran, textListenNaat, textReadQuran, textShare;

    /**
     * Kept as a field because the indicator click listener set up in onCreate reads it after
     * onCreate has returned.
     */
    public SliderView sliderView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The home layout is inflated into the existing content_frame container so the surrounding
		// layout stays in place; if that throws, the home layout becomes the whole content view
		// instead.
		try
		{
			ParentActivity1.isTablet(this);
			ViewGroup someViewGroup = (ViewGroup) this.findViewById(R.id.content_frame);
			getLayoutInflater().inflate(R.layout.activity_start,someViewGroup, true);
		}
		catch (Exception e)
		{
			setContentView(R.layout.activity_start);
		}
		// Must run after the layout is in place, since setupAds looks up the adMobView container.
		setupAds();

		if (isNetworkConnected()) {
			// Concatenating with "" turns a missing (null) preference into the text "null", so
			// that text counts as no cache. For example, on first launch getPreference returns
			// null, response becomes "null", and the block is skipped.
			String response = "" + getPreference("naat_response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {


				Gson parser = new Gson();
				// A fresh list is created before addAll, so running onCreate again replaces the
				// naats instead of appending duplicates.
				SelectNaatKhuwanActivity.naats = new ArrayList<>();
				NaatKhuwanList naatKhuwanList = parser.fromJson(response,
						NaatKhuwanList.class);
				SelectNaatKhuwanActivity.naats.addAll(naatKhuwanList.naatKhuwanList);
			}
			// Runs even when a cached copy was just loaded, so the cache is refreshed on each
			// online start; the reply later replaces the list built above.
			loadNaats();
		} else {
			// Offline, only the cache is used; with no cache, SelectNaatKhuwanActivity.naats keeps
			// whatever value it already had.
			String response = "" + getPreference("naat_response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {


				Gson parser = new Gson();
				SelectNaatKhuwanActivity.naats = new ArrayList<>();
				NaatKhuwanList naatKhuwanList = parser.fromJson(response,
						NaatKhuwanList.class);
				SelectNaatKhuwanActivity.naats.addAll(naatKhuwanList.naatKhuwanList);
			}
		}
		if (isNetworkConnected()) {
			String response = "" + getPreference("bayan_response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {


				Gson parser = new Gson();
				SelectBayansActivity.bayans = new ArrayList<>();
				BayanList bayanList = parser.fromJson(response,
						BayanList.class);
				SelectBayansActivity.bayans.addAll(bayanList.bayanList);
			}
			// Bayans follow the same rule as naats: loaded from cache first, then refreshed
			// whenever the device is online.
			loadBayans();
		} else {
			String response = "" + getPreference("bayan_response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {


				Gson parser = new Gson();
				SelectBayansActivity.bayans = new ArrayList<>();
				BayanList bayanList = parser.fromJson(response,
						BayanList.class);
				SelectBayansActivity.bayans.addAll(bayanList.bayanList);
			}

		}




		  sliderView = findViewById(R.id.slider);
		SliderAdapter adapter = new SliderAdapter(this);
		// The slider shows three pages.
		adapter.itemCount = 3;

		sliderView.setSliderAdapter(adapter);
		sliderView.setIndicatorAnimation(com.smarteist.autoimageslider.IndicatorAnimations.SLIDE);
		sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
		sliderView.setAutoCycleDirection(0);
		sliderView.setIndicatorSelectedColor(Color.WHITE);
		sliderView.setIndicatorUnselectedColor(Color.GRAY);
		sliderView.startAutoCycle();
		// Tapping an indicator dot jumps straight to that page.
		sliderView.setOnIndicatorClickListener(new com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController.ClickListener() {
			@Override
			public void onIndicatorClicked(int position) {
				sliderView.setCurrentPagePosition(position);
			}
		});


		// Unlike naats and bayans, reciters are fetched only when no cached copy exists, so a
		// stored reciter list is not refreshed here.
		if (isNetworkConnected()) {
			String response = "" + getPreference("response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {

				Gson parser = new Gson();
				SelectRecitersListActivity.allReciters = new ArrayList<>();
				// Two separate lists hold the same reciters, so narrowing filteredReciters leaves
				// allReciters complete.
				SelectRecitersListActivity.filteredReciters = new ArrayList<>();
				ReciterList recitersList = parser.fromJson(response,
						ReciterList.class);
				SelectRecitersListActivity.allReciters.addAll(recitersList.reciters);
				SelectRecitersListActivity.filteredReciters.addAll(recitersList.reciters);
			} else {
				loadReciters();
			}
		} else {
			String response = "" + getPreference("response");
			if (response != null && !response.isEmpty() && !response.equals("null")) {

				Gson parser = new Gson();
				SelectRecitersListActivity.allReciters = new ArrayList<>();
				SelectRecitersListActivity.filteredReciters = new ArrayList<>();
				ReciterList recitersList = parser.fromJson(response,
						ReciterList.class);
				SelectRecitersListActivity.allReciters.addAll(recitersList.reciters);
				SelectRecitersListActivity.filteredReciters.addAll(recitersList.reciters);
			}
		}
        // Translations are only fetched and cached here: the reciter lists keep the reciters,
        // and the translations screen reads its own cache.
        if (isNetworkConnected()) {
            String response = "" + getPreference("translations_response");
            if (response == null || response.isEmpty() || response.equals("null")) {
                loadTranslations();
            }
        }
		// Read-Quran data is only fetched and cached here, and only while online with no stored
		// copy.
		if (isNetworkConnected()) {
			String string = "" + getPreference("read_quran_response");
			if (string==null || string.isEmpty() || string.equals("null")) {
				loadReadQuran();

			}				
		}
		

		
		textLectures = findViewById(R.id.tv_lectures);
		textListenQuran= findViewById(R.id.tv_listen_quran);
		textListenNaat= findViewById(R.id.tv_listen_naat);
		textReadQuran= findViewById(R.id.tv_read_quran);
		textQuranTranslation = findViewById(R.id.tv_quran_translation);
		textShare = findViewById(R.id.tv_share);
		textRate= findViewById(R.id.tv_rate);
		textHeading= findViewById(R.id.textView1);
		ImageView  img= findViewById(R.id.img);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		layoutLectures = findViewById(R.id.ly_lectures);
		layoutListenQuran = findViewById(R.id.ly_listen_quran);
		layoutListenNaat = findViewById(R.id.ly_listen_naat);
		layoutReadQuran = findViewById(R.id.ly_read_quran);
		layoutQuranTranslation = findViewById(R.id.ly_quran_translation);
		layoutShare = (RelativeLayout)findViewById(R.id.ly_share);
		layoutRate= (RelativeLayout)findViewById(R.id.ly_rate);
		layoutRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market: scheme opens the store app directly; if no app handles it,
				// startActivity throws ActivityNotFoundException and the store's web page is
				// opened instead.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Intent viewIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
					startActivity(viewIntent);
				}
			}

		});

		// The share tile is shown only when the package checked below is installed; getPackageInfo
		// throws NameNotFoundException when it is absent.
		PackageManager pm = getPackageManager();
		boolean app_installed;
		try
		{
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		if( app_installed )
		{
			layoutShare.setVisibility(View.VISIBLE);

		}
		else
		{
			layoutShare.setVisibility(View.GONE);
		}
		layoutShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					
					String appAddress="http:/"+"/play.google.com/store/apps/details?id="+getPackageName()+"&hl=en";
					String message= "Please Install this Best Islamic Application from Google Play Store. Thanks\n" +
							"Click here To Download \uD83D\uDC47\n"
							+"" +appAddress;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// setPackage restricts the intent to that one package; if it cannot be
					// started, the ActivityNotFoundException is caught and the tap does nothing.
					shareIntent.setPackage("com.whatsapp");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					try{
						startActivity(shareIntent);}
					catch(ActivityNotFoundException ex){
						//Whatsapp not installed
					}

				} catch (Exception e) {

				}
			}

		});

		
		layoutListenQuran.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tile starts its screen on top of this one, so StartActivity stays on the
				// back stack.
				Intent intent=new Intent(StartActivity.this, SelectRecitersListActivity.class);
				startActivity(intent);
			}

		});
		


		layoutListenNaat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StartActivity.this, SelectNaatKhuwanActivity.class);
				startActivity(intent);
			}

		});

		layoutLectures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StartActivity.this, SelectBayansActivity.class);
				startActivity(intent);
			}

		});
		layoutQuranTranslation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StartActivity.this, SelectTranslationsActivity.class);
				startActivity(intent);
			}

		});

		layoutReadQuran.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StartActivity.this, SelectQuranActivity.class);
				startActivity(intent);
			}

		});
		imageRating = findViewById(R.id.imageViewRating);
		imageRating.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same store-then-web fallback as the rate tile.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Intent viewIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
					startActivity(viewIntent);
				}
			}

		});
		imageShare= findViewById(R.id.img_share);
		imageShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareBodyText = "Please install this usefull application. Thanks\n\n"
						+ "http://play.google.com/store/apps/details?id=" + getPackageName();
				// No target package is set, so the system offers any app that accepts text/plain.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
				startActivity(sendIntent);
			}

		});
		
		
	}

    public void loadTranslations() {

        // The translations reply is checked against the ReciterList shape, and its reciters field
        // must be non-null before the raw text is stored.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResponse(String response) {
                // we received the response from server
                // cached only when it parses as a list; the reciter lists are left alone
                try {
                    Gson parser = new Gson();
                    ReciterList recitersList = parser.fromJson(response,
                            ReciterList.class);
                    if (recitersList.reciters != null) {
                        setPreference("translations_response", response);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(VolleyError error) {
                // we received error from server
                error.toString();
            }
        };
        // The result is delivered later through callback's onResponse or onError.
        NetworkManager.getInstance().fetchJson(this,
                "http://203.0.113.10/app/api/quran_translations_api.json", callback);
    }

	public void loadReciters() {

		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResponse(String response) {
				// we received the response from server
				// parsed first: text without a reciter list is neither cached nor shown
				try {
					Gson parser = new Gson();
					ReciterList recitersList = parser.fromJson(response,
							ReciterList.class);
					// If reciters is null, the ArrayList copy constructor throws
					// NullPointerException, which is caught below, so the setPreference call after
					// it never runs and the previous lists stay.
					SelectRecitersListActivity.allReciters = new ArrayList<>(recitersList.reciters);
					setPreference("response", response);
					// filteredReciters starts as a full copy; it is not the same list object as
					// allReciters.
					SelectRecitersListActivity.filteredReciters = new ArrayList<>();
					SelectRecitersListActivity.filteredReciters.addAll(recitersList.reciters);
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(VolleyError error) {
				// we received error from server
				error.toString();
			}
		};
		// Reached only when no reciter cache exists, so a failed fetch is retried on the next
		// online start.
		NetworkManager.getInstance().fetchJson(this,
                "http://203.0.113.10/app/api/quran_reciters_api.json", callback);
	}

	public void loadBayans() {

		// The request itself is made by AppHelper; only the reply handling is defined here.
		AppHelper.fetchBayans(this, new ResultCallback() {

			@Override
			public void onResponse(String response) {
				// we received the response from server
				Gson parser = new Gson();

				// parsed first: text without a bayan list is neither cached nor kept
				try {
					BayanList bayanList = parser.fromJson(response,
							BayanList.class);
					// A null bayanList makes the copy constructor throw before setPreference, so
					// the old list and cache survive a bad reply.
					SelectBayansActivity.bayans = new ArrayList<>(bayanList.bayanList);
					setPreference("bayan_response", response);
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(VolleyError error) {
				// we received error from server
				error.toString();
			}
		});
	}

	public void loadNaats() {

		// Called on every online start; the reply replaces both the static list and the cache.
		AppHelper.fetchNaats(this, new ResultCallback() {

			@Override
			public void onResponse(String response) {
				// we received the response from server
				Gson parser = new Gson();

				// parsed first: text without a naat list is neither cached nor kept
				try {
					NaatKhuwanList naatKhuwanList = parser.fromJson(response,
							NaatKhuwanList.class);
					// The list is replaced before the cache is written; a null naatKhuwanList
					// throws here and skips both.
					SelectNaatKhuwanActivity.naats = new ArrayList<>(naatKhuwanList.naatKhuwanList);
					setPreference("naat_response", response);
				} catch (Exception ex) {
				}
			}

			@Override
			public void onError(VolleyError error) {
				// we received error from server
				error.toString();
			}
		});
	}

	public void loadReadQuran() {

		AppHelper.fetchReadQuran(this, new ResultCallback() {

			@Override
			public void onError(VolleyError error) {
				// we received error from server
				error.toString();
			}


			@Override
			public void onResponse(String response) {
				// we received the response from server
				// cached only when it parses as the mushaf list
				try {
					// Only the readQuran field is checked; a reply where it is null is dropped,
					// and malformed JSON throws a Gson exception that the catch absorbs.
					if (new Gson().fromJson(response, QuranResponse.class).readQuran != null) {
						setPreference("read_quran_response", response);
					}


				} catch (Exception ex) {
				}
			}

		});	
	}

	public void setupAds(){

		// Container in the home layout that receives the banner.
		final RelativeLayout layoutAdView = (RelativeLayout) findViewById(R.id.adMobView);
		final AdView adView = new AdView(context);
		AdSize adSize = AdSize.BANNER;
		adView.setAdSize(adSize);
		// With no banner unit id, no ad view is added and the container stays empty.
		if(ParentActivity.bannerAdUnitId!=null && !ParentActivity.bannerAdUnitId.isEmpty()) {
			adView.setAdUnitId(ParentActivity.bannerAdUnitId);
			layoutAdView.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);

			// The banner is hidden when loading fails and shown when an ad arrives.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {


					adView.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded() {

					adView.setVisibility(View.VISIBLE);
				}
			});
		}



	}
	@Override
	public void onBackPressed() {
		// One listener serves all three dialog buttons, told apart by which.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					// The positive button, labelled "Not Now", exits: finishAffinity closes this
					// task's activities, then System.exit(0) ends the process.
					case DialogInterface.BUTTON_POSITIVE:

						int sdkVersion = Build.VERSION.SDK_INT;
						finishAffinity();
						System.exit(0);
						break;

					// "More" opens the developer's store search by the developer_name string,
					// falling back to the web developer page when no app handles market:.
					case DialogInterface.BUTTON_NEUTRAL:
						Uri uri = Uri.parse("market://search?q=pub:" + getString(R.string.developer_name));
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Intent viewIntent = new Intent(
									"android.intent.action.VIEW",
									Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.developer_name)));
							startActivity(viewIntent);
						}
						break;

					// "Share" sends a plain-text link to this app's store page to any app the user
					// picks.
					case DialogInterface.BUTTON_NEGATIVE:
						String shareBody = "Hi, I would like to share you an useful app: "
								+ getString(R.string.app_name)
								+ ".\n\nhttp://play.google.com/store/apps/details?id="
								+ getPackageName();

						Intent sharingIntent = new Intent(
								Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.app_name) + "!");

						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								shareBody);
						startActivity(sharingIntent);


						break;
				}
			}
		};

		// super.onBackPressed is never called, so back alone never closes this screen; the dialog
		// opens each time instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_menu_share);
		builder.setMessage("Please install our more interesting applications and share this app. Thanks")
				.setPositiveButton("Not Now", dialogClickListener)
				.setNeutralButton("More", dialogClickListener)
				.setNegativeButton("Share", dialogClickListener)
				.show();
	}


	
}
