/*
 * Checks the privacy and agreement page URLs. These are the main-screen buttons that open them,
 * the bundled HTML pages in the assets, common headers turned into query parameters, and pages
 * chosen by the device's brand and maker. Build.BRAND and Build.MANUFACTURER are static fields, so
 * they are saved at construction, swapped by reflection in a test, and put back after each test
 * along with the cleared headers.
 */
package helper

import android.os.Build
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.dreamlin.data_core.interceptor.Common
import com.whyd.hjdfd.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PrivacyUrlsTest {
    private val brand = Build.BRAND
    private val manufacturer = Build.MANUFACTURER

    @After
    fun restore() {
        Common.headers.clear()
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
    }

    private fun device(brand: String, manufacturer: String) {
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
    }

    @Test
    fun launcherOpensEachPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        // && binds tighter than ||, so only Buttons pass, either with a label starting with 第三方 or
        // with one containing 政策. Clicks follow the list order, which the expected URLs match.
        val opened = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it is Button && it.text.startsWith("第三方") || it is Button && it.text.contains("政策") }
            .map {
                it.performClick()
                shadowOf(activity).nextStartedActivity.getStringExtra("linkUrl")
            }
        // The first two are bundled pages under the asset base, written with four slashes after
        // file:, and the third is a hosted page.
        assertEquals(
            listOf(
                "file:////android_asset/web/third.html",
                "file:////android_asset/web/privacy.html",
                "https://static.example/app/privacy/hjdfd/hjdfd-privacy.html"
            ), opened
        )
    }

    @Test
    fun bundledPagesShipWithTheApp() {
        for (page in listOf(PrivacyUrls.thirdPartyUrl(), PrivacyUrls.privacyPageUrl(), PrivacyUrls.agreementPageUrl())) {
            // Removing the asset base leaves the file name. The file is read from
            // src/main/assets/web relative to the working directory, so the test passes only when
            // run with the module directory as working directory.
            val name = page.removePrefix(RetrofitHolder.getAssetBaseUrl())
            assertTrue(File("src/main/assets/web/$name").readText().contains("<html>"))
        }
    }

    @Test
    fun commonHeadersBecomeQueryParameters() {
        // No headers give no query string. Two headers become ?a=1&b=2 in insertion order, which
        // the LinkedHashMap behind Common.headers keeps.
        assertEquals("https://pages.example/thirdPage.html", PrivacyUrls.groupPageUrl())
        Common.headers["a"] = "1"
        Common.headers["b"] = "2"
        assertEquals("https://pages.example/thirdPage.html?a=1&b=2", PrivacyUrls.groupPageUrl())
    }

    @Test
    fun brandPagesFollowTheDevice() {
        // The maker decides, not the brand. When the brand differs from its maker, as in the first
        // and third cases, the maker's page is used, lower-cased in the file name. A maker without
        // its own page gets the plain agreement page.
        device("Redmi", "Xiaomi")
        assertEquals("https://static.example/app/privacy/hjdfd/hjdfd-xiaomi-privacy.html", PrivacyUrls.brandPrivacyUrl())
        device("HONOR", "HONOR")
        assertEquals("https://static.example/app/privacy/hjdfd/hjdfd-honor-agreement.html", PrivacyUrls.brandAgreementUrl())
        device("HONOR", "HUAWEI")
        assertEquals("https://static.example/app/privacy/hjdfd/hjdfd-huawei-privacy.html", PrivacyUrls.brandPrivacyUrl())
        device("google", "Google")
        assertEquals("https://static.example/app/privacy/hjdfd/hjdfd-agreement.html", PrivacyUrls.brandAgreementUrl())
    }
}
