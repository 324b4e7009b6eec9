package com.evmetor.renx.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evmetor.renx.R
import com.evmetor.renx.databinding.ActivityWebViewPreviewBinding
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.ext.toast
import com.jalvitix.basic.util.StatusBarUtil

/**
 * 网页预览页：标题栏 + WebView，用于用户协议、隐私政策等页面。
 */
class WebViewPreviewActivity : BaseVBActivity<ActivityWebViewPreviewBinding>() {

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_URL = "extra_url"

        fun open(context: Context, title: String?, url: String) {
            context.startActivity(
                Intent(context, WebViewPreviewActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_URL, url)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)

        binding.btnBack.onSingleClick { finish() }
        binding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() }
            ?: getString(R.string.web_preview_title_default)

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding.progressBar.progress = newProgress
                binding.progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the page itself counts, not of one of its images or scripts.
                if (request.isForMainFrame) {
                    binding.progressBar.visibility = View.GONE
                    toast(getString(R.string.web_preview_load_error))
                }
            }
        }
        binding.webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }
}
