/*
 * Base screen that builds a navigation drawer of eleven entries under a toolbar and picks a tablet
 * or phone layout by screen size. Each drawer tap goes to another screen, a store page, a share
 * sheet or process exit. onCreate fills the drawer from two parallel resource arrays and then
 * creates the drawer toggle. onPostCreate and onConfigurationChanged use that toggle, so they
 * depend on onCreate having run first. onCreate also rebuilds the static pages list shared with
 * other screens, and the class offers helpers for a private string preference file and for network
 * status.
 */
package com.evtavio.ringtones;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.app.ActionBarDrawerToggle;

import app.model.SliderItem;
import app.adapter.DrawerItem;
import app.adapter.DrawerAdapter;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

public class ParentActivity1 extends Activity implements AdapterView.OnItemClickListener {

	// navigation drawer variables
	public Context context = this;
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public ActionBarDrawerToggle drawerToggle;

	public DrawerAdapter drawerAdapter;
	/**
	 * Only valid inside onCreate: it is recycled there once all icon ids have been read.
	 */
	public TypedArray drawerIcons;
	// toolbar variable
	public Toolbar toolbar;
	// others
	public String[] drawerTitles = null;

	/**
	 * Rows for the drawer adapter, kept in the same order as the positions handled in onItemClick.
	 */
	public ArrayList<DrawerItem> drawerItems;
	public ImageView shareButton;
	public TextView headingView;

	/**
	 * Static, so one list is shared by every screen in the process; loadPageUrls and
	 * ReadQuranActivity each replace it with a new list rather than appending.
	 */
	public static ArrayList<SliderItem> pages;

	public static String currentTitle;

	/**
	 * Needs drawerLayout and toolbar to be assigned already, because the toggle binds to both;
	 * onCreate calls it only after looking them up.
	 */
	public void setupDrawerToggle() {
		// Make sure you pass in a valid toolbar reference.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			// Called when a drawer has settled in a completely open state.
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			// Called when a drawer has settled in a completely closed state.
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

			}
		};

		// Registering the toggle as the drawer listener lets it update its icon as the drawer
		// opens and closes.
		drawerLayout.setDrawerListener(drawerToggle);

		// Context.getColor(int) exists only from API 23, so older devices use the Resources call
		// instead; both paint the arrow icon white.
		if (Build.VERSION.SDK_INT >= 23) {
			drawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
		} else {
			drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large and extra-large screens get the tablet layout; both layouts must contain every
		// view id looked up below.
		if (isTablet(this)) {
			setContentView(R.layout.parent_navigation_drawer_tablet);
		} else {
			setContentView(R.layout.parent_navigation_drawer);
		}

		ArrayList<Bitmap> bmps = new ArrayList<>();
		FrameLayout mContainer = (FrameLayout) findViewById(R.id.content_frame);
		// Rebuilds the shared pages list each time this screen is created.
		loadPageUrls();

		drawerItems = new ArrayList<DrawerItem>();
		drawerTitles = getResources().getStringArray(R.array.drawer_item);

		drawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		headingView = (TextView) toolbar.findViewById(R.id.textview_topheading);
		shareButton = (ImageView) toolbar.findViewById(R.id.imageview_share);

		// Despite the view id, this opens the app's own store listing: it tries the store app's
		// URI first and, if no app can handle it, opens the same listing in a browser.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
					launchBrowser.setData(Uri.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName() + "&hl=en"));
					startActivity(launchBrowser);
				}
			}
		});

		TextView t = (TextView) toolbar.findViewById(R.id.surah_ReciterName_textView);

		// Reads indexes 0 to 10 from both arrays, so each array needs at least eleven entries or
		// this throws; a missing icon gives -1 as its resource id.
		drawerItems
				.add(new DrawerItem(drawerTitles[0], drawerIcons.getResourceId(0, -1)));
		drawerItems
				.add(new DrawerItem(drawerTitles[1], drawerIcons.getResourceId(1, -1)));
		drawerItems
				.add(new DrawerItem(drawerTitles[2], drawerIcons.getResourceId(2, -1)));
		drawerItems.add(new DrawerItem(drawerTitles[3], drawerIcons
				.getResourceId(3, -1)));

		drawerItems.add(new DrawerItem(drawerTitles[4], drawerIcons
				.getResourceId(4, -1)));
		drawerItems.add(new DrawerItem(drawerTitles[5], drawerIcons
				.getResourceId(5, -1)));

		drawerItems.add(new DrawerItem(drawerTitles[6], drawerIcons
				.getResourceId(6, -1)));

		drawerItems.add(new DrawerItem(drawerTitles[7], drawerIcons
				.getResourceId(7, -1)));
		drawerItems.add(new DrawerItem(drawerTitles[8], drawerIcons
				.getResourceId(8, -1)));

		drawerItems.add(new DrawerItem(drawerTitles[9], drawerIcons
				.getResourceId(9, -1)));


		drawerItems.add(new DrawerItem(drawerTitles[10], drawerIcons.getResourceId(10, -1)));

		if (toolbar != null) {
			headingView.setText("Holy Quran"  );
			int sdkVersion = Build.VERSION.SDK_INT;

		}

		setupDrawerToggle();

		// Recycled only after every getResourceId call above; the array must not be read after
		// this point.
		drawerIcons.recycle();

		drawerAdapter = new DrawerAdapter(getApplicationContext(),
				drawerItems);

		drawerList.setAdapter(drawerAdapter);

		// Taps on drawer rows are handled by this activity in onItemClick.
		drawerList.setOnItemClickListener(this);
	}



	/**
	 * Produces 549 items whose page numbers run from 549 down to 1, so index 0 holds the last
	 * page; i = 0 is skipped, so no page 0 is added.
	 */
	public void loadPageUrls() {
		pages = new ArrayList<SliderItem>();

		for (int i = 549; i >= 0; i--) {

			if (i != 0) {

				String urlpage = "http://203.0.113.10/app/Islamic%20Books/16%20line%20Quran/page" + i + ".png";
				SliderItem item = new SliderItem();
				item.imageUrl = urlpage;
				pages.add(item);

			}
		}

	}

	/**
	 * Masks out the size bits of screenLayout; LARGE and XLARGE are both greater or equal to
	 * LARGE, so a large screen returns true and a normal one returns false.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Returns an empty string when the key was never stored.
	 */
	public String getPreference(String key) {
		SharedPreferences preferences = ParentActivity1.this.getSharedPreferences("personaldata",
				Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * commit writes synchronously before returning, so a following getPreference sees the new
	 * value; its boolean result is not checked.
	 */
	public void setPreference(String key, String value) {
		SharedPreferences preferences = ParentActivity1.this.getSharedPreferences("personaldata",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}

	/**
	 * GONE also removes the view's layout space, unlike INVISIBLE.
	 */
	public void layouts(View v) {
		v.setVisibility(View.GONE);
	}

	// ================================================================================
	// header handling
	// =================================================================================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; any other item goes to the drawer toggle,
		// which handles the home button that opens and closes the drawer.
		if (id == R.id.action_settings) {
			return true;
		}
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ================================================================================
	// drawer handling
	// =================================================================================

	// Menu items on NavigationDrawer
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Every branch closes the drawer first. Positions 0 to 5 and 9 set intent and fall through
		// to the single startActivity at the end; 6, 7, 8 and 10 do their own work and return; any
		// other position does nothing.
		Intent intent;
			if (position == 0) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, SelectRecitersListActivity.class);

			} else if (position == 1) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, SelectTranslationsActivity.class);
			} else if (position == 2) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, SelectQuranActivity.class);

			} else if (position == 3) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, SelectNaatKhuwanActivity.class);

			} else if (position == 4) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, SelectBayansActivity.class);

			} else if (position == 5) {

				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, MyFevoritesActivity.class);
			}

			else if (position == 6) {
				drawerLayout.closeDrawer(Gravity.LEFT);

				// Same store-then-browser fallback as the toolbar button.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName() + "&hl=en"));
					startActivity(intent);
				}

				return;
			} else if (position == 7) {
				drawerLayout.closeDrawer(Gravity.LEFT);

				// Searches the store for the publisher named in the developer_name string, falling
				// back to the developer page in a browser.
				Uri uri = Uri.parse(
						"market://search?q=pub:" + getString(R.string.developer_name));
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(
							"https://play.google.com/store/apps/developer?id=" +
									getString(R.string.developer_name)));
					startActivity(intent);
				}

				return;
			} else if (position == 8) {
				drawerLayout.closeDrawer(Gravity.LEFT);

				// Sent as plain text through the system chooser, so the user picks the target app.
				String shareBody = "Please install this usefull application. Thanks" +
						"\n\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);

				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Islamic App!");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(sharingIntent);
				return;

			} else if (position == 9) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				intent = new Intent(this, PolicyActivity.class);


			}
			else if(position == 10) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				int sdwnvrsion = Build.VERSION.SDK_INT;
				// finishAffinity finishes this activity and those below it in the task with the
				// same affinity, and System.exit then ends the process, so nothing after these
				// calls runs.
				finishAffinity();
				System.exit(0);
				return;
			}
			else return;

		startActivity(intent );

	}
}
