/*
 * Drives the agreement flow from start to finish under Robolectric. Each test sets country,
 * version and reachability through AgreementArea, then starts XDGCommon.initSDK through init. It
 * then taps the shown dialog as a player would and checks the init callback kept in result. The
 * helpers share that one result field and the topmost shown dialog. init resets result and waits
 * for either the callback or a dialog with the bottom buttons, so every tap helper needs an init
 * first. upload passes a user to AgreementManager and reads back at most one new AgreementArea
 * confirm record, which the tests compare field by field.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.TapLoginHelper
import com.xd.intl.common.R
import com.xd.sdk.common.XDCommonCore
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.common.bean.XDGUser
import com.xd.sdk.common.data.model.InitParams
import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.common.utils.LocalCacheManager
import com.xd.sdk.common.utils.Res
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.enginebridge.EngineBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.AgreementArea
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AgreementManagerTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own set-up activity and
     * controller; aDialogRecreatedWhileShownStillReportsTheChoice recreates it.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val server = StandInServer.get().baseUrl()
    /**
     * Null until the initSDK callback runs, then (success, error). true to null means init
     * finished; null right after init means a dialog is waiting.
     */
    private var result: Pair<Boolean, XDGError?>? = null

    /**
     * Starts each test as a fresh Korean install at version 1.0.0 with the server up. Clearing
     * both preference files keeps an earlier test's signed agreement or cached config from
     * carrying over. defaultsFollowTheRegion calls this again between its cases.
     */
    @Before
    fun freshInstall() {
        AgreementArea.setCountry("KR")
        AgreementArea.setVersion("1.0.0")
        AgreementArea.setDown(false)
        LifeUtil.init(activity)
        for (name in listOf("new_agreement_cache_config", "xdg_local_cache")) {
            LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
        }
        GlobalUserStore.saveXDUser(null)
    }

    /**
     * Clears both user and token so a login in one test cannot carry into the next.
     */
    @After
    fun logOut() {
        GlobalUserStore.saveXDUser(null)
        GlobalUserStore.saveAccessToken(null)
    }

    /**
     * config is pasted raw right after the hostReplacement object, so it must begin with a comma,
     * as the cases in defaultsFollowTheRegion do.
     */
    private fun init(config: String = "") {
        result = null
        val hosts = listOf("common-global", "common-cn", "ip", "account-global").joinToString(",") { "\"https://$it.xd-sdk.example\":\"$server\"" }
        val json = """{"clientId":"c","region":"GLOBAL","agreementUIEnable":true,"hostReplacement":{$hosts}$config}"""
        XDGCommon.initSDK(activity, InitParams(configJson = json)) { ok, error -> result = ok to error }
        // Returns once the callback has run, when no dialog was needed, or once a dialog holding
        // ll_bottom_button is up. Otherwise await fails after five seconds.
        await { result != null || top()?.findViewById<View>(R.id.ll_bottom_button) != null }
    }

    /**
     * The last dialog still showing. A dialog opened over the agreement dialog wins, and dismissed
     * ones are skipped.
     */
    private fun top(): View? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView

    /**
     * Depth-first search that checks a view before its children and returns the first match in
     * child order.
     */
    private fun find(v: View, match: (View) -> Boolean): View? =
        if (match(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** Taps the text as a player would: the view that takes the tap around it. */
    private fun click(text: String) {
        // fail throws, so the let { return } only satisfies the elvis type; a text that is not on
        // screen ends the test here.
        var v = find(top()!!) { it is TextView && it.text.toString() == text } ?: fail("no $text").let { return }
        // Climbs from the matched TextView to the nearest ancestor with a click listener, such as
        // the option row around a label.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        // Runs the work the click posted, such as dismissing the dialog or delivering the init
        // callback.
        ShadowLooper.idleMainLooper()
    }

    private fun tap(id: Int) {
        top()!!.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * One CheckBox for each row of ll_options_container, in display order. In the first KR test
     * there are five, and the first three are required.
     */
    private fun options(): List<CheckBox> = top()!!.findViewById<LinearLayout>(R.id.ll_options_container)
        .let { g -> (0 until g.childCount).map { g.getChildAt(it).findViewById(R.id.cb_options) } }

    /** Agrees, accepting all when required boxes are unticked. */
    private fun agree() {
        (top()!!.findViewById<LinearLayout>(R.id.ll_bottom_button).getChildAt(0)).performClick()
        ShadowLooper.idleMainLooper()
        // Taps tv_right_button only if the first tap did not finish init and a second dialog
        // showing that button appeared; if result is already set, nothing more is tapped.
        if (result == null && top()?.findViewById<View>(R.id.tv_right_button) != null) tap(R.id.tv_right_button)
    }

    /**
     * Returns the one confirm record sent for user, or null when none was sent. The user is saved
     * first so the upload runs as that logged-in player.
     */
    private fun upload(user: String): Map<String, Any>? {
        val before = AgreementArea.confirms().size
        GlobalUserStore.saveXDUser(XDGUser(user))
        AgreementManager.instance.uploadAgreementConfirm(user)
        // The upload is not awaited here, so the test sleeps and then idles the looper before
        // reading the records.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        // Counts only records added after before; more than one new record fails the test.
        return AgreementArea.confirms().drop(before).let { assertTrue(it.size <= 1); it.firstOrNull() }
    }

    @Test
    fun krAgreeAsksUntilRequiredOptionsAreTickedThenContinuesInit() {
        init()
        assertNull(result)
        click("Start")
        // On the prompt that Start raises while required boxes are unticked, tv_left_button goes
        // back to the list without ending init.
        tap(R.id.tv_left_button)
        assertNull(result)
        listOf("(Required) Terms of Service", "(Required) Privacy Policy", "(Required) I am 14 or older").forEach { click(it) }
        // Only the three required rows are ticked; the two push rows stay off, which is why day
        // push is disabled below.
        assertEquals(listOf(true, true, true, false, false), options().map { it.isChecked })
        click("Start")
        assertEquals(true to null, result)
        assertTrue(XDGCommon.isInitialized())
        assertFalse(LocalCacheManager.isCurrentKRDayPushServiceEnable())
    }

    @Test
    fun aDialogRecreatedWhileShownStillReportsTheChoice() {
        init()
        // Recreates the activity while the dialog is shown; the choice must still reach the
        // callback passed to the earlier init.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        click("Agree to all")
        click("Start")
        assertEquals(true to null, result)
    }

    @Test
    fun selectAllTicksEveryOptionAndKeepsThePushChoices() {
        init()
        click("Agree to all")
        assertTrue(options().all { it.isChecked })
        // A second tap on Agree to all unticks every option.
        click("Agree to all")
        assertTrue(options().none { it.isChecked })
        click("Agree to all")
        click("Start")
        assertEquals(true to null, result)
        assertTrue(LocalCacheManager.isCurrentKRDayPushServiceEnable() && LocalCacheManager.isCurrentKRNightPushServiceEnable())
        // Both push choices travel in the upload extras next to the three required ones.
        assertEquals(mapOf("agreement" to true, "privacy" to true, "age" to true, "dayPush" to true, "nightPush" to true), upload("u1")!!["extras"])
    }

    @Test
    fun confirmedDeclineReachesTheExitCallback() {
        AgreementArea.setCountry("JP")
        init()
        // For JP, Decline first opens a tips dialog. btn_check_protocol goes back with no result;
        // only btn_disagree on a second Decline ends init with AGREEMENT_DECLINED_CODE.
        click("Decline")
        assertNotNull(top()!!.findViewById(R.id.tv_tips))
        tap(R.id.btn_check_protocol)
        assertNull(result)
        click("Decline")
        tap(R.id.btn_disagree)
        assertEquals(false, result!!.first)
        assertEquals(XDCommonCore.AGREEMENT_DECLINED_CODE, result!!.second!!.code)
    }

    @Test
    fun unreachableServerFallsBackToTheCacheThenTheDefaults() {
        AgreementArea.setDown(true)
        init()
        // With the server down and nothing cached, the title comes from the default string
        // resource.
        assertEquals(Res.getStringValue(activity, "xdg_default_agreement_title_first"), top()!!.findViewById<TextView>(R.id.tv_title).text)
        agree()
        assertEquals(true to null, result)

        // A reachable JP run now stores its agreement. With the server down again, the summary
        // shows that stored one, whose text includes (server, 1.0.0).
        AgreementArea.setDown(false)
        AgreementArea.setCountry("JP")
        init()
        agree()
        AgreementArea.setDown(true)
        init()
        assertTrue(top()!!.findViewById<TextView>(R.id.tv_summary).text.contains("(server, 1.0.0)"))
    }

    @Test
    fun loginConfirmsOncePerVersionAndANewVersionAsksAgain() {
        AgreementArea.setCountry("JP")
        init()
        agree()
        val before = AgreementArea.confirms().size
        // Logs in through the account bridge as a game would. The login path itself sends the
        // confirm, so the test waits for the record count to grow instead of calling upload.
        EngineBridge.call(activity, "XDGBridgeAccount", "loginByType", """{"loginType":"TAP_TAP"}""") {}
        ShadowLooper.idleMainLooper()
        TapLoginHelper.approve("alice")
        await { AgreementArea.confirms().size > before }
        val user = GlobalUserStore.currentXDUser!!.id!!
        val sent = AgreementArea.confirms().last()
        // The record carries region DF for a JP player, the signed version and the clientId c from
        // init.
        assertEquals(listOf(user, "DF", "1.0.0", "c"), listOf(sent["account"], sent["region"], sent["version"], sent["clientId"]))
        // A second upload for the same user and version sends nothing.
        assertNull(upload(user))

        // With 1.0.0 signed, init finishes without a dialog. Raising the version to 1.0.1 shows
        // the updated title, and the next upload carries 1.0.1.
        init()
        assertEquals(true to null, result)
        AgreementArea.setVersion("1.0.1")
        init()
        assertEquals("Updated Terms of Service", top()!!.findViewById<TextView>(R.id.tv_title).text)
        agree()
        assertEquals("1.0.1", upload(user)!!["version"])
    }

    @Test
    fun clearShowsTheSignedAgreementAgain() {
        AgreementArea.setCountry("JP")
        init()
        agree()
        upload("u1")
        init()
        assertEquals(true to null, result)
        var agreed = false
        // clear shows the signed agreement again and runs the lambda once the player agrees.
        AgreementManager.instance.clear(activity) { agreed = true }
        ShadowLooper.idleMainLooper()
        assertEquals("Terms of Service", top()!!.findViewById<TextView>(R.id.tv_title).text)
        agree()
        assertTrue(agreed)
    }

    @Test
    fun defaultsFollowTheRegion() {
        AgreementArea.setDown(true)
        // Each config suffix maps to the region sent, the version sent and the option count, all
        // with the server down. Upper-case KR gives KR, 1.0.1 and five options; lower-case kr
        // gives DF with none; US gives one; region CN gives DF.
        val cases = listOf(
            ""","targetCountryOrRegion":"KR"""" to listOf("KR", "1.0.1", 5),
            ""","targetCountryOrRegion":"kr"""" to listOf("DF", "1.0.0", 0),
            ""","targetCountryOrRegion":"US"""" to listOf("US", "1.0.0", 1),
            ""","region":"CN"""" to listOf("DF", "1.0.0", 0),
        )
        for ((config, expected) in cases) {
            freshInstall()
            AgreementArea.setDown(true)
            init(config)
            val optionCount = options().size
            agree()
            // The upload needs the server, so it is up only around upload and down again for the
            // next case.
            AgreementArea.setDown(false)
            // Each case uses its own user id, so a confirm from an earlier case cannot suppress
            // this upload.
            val sent = upload("u-$config")!!
            AgreementArea.setDown(true)
            assertEquals(expected, listOf(sent["region"], sent["version"], optionCount))
        }
    }

    @Test
    fun anOldSdkRecordCountsAsSignedOnce() {
        // An agreed flag in the per-region, per-user file privacy_preference_KR_u9 counts as
        // signed. Init finishes, the file is emptied, and a second init still finishes without it.
        GlobalUserStore.saveXDUser(XDGUser("u9"))
        val old = LifeUtil.getApp().getSharedPreferences("privacy_preference_KR_u9", Context.MODE_PRIVATE)
        old.edit().putBoolean("agreed", true).commit()
        init()
        assertEquals(true to null, result)
        assertTrue(old.all.isEmpty())
        init()
        assertEquals(true to null, result)
    }
}

/** Lets the main looper and the requests run until [done], for up to five seconds. */
internal fun await(done: () -> Boolean) {
    // 250 rounds of 20 ms give the five seconds. The check runs after each idle so that a callback
    // posted to the main looper counts.
    repeat(250) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
