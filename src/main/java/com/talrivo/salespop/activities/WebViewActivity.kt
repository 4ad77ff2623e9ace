/*
 * Shows a post's link inside a WebView with JavaScript on, keeping links whose host contains
 * "salespop" in the view and handing every other link to an external browser through
 * IntentActions. Back presses, including the toolbar's up arrow, step back through the WebView
 * history before leaving the activity.
 */
package com.talrivo.salespop.activities

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.IntentActions
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : PostActivity() {

    // Read once, on first use; falls back to an empty string when the binding has no data wrapper,
    // post or link.
    val url: String by lazy { binding.dataWrapper?.post?.link ?: "" }

    override fun getContentLayoutId(): Int  = R.layout.activity_webview

    override fun initToolbar() {
        title = binding.blogTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun initViews() {
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = CustomWebClient()
        webView?.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView?.goBack()
        } else super.onBackPressed()

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    inner class CustomWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val host = request?.url?.host

            if (host != null && host.contains("salespop")) return false

            IntentActions.intentActionBrowser(this@WebViewActivity, request?.url.toString())
            return true
        }

    }

}
