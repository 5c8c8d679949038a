/*
 * The start of the app: launches its launcher activity under Robolectric, presses each button in
 * turn and prints what each produced.
 * Run: mvn -q -B test -Dtest=AppStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.whyd.hjdfd

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.whyd.hjdfd.business.invite.InviteMoneyFragment
import com.whyd.hjdfd.common.component.WebActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartExample {
    /**
     * Finds the output text as the first child of the LinearLayout inside the ScrollView, the
     * layout MainActivity builds, then clicks every Button in order and prints the result of each.
     */
    @Test
    @Suppress("DEPRECATION")
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        val output = list.getChildAt(0) as TextView
        println("[app] started: ${output.text.toString().replace('\n', ' ')}")
        val versions = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<EditText>()
        // 1.10 against 1.9 is a case where text order and part-by-part numeric order disagree: as
        // strings "1.10" sorts first, but 10 is greater than 9.
        versions[0].setText("1.10")
        versions[1].setText("1.9")
        for (i in 0 until list.childCount) {
            val button = list.getChildAt(i) as? Button ?: continue
            button.performClick()
            ShadowLooper.idleMainLooper()
            // nextStartedActivity removes the intent it returns, so each click sees only the
            // activity it started itself, or null.
            val started = shadowOf(activity).nextStartedActivity
            val fragment = activity.fragmentManager.findFragmentByTag(InviteMoneyFragment::class.java.name)
            val result = when {
                // Builds WebActivity from the captured intent so its title and linkUrl extras are
                // read; the WebView is content child 0 because WebActivity sets it as its whole
                // content.
                started != null -> Robolectric.buildActivity(WebActivity::class.java, started).setup().get().let {
                    "opened ${it.javaClass.simpleName} titled ${it.title}, loading " +
                        shadowOf(it.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).lastLoadedUrl
                }
                // The fragment stays once added, so the label check keeps later buttons from being
                // reported as showing it.
                fragment != null && fragment.isVisible && button.text == "邀请赚钱" ->
                    "shows ${fragment.javaClass.simpleName}: ${(fragment.view as TextView).text}"
                else -> output.text.toString().replace('\n', ' ')
            }
            println("[app] ${button.text}: $result")
        }
    }
}
