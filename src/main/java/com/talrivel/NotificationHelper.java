/*
 * Schedules, stores and posts local notifications, and switches which launcher component of the
 * app is enabled. scheduleNotification saves each notification as a JSON string under its nid in
 * the "YuNotification" preferences and sets a wake-up alarm whose broadcast reaches
 * NotificationReceiver, which calls showNotification. getAndShowNotifications replays the stored
 * entries through the same path. An entry is posted only while it is still stored and once its
 * trigger time has passed, and it is removed before posting. init must run first so the channel
 * exists and the icon-to-component map is filled, because the large icon and tap target follow
 * whichever mapped component changeAppIconMainThread left enabled.
 */
package com.talrivel;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Shared by createNotificationChannel and the builder in showNotification, so notifications on
     * Android 8+ take this channel's settings.
     */
    public static final String CHANNEL_ID = "channel_0";
    public static String TAG = "NotificationHelper";

    public static void init(Context context){
        // Fills the map that showNotification depends on for its icon and tap target.
        initComponentNames(context);
        createNotificationChannel(context);
    }
    public static void createNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26; on older releases no channel is made and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "SSRPG";
            String description = "SSRPG notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH; // High importance to appear fully in the notification bar
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            channel.setShowBadge(false); // Do not show a badge count

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Repeating this with an existing id does not reset settings the user changed, so
            // calling it on every init keeps them.
            notificationManager.createNotificationChannel(channel);
        }
    }
    public static void clearAllNotifications(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Removes only notifications already shown; scheduled alarms and stored entries remain, so
        // those can still appear later.
        notificationManager.cancelAll();
    }

    /**
     * Added to nid to form the alarm request code, e.g. nid 5 gives 30005; scheduling and
     * cancelling must use the same sum, and rescheduling the same nid replaces the earlier alarm.
     */
    public static int basebroadcastRequestCode = 30000;
    public static void cancelScheduledNotification(Context context,int nid) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The action must match the scheduled intent's, or the alarm is not found.
        intent.setAction(NotificationReceiver.FILTER);
        // Same request code and action produce a PendingIntent that matches the scheduled one for
        // AlarmManager.cancel; extras take no part in the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                basebroadcastRequestCode + nid,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                // Removing the stored entry also keeps getAndShowNotifications from showing it.
                clearNoShowNid(context,nid);
            }
        }
    }

    /**
     * Keys are the nid as decimal text, e.g. 42 becomes "42"; null means never scheduled,
     * cancelled or already shown.
     */
    public static String getNoShowNid(Context context,int nid){
        SharedPreferences prefs = context.getSharedPreferences("YuNotification",
                Context.MODE_PRIVATE);
        return prefs.getString(""+nid,null);
    }
    public static void clearNoShowNid(Context context,int nid) {
        SharedPreferences prefs = context.getSharedPreferences("YuNotification",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(""+nid);
        // apply writes to disk later but updates the in-memory map at once, so a following
        // getNoShowNid in this process already sees the removal.
        editor.apply();
    }
    public static void setNoShowNid(Context context,int type,String title,String msg,int nid,long triggerTime) {
        SharedPreferences prefs = context.getSharedPreferences("YuNotification",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        // Keys must match the names showNotification(Context, String) reads back; note "msg" here
        // versus "message" in the alarm intent extras.
        JSONObject data = new JSONObject();
        try {
            data.put("title",title);
            data.put("msg",msg);
            data.put("type",type);
            data.put("nid",nid);
            data.put("triggerTime",triggerTime);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Storing again under an existing nid overwrites the earlier entry.
        editor.putString(""+nid, data.toString());

        editor.apply();
    }
    public static final int TYPE_DEFAULT = 0;
    /**
     * A notification of this type is dropped while the app is in the foreground; any other type
     * skips that check.
     */
    public static final int TYPE_BACKGROUND = 1;

    public static void scheduleNotification(Context context,int type, String title, String message,int nid, int delay) {
        // delay is in seconds and the long literal widens the product, so large delays do not
        // overflow int, e.g. 3600 gives now plus 3,600,000 ms.
        long triggerTime = System.currentTimeMillis() + delay * 1000L;

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        intent.putExtra("nid", nid);
        intent.putExtra("triggerTime", triggerTime);
        // Must equal NotificationReceiver.FILTER or onReceive ignores the broadcast, and must
        // match the intent built in cancelScheduledNotification.
        intent.setAction(NotificationReceiver.FILTER);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                basebroadcastRequestCode + nid,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Stored before the alarm is set and even without an AlarmManager; showNotification
        // refuses any nid lacking an entry, so this store is what lets the display happen.
        setNoShowNid(context,type,title,message,nid,triggerTime);
        if (alarmManager != null) {
            // RTC_WAKEUP compares against wall-clock time, as triggerTime is, and wakes the
            // device; the system may defer delivery, and alarms do not survive a reboot, while
            // stored entries do.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
            );
        }
    }

    public static void getAndShowNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("YuNotification",
                Context.MODE_PRIVATE);
        // Entries not yet due are left stored by showNotification, so calling this repeatedly
        // posts each one only once it is due.
        Map<String, ?> allEntries = prefs.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Every value written by setNoShowNid is a String, so toString yields the stored JSON.
            showNotification(context, entry.getValue().toString());
        }
    }

    public static void showNotification(Context context,String data) {
        if(data ==null){
            return;
        }

        // A missing key or malformed JSON is caught and printed, leaving that entry stored.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String title = jsonObject.getString("title");
            String msg = jsonObject.getString("msg");
            int nid = jsonObject.getInt("nid");
            int type = jsonObject.getInt("type");
            long triggerTime = jsonObject.getLong("triggerTime");

            showNotification(context,type,title,msg,nid,triggerTime);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for a process named exactly as the package at IMPORTANCE_FOREGROUND; a missing
     * service or process list gives false, so background-type notifications are then shown.
     */
    public static boolean isAppInForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
    public static void showNotification(Context context,int type, String title, String message,int nid,long triggerTime) {
        // No stored entry means cancelled or already posted, which stops a late alarm or a
        // repeated replay from posting twice.
        if(getNoShowNid(context,nid) == null){
            return;
        }
        // Not yet due: the entry stays stored for a later call; the receiver's default trigger
        // time of twice the current time also ends here.
        if(triggerTime > System.currentTimeMillis()){
            return;
        }
        // Cleared before the foreground check, so a background-type notification skipped while the
        // app is open is dropped rather than retried.
        clearNoShowNid(context,nid);

        if(type == TYPE_BACKGROUND) {
            if(isAppInForeground(context)){
                Log.w(TAG,"showNotification isAppInForeground return");
                return;
            }
        }

        // The drawable id serves both as the large icon and as the key to the launcher component
        // opened on tap, keeping the two in step.
        int iconResourceId = getActiveComponentName(context);
        ComponentName activeName =     allComponentNames.get(iconResourceId);

        Intent intent = new Intent();
        intent.setComponent(activeName);
        // Every notification uses request code 0, and the intent names only the active component,
        // so all of them open the same entry point.
        PendingIntent pendingIntent =  PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int priority = NotificationCompat.PRIORITY_DEFAULT;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                // 使用一个小图标
                .setSmallIcon(R.drawable.notification_icon_small)
                // 设置通知内容
                .setContentText(message)
                // 点击后通知自动消失
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(priority);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResourceId));

        // An empty title leaves only the message text shown.
        if(!title.isEmpty()){
            builder.setContentTitle(title);
        }

        // 显示通知
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // id值应该唯一
        notificationManager.notify(nid, builder.build());


    }

    /**
     * Maps each large-icon drawable id to the launcher component using it; HashMap order is
     * unspecified, so if several were enabled the one found is not fixed.
     */
    static Map<Integer, ComponentName> allComponentNames = new HashMap<>();
    public static void initComponentNames(Context context) {
        allComponentNames.clear();
        allComponentNames.put(R.drawable.notification_icon_large128_gameactivity, new ComponentName(
                context.getPackageName(),
                "com.talrivel.GameActivity"));
        allComponentNames.put(R.drawable.notification_icon_large128_alternateicon1, new ComponentName(
                context.getPackageName(),
                "com.talrivel.AlternateIcon1"));
        allComponentNames.put(R.drawable.notification_icon_large128_alternateicon2, new ComponentName(
                context.getPackageName(),
                "com.talrivel.AlternateIcon2"));
        allComponentNames.put(R.drawable.notification_icon_large128_alternateicon3, new ComponentName(
                context.getPackageName(),
                "com.talrivel.AlternateIcon3"));
    }
    // Returns the large icon resource of the launcher component that is currently enabled
    public static int getActiveComponentName(Context context){
        PackageManager pm = context.getPackageManager();

        for(Map.Entry<Integer, ComponentName>  entry : allComponentNames.entrySet()){
            Integer icon = entry.getKey();
            ComponentName cn = entry.getValue();

            // Only an explicit ENABLED state matches; a component still in its default state does
            // not, so an untouched install falls through to the GameActivity icon.
            if(pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
                Log.w(TAG, "getActiveComponentName getPackageName:" + cn.getPackageName() + " getClassName:" + cn.getClassName() + " getShortClassName:" +cn.getShortClassName());
                return icon;
            }
        }

        return R.drawable.notification_icon_large128_gameactivity;
    }


    /**
     * Switches the launcher entry. "nil" selects GameActivity, and any other value becomes the
     * class name after "com.talrivel.".
     */
    public static  void changeAppIconMainThread(String value,Context context) {
        Log.w(TAG,"changeAppIconMainThread:" + value+ " getPackageName:" + context.getPackageName());
        PackageManager pm = context.getPackageManager();
        // value must be non-null; "nil" maps to the GameActivity entry.
        if (value.equals("nil")) {
            value = "GameActivity";
        }

        ComponentName gameActivity = new ComponentName(
                context.getPackageName(),
                "com.talrivel.GameActivity");
        try {
            ComponentName chosen = new ComponentName(
                    context.getPackageName(),
                    "com.talrivel." + value);
            ComponentName alternateIcon1 = new ComponentName(
                    context.getPackageName(),
                    "com.talrivel.AlternateIcon1");
            ComponentName alternateIcon2 = new ComponentName(
                    context.getPackageName(),
                    "com.talrivel.AlternateIcon2");
            ComponentName alternateIcon3 = new ComponentName(
                    context.getPackageName(),
                    "com.talrivel.AlternateIcon3");

            // All four are disabled before the chosen one is enabled, so only the chosen entry
            // stays enabled; DONT_KILL_APP keeps the running process alive.
            pm.setComponentEnabledSetting(gameActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(alternateIcon1, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(alternateIcon2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(alternateIcon3, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(chosen, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception exception) {
            Log.e(TAG,"changeAppIconMainThread error");
            exception.printStackTrace();
            // Runs when enabling fails, e.g. a value naming no declared component, so the app is
            // left with the GameActivity launcher entry.
            pm.setComponentEnabledSetting(gameActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

}
