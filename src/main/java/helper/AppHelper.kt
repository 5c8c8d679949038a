/*
 * Holds small app-wide helpers that work independently of each other. The only state they touch is
 * the agreement flag stored in MMKV under keyAgree, which isAgreed reads as false until setAgreed
 * has written it. The other helpers build a customer-service chat link, compare dotted version
 * strings and format device memory figures as text.
 */
package helper

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle

import com.dreamlin.base.ui.NoBindActivity
import com.dreamlin.data_core.share.CoreMMKV
import com.dreamlin.extension.openActivity
import com.dreamlin.utils.ThreadUtils
import com.tencent.bugly.crashreport.CrashReport
import com.whyd.hjdfd.common.component.WebActivity
import com.whyd.hjdfd.global.GlobalInstance
import kotlin.math.max

object AppHelper {
    fun isAgreed(): Boolean = CoreMMKV.mmkv.decodeBool("keyAgree", false)
    fun setAgreed() {
        CoreMMKV.mmkv.encode("keyAgree", true)
    }
    /** 比较两个版本号大小，前者大则返回一个正数，后者大返回一个负数，相等则返回0 */
    fun compareVersions(version1: String, version2: String): Int {
        // A missing trailing part counts as 0, so 1.2 and 1.2.0 compare equal. Parts compare as
        // integers, not text, so 1.10 is greater than 1.9.
        val v1 = version1.split(".").toTypedArray()
        val v2 = version2.split(".").toTypedArray()
        val len = max(v1.size, v2.size)
        var diff: Int
        for (i in 0 until len) {
            // If any part that is read is not numeric, the exception goes to the crash reporter
            // and the result is -1, the same as when version1 is lower.
            try {
                val num1 = if (v1.size > i) v1[i].toInt() else 0
                val num2 = if (v2.size > i) v2[i].toInt() else 0
                diff = num1 - num2
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                CrashReport.postCatchedException(e, ThreadUtils.mainThread)
                return -1
            }
            // The first differing part decides the result, so the method returns only -1, 0 or 1,
            // never the raw difference.
            if (diff > 0) return 1
            if (diff < 0) return -1
        }
        return 0
    }
    fun openCustomerService(app: NoBindActivity) {
        val customerServiceUrl =
            "https://chat.example/chat.html?staffid=STAFF_ID&groupid=GROUP_ID&product=hjdfd&productName=怀旧大饭店&userId=${GlobalInstance.userId()}&appVersion=1.1.0"
        val params = Bundle().apply {
            putString("title", "在线客服")
            putString("linkUrl", PrivacyUrls.appendCommonParams(customerServiceUrl))
        }
        app.openActivity(WebActivity::class.java, params)
    }

    /** 获得可用内存和总内存信息 */
    fun memoryUsageText(context: Context): String {
        // This placeholder has no numbers and is returned unchanged when the system service is not
        // an ActivityManager.
        var memoryUsageText = "总内存：\n已使用内存\n可用内存:"
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.let {
                val memInfo = ActivityManager.MemoryInfo()
                it.getMemoryInfo(memInfo)
                // Byte counts are integer-divided down to whole MiB, so 8,589,934,592 bytes shows
                // as 8192. The used figure is subtracted in bytes before dividing, so it is
                // truncated only once.
                val availMem = memInfo.availMem / (1024 * 1024)
                val totalMem = memInfo.totalMem / (1024 * 1024)
                val usedMem = (memInfo.totalMem - memInfo.availMem) / (1024 * 1024)
                memoryUsageText = "总内存:${totalMem}MB\n已使用内存:${usedMem}MB\n可用内存:${availMem}MB"
            }
        return memoryUsageText
    }

}
