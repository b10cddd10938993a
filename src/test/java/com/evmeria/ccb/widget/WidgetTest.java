/*
 * Exercises PullListView's header and footer behaviour and MyGridView's measuring. setUp lays out
 * a PullListView with two rows and a listener that records each callback into calls. The tests
 * reach header and footer views through the list's wrapping adapter, drive clicks and touch
 * events, and compare the recorded calls.
 */
package com.evmeria.ccb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.evmeria.ccb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Callbacks append "refresh;" or "more;", so both the order and the count can be compared as
     * one string.
     */
    private final StringBuilder calls = new StringBuilder();
    private PullListView list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new PullListView(activity);
        list.setListViewListener(new PullListView.ListViewListener() {
            public void onRefresh() { calls.append("refresh;"); }
            public void onLoadMore() { calls.append("more;"); }
        });
        // The list wraps the adapter with its header and footer, so data rows start at position 1.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(list);
        // Idling lets the layout pass finish before the tests touch the views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * For header and footer positions the wrapping adapter hands back the list's own views, so
     * changes made through the list show on what row returns.
     */
    private View row(int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void headerTakesPositionZeroAndFooterLoadsOnlyWhileEnabled() {
        assertEquals("a", list.getItemAtPosition(1));
        // The footer is the last position, and the hint text's parent is the block that the load
        // switch hides.
        View content = (View) row(list.getCount() - 1, R.id.footer_hint_text).getParent();
        list.setPullLoadEnable(false);
        assertEquals(View.GONE, content.getVisibility());
        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, content.getVisibility());
        content.performClick();
        // The second click comes while loading is still running and is ignored, leaving a single
        // "more;".
        content.performClick();
        assertEquals("more;", calls.toString());
        // Ending the load lets the next click fire the listener again.
        list.stopLoadMore();
        content.performClick();
        assertEquals("more;more;", calls.toString());
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilStopped() {
        int height = list.getResources().getDimensionPixelSize(R.dimen.header_height);
        View header = row(0, R.id.header_content);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The drag goes from y=10 to 10+height/2 and then to 30+height, a total of height+20 px,
        // which is enough to reach the refresh state.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 10 + height / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 30 + height, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 30 + height, 0));
        assertEquals("refresh;", calls.toString());
        // While refreshing, the header stays at its full height.
        assertEquals(height, header.getLayoutParams().height);
        list.stopRefresh();
        // stopRefresh brings the header height back to 0.
        assertEquals(0, header.getLayoutParams().height);
    }

    @Test
    public void gridWithoutScrollbarMeasuresAllItsRows() {
        String[] items = new String[12];
        java.util.Arrays.fill(items, "x");
        GridView plain = new GridView(list.getContext());
        MyGridView grid = new MyGridView(list.getContext());
        grid.setHaveScrollbar(false);
        for (GridView g : new GridView[] {plain, grid}) {
            g.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, items));
            // The width is exactly 300 px and the height is unspecified, so each grid reports the
            // height it wants.
            g.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Under an unspecified height a plain GridView measures about one row, while MyGridView
        // without a scrollbar has to cover all twelve items.
        assertTrue(grid.getMeasuredHeight() >= 12 * plain.getMeasuredHeight());
    }
}
