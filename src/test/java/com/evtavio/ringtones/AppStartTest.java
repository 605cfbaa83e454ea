/*
 * Launches the home screen as the launcher does, with the content server on the proxy port, and
 * checks what shows straight after setup: the running application is the one AppController
 * returns, the five tile labels, a three-slide slider with pages laid out, and eleven drawer
 * entries.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.evtavio.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithTilesSliderAndDrawer() throws Exception {
        Device.serve();
        StartActivity home = Device.launch(StartActivity.class);

        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        List<String> shown = Device.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "Listen Quran", "Quran Translation", "Read Quran", "Listen Naat", "Lectures")));
        // The slider's first child is its pager: the adapter count gives the number of slides, and
        // the child count shows that pages were inflated.
        ViewPager slides = (ViewPager) home.sliderView.getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        assertTrue(slides.getChildCount() > 0);
        assertEquals(11, home.drawerList.getAdapter().getCount());
    }
}
