/*
 * Receives the alarm broadcasts set by NotificationHelper.scheduleNotification and passes their
 * extras to NotificationHelper.showNotification, which decides whether to post.
 */
package com.talrivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String FILTER = "com.talrivel.ACTION_Notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (FILTER.equals(intent.getAction())) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int nid =     intent.getIntExtra("nid",1000);
            int type = intent.getIntExtra("type",NotificationHelper.TYPE_DEFAULT);
            // A missing trigger time defaults to twice the current time, far in the future, so
            // showNotification returns without posting.
            long triggerTime = intent.getLongExtra("triggerTime",System.currentTimeMillis() * 2);
            NotificationHelper.showNotification(context,type, title, message,nid,triggerTime);
        }
    }
}
