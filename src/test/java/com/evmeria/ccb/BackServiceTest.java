/*
 * Checks that BackService, once created, polls the server and posts a notification titled with the
 * newest news item, and that MainActivity's grid then shows a badged icon on its news cell. The
 * static news cache is cleared first so no earlier list is carried over. The loop then runs the
 * main looper until a notification exists. Only after that is the activity built, so its grid
 * reads the state the poll left behind.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackServiceTest {

    @Test
    public void pollNotifiesTheNewestNewsAndBadgesTheNewsCell() throws Exception {
        StubServer server = TestServer.start();
        // Clears the static field through reflection so no news list from an earlier test in the
        // same JVM is carried into this poll.
        ReflectionHelpers.setStaticField(CMNews.class, "mNews", null);
        ServiceController<BackService> service = Robolectric.buildService(BackService.class).create();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Bounded wait: 300 rounds of 50 ms is about 15 s in all. Each round runs queued
        // main-looper tasks so work the service posted can execute.
        for (int i = 0; i < 300 && shadowOf(nm).size() == 0; i++) { // the first poll comes after 5 s
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Throws if the wait ran out with no notification, so a missed poll fails here rather than
        // later.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("网点营业时间调整", shadowOf(n).getContentTitle());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView cell = (TextView) ((GridView) main.findViewById(R.id.gridView_home)).getChildAt(1)
                .findViewById(R.id.textView_gridView_item);
        assertEquals("最新资讯", cell.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, which must come from the badged
        // news icon resource.
        assertEquals(R.drawable.icon_zxzx_new, shadowOf(cell.getCompoundDrawables()[1]).getCreatedFromResId());
        // Destroys the service before stopping the server so its polling ends first.
        service.destroy();
        server.stop();
    }
}
