/*
 * Runs a phone-number and SMS-code sign-in screen backed by LoginViewModel. Text edits and the
 * agreement checkbox feed updateButtonStates, which enables the send-code and login buttons.
 * Button taps start view-model requests through stateFlowLaunch, and observeViewModel reacts to
 * their results and to the countdown flow. On a non-blank token it stores the credentials in MMKV
 * and replaces the task with MainActivity. Agreement acceptance is shared state kept in MMKV under
 * one key, read by the login button and written by the checkbox.
 */
package com.evmetor.renx.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.evmetor.renx.MainActivity
import com.evmetor.renx.R
import com.evmetor.renx.common.WebViewPreviewActivity
import com.evmetor.renx.databinding.ActivityLoginBinding
import com.evmetor.renx.net.StorageKeys
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.afterTextChange
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.ext.stateFlowLaunch
import com.jalvitix.basic.ext.textStringTrim
import com.jalvitix.basic.ext.toast
import com.jalvitix.basic.ext.vmObserver
import com.jalvitix.basic.util.MMKVUtil
import com.jalvitix.basic.util.StatusBarUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.math.max

class LoginActivity : BaseVBActivity<ActivityLoginBinding>() {
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Resolved once in onCreate so every ClickableSpan paints the same color without looking the
     * resource up per draw.
     */
    private var agreementLinkColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)
        agreementLinkColor = getColor(R.color.color_primary)
        // Pads the root by whichever bottom inset is larger, so fields stay above the keyboard;
        // e.g. IME bottom 800 and nav bar 48 give 800, and with the keyboard hidden, IME 0 gives
        // 48.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            view.setPadding(
                systemInsets.left,
                systemInsets.top,
                systemInsets.right,
                max(imeInsets.bottom, systemInsets.bottom)
            )
            insets
        }

        // Order matters: the checkbox is set from storage before setupListeners attaches its
        // change listener, so restoring the saved state does not write it back.
        initAgreementState()
        renderAgreementText()
        applyDebugPrefill()
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        binding.btnBack.onSingleClick {
            finish()
        }

        binding.etPhone.afterTextChange {
            updateButtonStates()
        }

        binding.etCode.afterTextChange {
            updateButtonStates()
        }

        // Each toggle persists immediately, so hasAcceptedAgreement always reflects the checkbox
        // after the first change.
        binding.cbAgreement.setOnCheckedChangeListener { _, checked ->
            setAgreementAccepted(checked)
        }

        binding.btnSendCode.onSingleClick {
            val phone = binding.etPhone.textStringTrim()
            // The button is disabled while the request runs; updateButtonStates then re-enables it
            // only if the phone is valid and no countdown is active.
            stateFlowLaunch(
                { viewModel.sendVerifyCode(phone) },
                {
                    binding.btnSendCode.isEnabled = false
                },
                {
                    updateButtonStates()
                }
            )
        }

        binding.btnLogin.onSingleClick {
            // Checks the stored flag rather than the checkbox view; the two agree because the
            // checkbox listener writes every change.
            if (!hasAcceptedAgreement()) {
                showAgreementConfirmDialog()
                return@onSingleClick
            }
            performLogin()
        }
    }

    private fun observeViewModel() {
        viewModel.sendCodeState.vmObserver(this, Lifecycle.State.CREATED) {
            onSuccess = { _, _ ->
                toast(getString(R.string.login_code_sent))
                viewModel.startCountdown()
            }
            onFail = { _, msg ->
                toast(msg ?: "发送失败")
                updateButtonStates()
            }
            onError = {
                toast("网络异常，请稍后重试")
                updateButtonStates()
            }
        }

        viewModel.loginState.vmObserver(this, Lifecycle.State.CREATED) {
            onSuccess = { _, loginData ->
                val token = loginData?.token
                if (!token.isNullOrBlank()) {
                    MMKVUtil.put(StorageKeys.ACCESS_TOKEN, token)
                    // The session id is stored only when present; a missing one leaves any earlier
                    // stored value untouched.
                    loginData?.sessionId?.let { MMKVUtil.put(StorageKeys.SESSION_ID, it) }
                    toast("登录成功")
                    val intent = Intent(this@LoginActivity, MainActivity::class.java).apply {
                        // Clearing the task means Back from MainActivity cannot return to this
                        // login screen.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                    finish()
                } else {
                    toast(getString(R.string.login_token_missing))
                }
            }

            onFail = { _, msg ->
                toast(msg ?: "登录失败")
            }
            onError = {
                toast("网络异常，请稍后重试")
            }
        }

        lifecycleScope.launch {
            // Collects only while at least STARTED, so button text is never written while the
            // activity is stopped.
            viewModel.countdownSeconds
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { seconds ->
                    if (seconds > 0) {
                        binding.btnSendCode.isEnabled = false
                        binding.btnSendCode.text = getString(R.string.login_send_code_countdown, seconds)
                    } else {
                        binding.btnSendCode.text = getString(R.string.login_send_code)
                        // Re-evaluates validity instead of just enabling, so an invalid phone
                        // keeps the button disabled after the countdown ends.
                        updateButtonStates()
                    }
                }
        }
    }

    private fun updateButtonStates() {
        val phone = binding.etPhone.textStringTrim()
        val code = binding.etCode.textStringTrim()
        // 11 digits starting with "1"
        val isPhoneValid = phone.length == 11 && phone.startsWith("1") && phone.all { it.isDigit() }
        // Send stays disabled during a countdown even for a valid number, because the countdown
        // must reach 0 first.
        binding.btnSendCode.isEnabled = isPhoneValid && viewModel.countdownSeconds.value == 0
        // Only a minimum length is checked, so a 5-character code keeps login disabled and 6 or
        // more enables it.
        binding.btnLogin.isEnabled = isPhoneValid && code.length >= 6
    }

    private fun performLogin() {
        val phone = binding.etPhone.textStringTrim()
        val code = binding.etCode.textStringTrim()
        stateFlowLaunch(
            { viewModel.login(phone, code) },
            {
                // Disabling while the request runs prevents a second login submission; the third
                // block restores the label and recomputes enabled state.
                binding.btnLogin.isEnabled = false
                binding.btnLogin.text = "..."
            },
            {
                binding.btnLogin.text = getString(R.string.login_btn)
                updateButtonStates()
            }
        )
    }

    private fun applyDebugPrefill() {
    }

    private fun initAgreementState() {
        binding.cbAgreement.isChecked = hasAcceptedAgreement()
    }

    private fun renderAgreementText() {
        val prefix = getString(R.string.login_agreement_prefix)
        val userAgreement = getString(R.string.login_user_agreement)
        val and = getString(R.string.login_agreement_and)
        val privacyPolicy = getString(R.string.login_privacy_policy)
        val textView = binding.tvAgreement
        // Builds prefix, space, first link, connector and second link in sequence; each link's
        // span covers only its own appended text.
        val sp = SpannableStringBuilder().apply {
            append(prefix)
            append(" ")
            appendLink(this, userAgreement) {
                openAgreementPage(userAgreement, USER_AGREEMENT_URL)
            }
            append(and)
            appendLink(this, privacyPolicy) {
                openAgreementPage(privacyPolicy, PRIVACY_POLICY_URL)
            }
        }
        textView.text = sp
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
        // render but do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A zero highlight color is fully transparent, so tapping a link leaves no highlight
        // behind.
        textView.highlightColor = 0
    }

    private fun appendLink(builder: SpannableStringBuilder, text: String, onClick: () -> Unit) {
        // The start offset is taken before appending; e.g. after a 3-character prefix and a
        // 4-character link the span covers 3 to 7.
        val start = builder.length
        builder.append(text)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = agreementLinkColor
                ds.isUnderlineText = false
            }
        }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun openAgreementPage(title: String, url: String) {
        WebViewPreviewActivity.open(this, title, url)
    }

    private fun hasAcceptedAgreement(): Boolean {
        return MMKVUtil.decodeBoolean(StorageKeys.HAS_ACCEPTED_LOGIN_AGREEMENT, false)
    }

    private fun setAgreementAccepted(accepted: Boolean) {
        MMKVUtil.put(StorageKeys.HAS_ACCEPTED_LOGIN_AGREEMENT, accepted)
    }

    private fun showAgreementConfirmDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.login_agreement_dialog_title))
            .setMessage(getString(R.string.login_agreement_dialog_message))
            .setNegativeButton(getString(R.string.login_agreement_dialog_negative), null)
            .setPositiveButton(getString(R.string.login_agreement_dialog_positive)) { _, _ ->
                binding.cbAgreement.isChecked = true
                // Calls performLogin directly rather than the button handler, so the agreement
                // check is not repeated.
                performLogin()
            }
            .show()
    }

    companion object {
        private const val DEBUG_TEST_USERNAME = "13000000000"
        private const val DEBUG_TEST_VERIFY_CODE = "888888"
        private const val USER_AGREEMENT_URL = "https://www.example-company.example:888/user_agreement.html"
        private const val PRIVACY_POLICY_URL = "https://www.example-company.example:888/privacy_policy.html"
    }
}
