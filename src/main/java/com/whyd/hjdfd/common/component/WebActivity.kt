/*
 * A web page: loads the extra linkUrl and shows the extra title as the page's title.
 */
package com.whyd.hjdfd.common.component

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("linkUrl")?.let { webView.loadUrl(it) }
    }
}
