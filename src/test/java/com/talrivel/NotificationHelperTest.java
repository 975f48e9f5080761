/*
 * Checks NotificationHelper and NotificationReceiver under Robolectric. Scheduling sets an alarm
 * and stores a not-yet-shown entry under its nid; firing the alarm shows the notification and
 * removes the entry. Background-type entries show only while the app's process is not in front.
 * The tests also cover cancelling, catching up on stored entries, clearing, the launcher icon
 * switch and a broadcast with another action. Alarms are fired by hand and the main looper idled
 * so delivery finishes inside each test.
 */
package com.talrivel;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private Application context;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Runs before every test; initCreatesTheChannel checks that it registers CHANNEL_ID.
        NotificationHelper.init(context);
    }

    private void deliverDueAlarms() {
        // Fires every scheduled alarm whatever its time, then runs the main looper so the
        // receiver's work is done before the asserts.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes the app's process the only one reported, with foreground or cached importance.
     */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = context.getPackageName();
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void initCreatesTheChannel() {
        assertNotNull(notifications.getNotificationChannel(NotificationHelper.CHANNEL_ID));
    }

    @Test
    public void dueAlarmShowsTheNotificationThatOpensTheLauncher() {
        // The last argument is the trigger time, and 0 is already past; the nid, 1, is also the id
        // the shown notification gets.
        NotificationHelper.scheduleNotification(context, NotificationHelper.TYPE_DEFAULT, "Energy", "full", 1, 0);
        // Scheduling stores an entry under the nid, and showing the notification removes it, as
        // the last assert checks.
        assertNotNull(NotificationHelper.getNoShowNid(context, 1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        deliverDueAlarms();

        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_icon_small, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Tapping opens the launcher activity, GameActivity, while no alternate icon is set.
        assertEquals("com.talrivel.GameActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(NotificationHelper.getNoShowNid(context, 1));
    }

    @Test
    public void backgroundTypeIsSkippedWhileInFrontAndShownOtherwise() {
        // While in front, the due background notification is dropped; scheduled again with the
        // process cached, the same nid 2 shows.
        inFront(true);
        NotificationHelper.scheduleNotification(context, NotificationHelper.TYPE_BACKGROUND, "Back", "soon", 2, 0);
        deliverDueAlarms();
        assertNull(shadowOf(notifications).getNotification(2));

        inFront(false);
        NotificationHelper.scheduleNotification(context, NotificationHelper.TYPE_BACKGROUND, "Back", "soon", 2, 0);
        deliverDueAlarms();
        assertNotNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void cancelledNotificationNeverShows() {
        NotificationHelper.scheduleNotification(context, NotificationHelper.TYPE_DEFAULT, "Never", "x", 3, 0);
        // Cancelling before delivery keeps it from showing, even though deliverDueAlarms fires
        // whatever is still scheduled.
        NotificationHelper.cancelScheduledNotification(context, 3);
        deliverDueAlarms();
        assertNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void catchUpShowsDueEntriesOnlyAndClearAllRemovesThem() {
        // Stores entries directly, with no alarm: time 0 is due and Long.MAX_VALUE / 2 is far
        // ahead. The catch-up then shows only the due one and keeps the other stored.
        NotificationHelper.setNoShowNid(context, NotificationHelper.TYPE_DEFAULT, "Due", "now", 4, 0);
        NotificationHelper.setNoShowNid(context, NotificationHelper.TYPE_DEFAULT, "Ahead", "later", 5, Long.MAX_VALUE / 2);
        NotificationHelper.getAndShowNotifications(context);

        assertEquals("now", shadowOf(notifications).getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(notifications).getNotification(5));
        assertNotNull(NotificationHelper.getNoShowNid(context, 5));

        NotificationHelper.clearAllNotifications(context);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void switchedLauncherIconIsCarriedByTheNextNotification() {
        // Switching to AlternateIcon2 changes the large-icon drawable reported and the activity
        // the next notification opens; "nil" switches back to the default.
        NotificationHelper.changeAppIconMainThread("AlternateIcon2", context);
        assertEquals(R.drawable.notification_icon_large128_alternateicon2, NotificationHelper.getActiveComponentName(context));
        NotificationHelper.scheduleNotification(context, NotificationHelper.TYPE_DEFAULT, "Icon", "two", 6, 0);
        deliverDueAlarms();
        assertEquals("com.talrivel.AlternateIcon2",
                shadowOf(shadowOf(notifications).getNotification(6).contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationHelper.changeAppIconMainThread("nil", context);
        assertEquals(R.drawable.notification_icon_large128_gameactivity, NotificationHelper.getActiveComponentName(context));
    }

    @Test
    public void receiverIgnoresAnotherAction() {
        NotificationHelper.setNoShowNid(context, NotificationHelper.TYPE_DEFAULT, "Other", "x", 8, 0);
        // The intent carries every extra a real one would, so only the action differs, and the
        // receiver must ignore it on that alone.
        Intent intent = new Intent("com.other.ACTION").putExtra("nid", 8).putExtra("title", "Other")
                .putExtra("message", "x").putExtra("triggerTime", 0L);
        new NotificationReceiver().onReceive(context, intent);
        assertNull(shadowOf(notifications).getNotification(8));
    }
}
