package com.evtavio.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What a device and a user give the app under Robolectric: the content server stand-in on the
 * proxy port, launches, the activity a screen started, the main looper run until results arrive,
 * and the texts a screen shows.
 */
public final class Device {
    /**
     * One server per JVM, shared by every test and never stopped.
     */
    static ContentServer server;

    /** Starts the content server stand-in once, on a free port that http.proxyPort then names. */
    public static synchronized void serve() throws Exception {
        if (server == null) {
            // The content.root property must name the served folder; port 0 picks a free port.
            server = ContentServer.start(0, new File(System.getProperty("content.root")));
            // Tests that swap in another server restore this property when they finish.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Starts an activity of the app's the way the launcher does. */
    public static <T extends Activity> T launch(Class<T> activity) {
        // ACTION_MAIN with the LAUNCHER category and an explicit package, as a launcher sends it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evtavio.nasheed_collection", activity.getName());
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Brings up the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means the activity started nothing.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Takes the device off the network, as both the app's connectivity checks see it. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the old active-network check and the newer network list are cleared, so either kind
        // of check sees no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).clearAllNetworks();
    }

    /** Runs the main looper until the condition holds, as results from other threads arrive. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs what background threads have posted, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A real sleep lets the network threads move on between checks.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for work that may or may not come. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews under the view, lists as one line per row. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    /** One line per row of the list: the row's shown texts joined. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // A list with no adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row view for each position.
            out.add(String.join(" | ", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    static void collect(View view, List<String> out) {
        // Hidden views are skipped, and their children with them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView comes before ViewGroup because it is one; its rows come from the adapter and
        // are indented.
        if (view instanceof AdapterView) {
            for (String row : rows((AdapterView<?>) view)) {
                out.add("  - " + row);
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
