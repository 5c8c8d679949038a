/*
 * The app's launcher: sets up the store and the network service, then gives a button for each
 * helper, with their results shown in the text at the top.
 */
package com.whyd.hjdfd

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dreamlin.base.ui.NoBindActivity
import com.dreamlin.data_core.share.CoreMMKV
import com.dreamlin.extension.openActivity
import com.whyd.hjdfd.common.component.WebActivity
import helper.AppHelper
import helper.InviteNavigator
import helper.PrivacyUrls
import helper.RetrofitHolder

class MainActivity : NoBindActivity() {
    private lateinit var output: TextView
    private lateinit var list: LinearLayout

    /**
     * Builds the screen in code: output first, then the buttons and the two version fields, with
     * the whole list wrapped in a ScrollView at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The store and the Retrofit service are set up before showAgreed(), which reads the base
        // URL for the top text.
        CoreMMKV.init(this)
        RetrofitHolder.getApi()
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        output = TextView(this)
        // output is added first, so it stays child 0 of list; AppStartExample reads it from that
        // position.
        list.addView(output)
        showAgreed()
        button("同意协议") {
            AppHelper.setAgreed()
            showAgreed()
        }
        button("在线客服") { AppHelper.openCustomerService(this) }
        button("内存信息") { output.text = AppHelper.memoryUsageText(this) }
        button("邀请赚钱") { InviteNavigator.openInviteFragment(this) }
        page("第三方信息共享清单") { PrivacyUrls.thirdPartyUrl() }
        page("隐私政策") { PrivacyUrls.privacyPageUrl() }
        page("用户协议") { PrivacyUrls.agreementPageUrl() }
        page("官方群") { PrivacyUrls.groupPageUrl() }
        page("隐私政策（品牌）") { PrivacyUrls.brandPrivacyUrl() }
        page("用户协议（品牌）") { PrivacyUrls.brandAgreementUrl() }
        // The hints only show while a field is empty; compareVersions gets the typed text, so an
        // empty field passes an empty string, not its hint.
        val version1 = EditText(this).apply { hint = "1.1.0" }
        val version2 = EditText(this).apply { hint = "1.2" }
        list.addView(version1)
        list.addView(version2)
        button("比较版本") {
            val result = AppHelper.compareVersions(version1.text.toString(), version2.text.toString())
            output.text = "${version1.text} vs ${version2.text}: $result"
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun showAgreed() {
        output.text = "已同意协议: ${AppHelper.isAgreed()}\nAPI: ${RetrofitHolder.getRetrofit().baseUrl()}"
    }

    /**
     * Views are appended in call order, so the buttons appear in the order onCreate creates them.
     */
    private fun button(label: String, onClick: () -> Unit) {
        list.addView(Button(this).apply {
            text = label
            setOnClickListener { onClick() }
        })
    }

    /**
     * url runs at click time, not at layout; "title" and "linkUrl" are the extras WebActivity
     * reads.
     */
    private fun page(title: String, url: () -> String) = button(title) {
        openActivity(WebActivity::class.java, Bundle().apply {
            putString("title", title)
            putString("linkUrl", url())
        })
    }
}
