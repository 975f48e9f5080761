/*
 * Keeps the Application from the first init call and a list of weak references to activities,
 * which getTopActivity reads to find the newest one still alive. init must run before getApp, or
 * getApp throws. The lifecycle callbacks registered by init keep the list in order: create and
 * resume move an activity to the end, and destroy removes it. Weak references keep the list from
 * holding finished activities in memory.
 */
package com.xd.sdk.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The application and its activities, newest last, followed from init on.
 */
object LifeUtil {
    private var app: Application? = null
    private val activities = mutableListOf<WeakReference<Activity>>()

    @JvmStatic
    fun init(activity: Activity) {
        // The callbacks are registered only on the first call; a later init with another activity
        // only adds that activity to the list.
        if (app == null) {
            app = activity.application
            activity.application.registerActivityLifecycleCallbacks(Callbacks)
        }
        if (activities.none { it.get() === activity }) activities.add(WeakReference(activity))
    }

    @JvmStatic
    fun getApp(): Application = app ?: throw IllegalStateException("LifeUtil is not initialized")

    @JvmStatic
    fun getTopActivity(): Activity? {
        // Collected entries are pruned first, then finishing or destroyed ones are skipped from
        // the end, so null comes back when none is alive.
        activities.removeAll { it.get() == null }
        return activities.lastOrNull { ActivityUtils.isActivityAlive(it.get()) }?.get()
    }

    private object Callbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Removing before adding moves an existing entry to the end instead of duplicating it.
            activities.removeAll { it.get() === activity }
            activities.add(WeakReference(activity))
        }

        override fun onActivityResumed(activity: Activity) {
            // Resume counts as create, so the activity brought to the front becomes the top.
            onActivityCreated(activity, null)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.removeAll { it.get() === activity || it.get() == null }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
