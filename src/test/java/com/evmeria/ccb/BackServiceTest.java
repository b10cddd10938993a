package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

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
    public void pollNotifiesTheNewestNewNewsItem() throws Exception {
        StubServer server = new StubServer().start(0);
        CMGlobal.GetInstance().msServerUrl = server.getBaseUrl();
        ReflectionHelpers.setStaticField(CMNews.class, "mNews", null);
        ServiceController<BackService> service = Robolectric.buildService(BackService.class).create();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 300 && shadowOf(nm).size() == 0; i++) { // the first poll comes after 5 s
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("网点营业时间调整", shadowOf(n).getContentTitle());
        assertTrue(CMGlobal.GetInstance().mbCheckNews);
        service.destroy();
        server.stop();
    }
}
