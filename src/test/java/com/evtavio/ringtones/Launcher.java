package com.evtavio.ringtones;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher would, under Robolectric: StartActivity, or the launcher entry
 * named by -Dlaunch (e.g. NasheedCollection), with the content server stand-in running; then
 * prints what the screen shows once its catalogues have arrived. Not a test: the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Device.serve();
        // -Dlaunch names a class in this package; StartActivity is the default.
        String name = System.getProperty("launch", "StartActivity");
        // A name that is not an Activity fails here, before anything launches.
        Class<? extends Activity> type = Class.forName("com.evtavio.ringtones." + name).asSubclass(Activity.class);
        Activity activity = Device.launch(type);
        // A fixed wait of launch.wait ms (3000 by default), since screens differ in what they
        // fetch.
        Device.idleFor(Long.getLong("launch.wait", 3000));
        System.out.println("== " + name + " ==");
        for (String line : Device.texts(activity.getWindow().getDecorView())) {
            System.out.println(line);
        }
    }
}
