/*
 * Fires every alarm the started Principal scheduled, at a chosen local time, and checks which
 * notifications appear and that each one opens Principal. Local time is steered by installing a
 * fixed-offset default time zone, which is restored after each test. The receivers' once-a-day
 * markers persist between calls within one test.
 */
package com.peldario.memessons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Principal principal = PrincipalTest.start();
    private final NotificationManager notifications = principal.getSystemService(NotificationManager.class);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the local time to hour:30 today, fires the three alarms and returns the EcpF of each posted notification. */
    private Set<String> fireAlarmsAt(int hour) throws Exception {
        long day = 24 * 3600 * 1000L;
        // Offset from the current UTC time of day to hour:30, kept in [0, day); e.g. at 22:00 UTC
        // with hour 8 it is 8.5 h - 22 h + 24 h = 10.5 h, so local time reads 8:30.
        long offset = ((hour * 60 + 30) * 60 * 1000L - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day become negative, e.g. 15 h becomes -9 h, keeping the zone within
        // plus or minus 12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "teste"));
        // Clearing first means the returned set holds only this call's posts.
        notifications.cancelAll();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(principal.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarm.operation.send();
        }
        // Idling lets the receivers run before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> posted = new HashSet<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Principal.class.getName(), open.getComponent().getClassName());
            assertEquals(principal.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
            posted.add(open.getStringExtra("EcpF"));
        }
        return posted;
    }

    @Test
    public void morningPostsFeedAndDiaOnceADay() throws Exception {
        assertEquals(Set.of("feed", "dia"), fireAlarmsAt(8));
        // At 8:30, feed (0 to 23) and dia (6 to 11) pass and noite (18 to 23) does not; a second
        // fire on the same day posts nothing.
        assertEquals(Set.of(), fireAlarmsAt(8));
    }

    @Test
    public void nightPostsFeedAndNoite() throws Exception {
        assertEquals(Set.of("feed", "noite"), fireAlarmsAt(20));
    }
}
