/*
 * Drives the app's main screen under Robolectric and checks the helper code behind its buttons:
 * agreement storage, version comparison, the customer-service page URL, the kept user id, memory
 * text, the invite fragment and the Retrofit setup. Buttons are found by label in the LinearLayout
 * inside the ScrollView that fills the content view. After each click the main looper is idled so
 * posted work finishes. The common headers object is global, so the tests that use it clear it.
 */
package helper

import android.app.ActivityManager
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.dreamlin.data_core.interceptor.Common
import com.dreamlin.data_core.share.CoreMMKV
import com.whyd.hjdfd.MainActivity
import com.whyd.hjdfd.business.invite.InviteMoneyFragment
import com.whyd.hjdfd.common.component.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class AppTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun press(label: String) {
        // Clicks the first child of that list that is a Button with exactly this text; first
        // throws if none matches.
        val list = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it is Button && it.text == label }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun agreementIsStored() {
        assertFalse(AppHelper.isAgreed())
        // Agreement is off at first. The agree button turns it on, and the flag is also written as
        // keyAgree in the core_mmkv preferences.
        press("同意协议")
        assertTrue(AppHelper.isAgreed())
        assertTrue(activity.getSharedPreferences("core_mmkv", Context.MODE_PRIVATE).getBoolean("keyAgree", false))
    }

    @Test
    fun versionsCompareByNumericParts() {
        // Parts compare as numbers, and missing parts count as zero, so 1.2 equals 1.2.0 and 10
        // outranks 9. A non-numeric part ranks below 0, so 1.x sorts under 1.0, and the first
        // differing part decides, so 2.0 beats 1.x.
        assertEquals(0, AppHelper.compareVersions("1.2", "1.2.0"))
        assertEquals(1, AppHelper.compareVersions("1.10", "1.9"))
        assertEquals(-1, AppHelper.compareVersions("1.9", "1.10"))
        assertEquals(-1, AppHelper.compareVersions("1.x", "1.0"))
        assertEquals(1, AppHelper.compareVersions("2.0", "1.x"))
    }

    @Test
    fun customerServiceOpensWebActivity() {
        // Cleared first so the URL carries no header parameters.
        Common.headers.clear()
        press("在线客服")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("在线客服", started.getStringExtra("title"))
        val url = started.getStringExtra("linkUrl")!!
        // The URL holds a staff id, then the user id and app version 1.1.0 as query parameters.
        assertTrue(url, url.startsWith("https://chat.example/chat.html?staffid="))
        assertTrue(url, url.contains("&userId=${com.whyd.hjdfd.global.GlobalInstance.userId()}&appVersion=1.1.0"))
        // Starting WebActivity with that intent shows the title and loads the exact URL in the
        // WebView that fills its content.
        val web = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        assertEquals("在线客服", web.title)
        val view = web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // A common header is appended after the existing parameters as &channel=c1. Clearing the
        // map before the assert keeps it empty for other tests even if the assert fails.
        Common.headers["channel"] = "c1"
        press("在线客服")
        val withHeaders = shadowOf(activity).nextStartedActivity.getStringExtra("linkUrl")!!
        Common.headers.clear()
        assertEquals("$url&channel=c1", withHeaders)
    }

    @Test
    fun userIdIsKeptAcrossStarts() {
        val first = com.whyd.hjdfd.global.GlobalInstance.userId()
        // Initializing the storage again, as a new start would, must not change the user id.
        CoreMMKV.init(RuntimeEnvironment.getApplication())
        assertEquals(first, com.whyd.hjdfd.global.GlobalInstance.userId())
    }

    @Test
    fun memoryTextInWholeMiB() {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 8_589_934_592
            // 8 GiB total is 8192 MiB. Available 3,221,750,000 bytes is about 3072.5 MiB, shown as
            // 3072, and used 5,368,184,592 bytes is just under 5119.5 MiB, shown as 5119. Each
            // figure is truncated on its own, so the two parts add up to 8191.
            availMem = 3_221_750_000
        })
        assertEquals("总内存:8192MB\n已使用内存:5119MB\n可用内存:3072MB", AppHelper.memoryUsageText(activity))
    }

    @Test
    fun memoryPlaceholderWithoutActivityManager() {
        val context = object : android.content.ContextWrapper(activity) {
            // With no system service, a fixed placeholder text is returned and checked exactly,
            // punctuation included.
            override fun getSystemService(name: String): Any? = null
        }
        assertEquals("总内存：\n已使用内存\n可用内存:", AppHelper.memoryUsageText(context))
    }

    @Test
    fun inviteFragmentIsShownOnce() {
        // Pressed twice, the fragment is added once, leaving a single back stack entry and a
        // visible fragment under its class name tag. executePendingTransactions flushes the
        // committed transactions first.
        press("邀请赚钱")
        press("邀请赚钱")
        activity.fragmentManager.executePendingTransactions()
        val fragment = activity.fragmentManager.findFragmentByTag(InviteMoneyFragment::class.java.name)
        assertNotNull(fragment)
        assertTrue(fragment!!.isVisible)
        assertEquals(1, activity.fragmentManager.backStackEntryCount)
    }

    @Test
    fun noInviteFragmentOnAFinishingActivity() {
        activity.finish()
        // Neither a finishing activity nor null may add the fragment.
        InviteNavigator.openInviteFragment(activity)
        InviteNavigator.openInviteFragment(null)
        assertNull(activity.fragmentManager.findFragmentByTag(InviteMoneyFragment::class.java.name))
    }

    @Test
    fun retrofitServesTheProductionApi() {
        // The Retrofit instance points at the production API base.
        assertEquals("https://api.example/shua-hjdfd/", RetrofitHolder.getRetrofit().baseUrl().toString())
        assertTrue(RetrofitHolder.getApi() is api.RetrofitApi)
    }
}
