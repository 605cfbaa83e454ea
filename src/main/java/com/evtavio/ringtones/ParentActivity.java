/*
 * Base activity for the app's screens. onCreate inflates a navigation drawer layout, picking the
 * tablet or phone variant, fills an eleven-item drawer from the drawer_item1 titles and
 * nav_drawer_icons arrays, and wires the toolbar toggle and a store link on the share icon. A
 * drawer click stops each screen's static MediaPlayer, then branches on position to open a screen,
 * visit store pages, share the app or finish. Subclasses add their content to content_frame and
 * use the shared helpers for the "personaldata" preferences, toasts, network checks and ad unit
 * ids. onPostCreate and onConfigurationChanged use drawerToggle, which setupDrawerToggle creates
 * during onCreate.
 */
package com.evtavio.ringtones;

import android.support.v7.app.ActionBarDrawerToggle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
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
import android.widget.Toast;

import app.adapter.DrawerAdapter;
import app.adapter.DrawerItem;

import com.evtavio.nasheed_collection.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ParentActivity extends Activity implements AdapterView.OnItemClickListener {
    public String[] drawerTitles = null;
    public TypedArray navIcons;
    public TextView toolbarTitle;
    public ImageView shareIcon;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;
    public ArrayList<DrawerItem> drawerItems;
    public DrawerAdapter drawerAdapter;
    /**
     * Lets anonymous listeners here and in subclasses reach the activity as a Context.
     */
    public Context context = this;

    /**
     * Subclasses skip their ad requests while these ids are empty.
     */
    public static String bannerAdUnitId = "";
    public static String interstitialAdUnitId = "";

    /**
     * Binds the toggle to the toolbar so its button opens the drawer, and registers the toggle as
     * the drawer listener so its icon follows the slide. It then paints the arrow white.
     * drawerLayout and toolbar must already be found.
     */
    public void setupDrawerToggle() {

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);


            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Context.getColor exists only from API 23; older versions use the deprecated
        // Resources.getColor, which the class-level suppression covers.
        if (Build.VERSION.SDK_INT >= 23) {
            drawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
        } else {
            drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Position follows the drawer order built in onCreate. Items 0 to 5 open screens, 6 opens this
     * app's store page, 7 lists the developer's apps, 8 shares, 9 opens the policy and 10 finishes
     * this activity. Any other position only stops playback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // All four players are stopped first so that audio from one screen does not keep playing
        // in the next; a null player is skipped.
        if (NasheedCollection.mediaPlayer != null) NasheedCollection.mediaPlayer.stop();
        if (PlayBayanActivity.mediaPlayer != null) PlayBayanActivity.mediaPlayer.stop();
        if (PlayNaatActivity.mediaPlayer != null) PlayNaatActivity.mediaPlayer.stop();
        if (QiratActivity.mediaPlayer != null) QiratActivity.mediaPlayer.stop();

        if (position == 0) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent nasheedIntent = new Intent(this, SelectRecitersListActivity.class);
            startActivity(nasheedIntent);

        }

        else if (position == 1) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent infoIntent = new Intent(this, SelectTranslationsActivity.class);
            startActivity(infoIntent);
        }

        else if (position == 2) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent infoIntent = new Intent(this, SelectQuranActivity.class);
            startActivity(infoIntent);
        } else if (position == 3) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent nasheedIntent = new Intent(this, SelectNaatKhuwanActivity.class);
            startActivity(nasheedIntent);

        } else if (position == 4) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent ruslatIntent = new Intent(this, SelectBayansActivity.class);
            startActivity(ruslatIntent);

        } else if (position == 5) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent infoIntent = new Intent(this, MyFevoritesActivity.class);
            startActivity(infoIntent);
        }

        else if (position == 6) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // The market: scheme opens the store app. If no activity handles it,
                // ActivityNotFoundException leads to the store's web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
            }
        }

        else if (position == 7) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            final String appPackageName =
                    getString(R.string.developer_name);
            try {

                // Searches the store by publisher, using the developer_name string resource.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.developer_name))));

            }
        } else if (position == 8) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            String ShareText = "Please install this usefull application. Thanks" + "\n\n" + "http://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Islamic App!");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareText);
            // Started directly rather than through a chooser, so the system picks the target or
            // asks the user.
            startActivity(shareIntent);

        } else if (position == 9) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            Intent rateIntent = new Intent(this, PolicyActivity.class);
            startActivity(rateIntent);

        } else if (position == 10) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            // Closes only the current activity; screens below it on the back stack remain.
            finish();
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the drawer state restored after onCreate.
        drawerToggle.syncState();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its resources after rotation or another configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * True for the large and xlarge size classes. For example, a large screen's masked value
     * SIZE_LARGE passes the >= test, while SIZE_NORMAL fails it.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads from the private "personaldata" file. A missing key yields the empty string rather
     * than null.
     */
    public String getPreference(String key) {

        SharedPreferences prefs = getSharedPreferences("personaldata", MODE_PRIVATE);
        String text = prefs.getString(key, "");

        return text;
    }

    public void savePreference(String key, String value) {
        SharedPreferences ml_prefs = getSharedPreferences("personaldata", MODE_PRIVATE);
        SharedPreferences.Editor editor = ml_prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns only after the write is
        // done.
        editor.commit();
    }


    /**
     * Posts to the UI thread, so it can be called from background work. duration must be "short"
     * or "long"; any other value shows nothing.
     */
    public void showToast(final String message, final String duration) {
        ParentActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (duration.equals("short")) {
                    Toast.makeText(ParentActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (duration.equals("long")) {
                    Toast.makeText(ParentActivity.this, message, Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    /**
     * True only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ((ni != null) && (ni.isConnected()));

    }

    /**
     * Hides the given view. Its single View parameter fits the android:onClick signature used in
     * layouts.
     */
    public void layouts(View v) {
        v.setVisibility(View.GONE);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the tablet drawer layout on large screens. Both layouts must contain every view
        // looked up below.
        setContentView(isTablet(this)?R.layout.parent_navigation_drawer_tablet:R.layout.parent_navigation_drawer);
        ArrayList<DrawerItem> navDrawerItems = new ArrayList<>();
        FrameLayout ld =(FrameLayout) findViewById(R.id.content_frame);

        drawerItems = new ArrayList<>();
        drawerTitles = getResources().getStringArray(R.array.drawer_item1);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The title and share icon are looked up inside the toolbar, so the toolbar must contain
        // them.
        toolbarTitle = (TextView) toolbar.findViewById(R.id.textview_topheading);
        shareIcon = (ImageView) toolbar.findViewById(R.id.imageview_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                             try {
                                                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                             } catch (android.content.ActivityNotFoundException anfe) {
                                                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")));
                                             }
                                         }

                                     }
        );
        TextView SurahReciterName = (TextView) toolbar.findViewById(R.id.surah_ReciterName_textView);

        // Adds exactly eleven entries, matching the positions that onItemClick handles. Both
        // arrays need at least eleven items or indexing throws, and getResourceId returns -1 for a
        // missing icon.
        drawerItems.add(new DrawerItem(drawerTitles[0], navIcons.getResourceId(0, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[1], navIcons.getResourceId(1, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[2], navIcons.getResourceId(2, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[3], navIcons.getResourceId(3, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[4], navIcons.getResourceId(4, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[5], navIcons.getResourceId(5, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[6], navIcons.getResourceId(6, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[7], navIcons.getResourceId(7, -1)));


        drawerItems.add(new DrawerItem(drawerTitles[8], navIcons.getResourceId(8, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[9], navIcons.getResourceId(9, -1)));
        drawerItems.add(new DrawerItem(drawerTitles[10], navIcons.getResourceId(10, -1)));

        if (toolbar != null) {
            // This is a default title; subclasses overwrite it after super.onCreate, as
            // MyFevoritesActivity does.
            toolbarTitle.setText("Listen Quran");

            int sdkVersion = Build.VERSION.SDK_INT;
        }

        setupDrawerToggle();
        // Recycled only after every icon id has been read, because the TypedArray must not be used
        // once recycled.
        navIcons.recycle();
        drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
        drawerList.setAdapter(drawerAdapter);

        // This activity is the click handler, so every subclass inherits the drawer navigation.
        drawerList.setOnItemClickListener(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        // Lets the toggle handle the home button, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }


}
