/*
 * Builds the settings screen: a back button, the app version read from the build config, two legal
 * rows that open a web preview, and a check-update row. Tapping check update launches the view
 * model's suspend request. The result comes back only through the view model's state flow, which
 * observeViewModel watches. A success becomes either an update dialog or a toast, and a failure
 * becomes a toast. The dialog's download button passes the link to any app that can view it.
 */
package com.evmetor.renx.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import com.evmetor.renx.BuildConfig
import com.evmetor.renx.R
import com.evmetor.renx.common.WebViewPreviewActivity
import com.evmetor.renx.net.AppUpdateData
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.ext.stateFlowLaunch
import com.jalvitix.basic.ext.toast
import com.jalvitix.basic.ext.vmObserver
import com.jalvitix.basic.util.StatusBarUtil
import com.evmetor.renx.databinding.ActivitySettingsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Settings 页：头部返回、App 信息、Legal 协议入口、Check update。
 */
class SettingsActivity : BaseVBActivity<ActivitySettingsBinding>() {

    /**
     * Scoped to this activity through viewModels(), so it outlives configuration changes and keeps
     * the last update-check state.
     */
    private val viewModel: SettingsViewModel by viewModels()

    companion object {
        private const val PRIVACY_POLICY_URL = "https://www.app-legal.example:888/privacy_policy.html"
        private const val USER_AGREEMENT_URL = "https://www.app-legal.example:888/user_agreement.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)
        setupWindowInsets()
        setupHeader()
        setupContent()
        observeViewModel()
    }

    /** 处理状态栏与底部导航栏占位，避免内容被系统栏遮挡。 */
    private fun setupWindowInsets() {
        // The original paddings are read once, so each insets pass adds the bar size to a fixed
        // base instead of piling onto earlier padding. For example, a base of 8px with a 24px
        // status bar gives 32px on every pass, not 56px on the second.
        val headerBasePadding = binding.layoutHeader.paddingTop
        val contentBasePadding = binding.scrollContent.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.layoutHeader.updatePadding(
                top = headerBasePadding + systemBars.top
            )
            binding.scrollContent.updatePadding(
                bottom = contentBasePadding + systemBars.bottom
            )
            // The insets are returned rather than consumed, so child views still receive them.
            insets
        }
    }

    private fun setupHeader() {
        binding.btnBack.onSingleClick { finish() }
    }

    private fun setupContent() {
        // The version code shown is the one the view model sends in the update request.
        binding.tvVersionValue.text =
            getString(R.string.settings_version_value, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

        // Both legal rows pass a localized title and a fixed page address from the companion
        // object to the web preview screen.
        binding.rowPrivacyPolicy.onSingleClick {
            WebViewPreviewActivity.open(
                this,
                getString(R.string.settings_privacy_policy),
                PRIVACY_POLICY_URL
            )
        }

        binding.rowUserAgreement.onSingleClick {
            WebViewPreviewActivity.open(
                this,
                getString(R.string.settings_user_agreement),
                USER_AGREEMENT_URL
            )
        }

        binding.rowCheckUpdate.onSingleClick {
            // checkUpdate returns nothing, so its outcome reaches the UI only through
            // checkUpdateState, handled in observeViewModel.
            stateFlowLaunch({ viewModel.checkUpdate() }, {
                toast(getString(R.string.settings_update_checking))
            })
        }
    }

    private fun observeViewModel() {
        // Observation is bound to this activity's lifecycle at the CREATED state.
        viewModel.checkUpdateState.vmObserver(this@SettingsActivity, Lifecycle.State.CREATED) {
            onSuccess = { _, data ->
                if (data?.hasUpdate == true) {
                    showUpdateDialog(data)
                } else {
                    toast(getString(R.string.settings_no_update))
                }
            }
            // A message from the server is preferred and falls back to the generic network error,
            // while onError always uses the generic text.
            onFail = { _, msg ->
                toast(msg ?: getString(R.string.home_ai_network_error))
            }
            onError = {
                toast(getString(R.string.home_ai_network_error))
            }
        }
    }

    /** 弹窗展示“最新版本 + 更新内容 + 强制更新提示”，并提供去下载按钮。 */
    private fun showUpdateDialog(data: AppUpdateData) {
        // A missing version name falls back to the check-update label, so the message still has
        // text.
        val versionName = data.versionName ?: getString(R.string.settings_check_update)
        val content = buildString {
            append(getString(R.string.settings_latest_version, versionName))
            append("\n\n")
            // Null, empty or whitespace-only update notes are replaced by the empty-content
            // string.
            append(data.updateContent?.takeIf { it.isNotBlank() } ?: getString(R.string.settings_update_content_empty))
            if (data.isForce) {
                append("\n\n")
                append(getString(R.string.settings_update_dialog_force))
            }
        }

        val dialogBuilder = MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.settings_update_dialog_title))
            .setMessage(content)
            .setPositiveButton(getString(R.string.settings_update_dialog_positive)) { _, _ ->
                openDownloadUrl(data.downloadUrl)
            }

        // A forced update gets no dismiss button and can't be cancelled, leaving download as the
        // only way out.
        dialogBuilder.setCancelable(!data.isForce)
        if (!data.isForce) {
            dialogBuilder.setNegativeButton(getString(R.string.settings_update_dialog_negative), null)
        }

        dialogBuilder.show()
    }

    private fun openDownloadUrl(url: String?) {
        // A null or blank link shows a toast and returns, so no intent is built without a target.
        if (url.isNullOrBlank()) {
            toast(getString(R.string.settings_update_no_url))
            return
        }

        // ACTION_VIEW with the parsed link lets the system choose an app, such as a browser, to
        // open it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

}
