/*
 * Walks Read Quran from the mushaf list through a parah into DetailActivity's pager of page
 * images. openParah taps the one mushaf and a parah; the pages sit in the static
 * ParentActivity1.pages, ordered from the highest page down, so a parah's start page N lands at
 * position 34 - N. Each test first calls Device.serve(). The last test builds DetailActivity
 * directly with hand-made page lists, with no list screens.
 */
package com.evtavio.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.model.SliderItem;

import com.evtavio.nasheed_collection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** Read Quran: the mushaf list, its parahs and the page pager. */
@RunWith(RobolectricTestRunner.class)
public class ReadQuranTest {
    /**
     * Prefix of every page image URL; pages are named "page" plus their number.
     */
    static final String BOOK = "http://203.0.113.10/app/books/mushaf16/";

    @Before
    public void serve() throws Exception {
        Device.serve();
    }

    /** From the mushaf list on screen: taps the mushaf, then the parah; returns the pager screen. */
    static DetailActivity openParah(SelectQuranActivity select, int parah) throws Exception {
        final ListView list = select.findViewById(R.id.listview);
        // Waits until exactly one mushaf row has loaded.
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("[Sample Mushaf (16 line)]", Device.rows(list).toString());
        // A null view suffices here; the click is given the row's position and id.
        list.performItemClick(null, 0, 0);
        ReadQuranActivity parahs = Device.follow(select, ReadQuranActivity.class);
        ListView grid = parahs.findViewById(R.id.gridView1);
        // Thirty parahs, so parah indices run from 0 to 29.
        assertEquals(30, grid.getAdapter().getCount());
        grid.performItemClick(null, parah, parah);
        return Device.follow(parahs, DetailActivity.class);
    }

    /** The page view the pager shows: the child laid out where the pager is scrolled to. */
    static ImageView shownPage(ViewPager pager) {
        // The pager keeps neighbouring pages as children, so the shown one is the child whose left
        // edge equals the scroll offset, e.g. one page width at item 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.textViewMeaning);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void homeTileOpensParahPagesWithImagesAndShare() throws Exception {
        StartActivity home = Device.launch(StartActivity.class);
        home.findViewById(R.id.ly_read_quran).performClick();
        DetailActivity detail = openParah(Device.follow(home, SelectQuranActivity.class), 29);

        // The 30th parah starts on page 33: second from the front of the descending list.
        ViewPager pager = detail.findViewById(R.id.reviewpager);
        // Page 33 of 34 sits at position 34 - 33 = 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(BOOK + "page33.png", ParentActivity1.pages.get(1).imageUrl);
        final ImageView image = shownPage(pager);
        // Loaded from the stand-in: a 60x90 page, not the square placeholder.
        Device.idleUntil(() -> {
            Drawable d = image.getDrawable();
            // Requires a 2:3 width-to-height ratio: for 60x90, 90 * 2 = 60 * 3 = 180. A square
            // drawable fails.
            return d != null && d.getIntrinsicHeight() * 2 == d.getIntrinsicWidth() * 3;
        });

        pager.setCurrentItem(2);
        // Changing the pager's item also updates the activity's currentPosition.
        assertEquals(2, detail.currentPosition);

        detail.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
    }

    @Test
    public void previousAndForwardMoveThePager() throws Exception {
        DetailActivity detail = openParah(Device.launch(SelectQuranActivity.class), 5);
        ViewPager pager = detail.findViewById(R.id.reviewpager);
        // The 6th parah starts on page 7.
        assertEquals(34 - 7, pager.getCurrentItem());
        detail.findViewById(R.id.imageViewForward).performClick();
        assertEquals(28, pager.getCurrentItem());
        detail.findViewById(R.id.imageViewPrevious).performClick();
        detail.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals(26, pager.getCurrentItem());
    }

    @Test
    public void pagesDescendFromTheMushafCountAndTheFirstParahIsTheLastPosition() throws Exception {
        DetailActivity first = openParah(Device.launch(SelectQuranActivity.class), 0);
        // Thirty-four pages: page34 at position 0, page1 at 33, where the first parah opens.
        assertEquals(34, ParentActivity1.pages.size());
        assertEquals(BOOK + "page34.png", ParentActivity1.pages.get(0).imageUrl);
        assertEquals(BOOK + "page1.png", ParentActivity1.pages.get(33).imageUrl);
        assertEquals(33, ((ViewPager) first.findViewById(R.id.reviewpager)).getCurrentItem());
    }

    @Test
    public void pagerOpensWithNoPagesAndForAParahItsTitleDoesNotList() throws Exception {
        Intent parah5 = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("index", 5).putExtra("from", "main");
        // An empty page list must not stop the activity from setting up.
        ParentActivity1.pages = new ArrayList<SliderItem>();
        Robolectric.buildActivity(DetailActivity.class, parah5).setup();

        // The mushaf's title lists only two parah start pages.
        SliderItem page = new SliderItem();
        page.imageUrl = BOOK + "page1.png";
        page.title = "1, 3";
        page.sortOrder = 8;
        // Eight copies of one page whose title "1, 3" has no entry for index 5, so the pager stays
        // at position 0.
        ParentActivity1.pages = new ArrayList<SliderItem>(Collections.nCopies(8, page));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, parah5).setup().get();
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.reviewpager)).getCurrentItem());
    }
}
