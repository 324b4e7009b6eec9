/*
 * Shows and edits the signed-in user's profile. It loads user info through ProfileViewModel and
 * fills in the nickname, the masked phone number and the avatar. It also lets the user change the
 * nickname or avatar, or log out. Each action starts a view-model call with stateFlowLaunch, and
 * the result comes back through the state flows watched in observeViewModel, which show toasts and
 * reload the info after a successful edit. Gallery and camera picks both end in
 * uploadImageAndUpdateAvatar. cameraUri links a camera launch to its result, so it is saved and
 * restored when the activity is recreated.
 */
package com.evmetor.renx.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evmetor.renx.R
import com.evmetor.renx.databinding.ActivityProfileBinding
import com.evmetor.renx.databinding.DialogAvatarPickerBinding
import com.evmetor.renx.databinding.DialogEditNicknameBinding
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.net.StorageKeys
import com.evmetor.renx.net.UserInfoData
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.ext.stateFlowLaunch
import com.jalvitix.basic.ext.toast
import com.jalvitix.basic.ext.vmObserver
import com.jalvitix.basic.image.ImageLoader
import com.jalvitix.basic.util.MMKVUtil
import com.jalvitix.basic.util.StatusBarUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ProfileActivity : BaseVBActivity<ActivityProfileBinding>() {

    private val viewModel: ProfileViewModel by viewModels()

    /**
     * File URI given to the camera app. It must survive until the TakePicture result arrives,
     * which may come after the activity is recreated, so it is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private var cameraUri: Uri? = null

    /**
     * Last loaded user info, kept so the nickname dialog can prefill the current name. It is null
     * until the first successful fetch.
     */
    private var currentUserInfo: UserInfoData? = null

    /**
     * Launchers are field initialisers because the Activity Result API requires registering them
     * before the activity reaches STARTED. A null URI means the user backed out of the picker, so
     * nothing is uploaded.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        uploadImageAndUpdateAvatar(uri)
    }

    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (success) {
            // The camera writes into the URI passed at launch rather than returning it, so the
            // stored cameraUri is what gets uploaded. If it is null, the photo is dropped without
            // a message.
            val uri = cameraUri ?: return@registerForActivityResult
            uploadImageAndUpdateAvatar(uri)
        }
    }

    /**
     * The camera is launched only after permission is granted. A refusal just shows a toast.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        if (granted) {
            launchCamera()
        } else {
            toast("需要相机权限才能拍照")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)
        // API 33 added the typed getParcelable overload, and older versions need the deprecated
        // untyped one. On a fresh start savedInstanceState is null, so cameraUri stays null.
        cameraUri = if (Build.VERSION.SDK_INT >= 33) {
            savedInstanceState?.getParcelable(KEY_CAMERA_URI, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedInstanceState?.getParcelable(KEY_CAMERA_URI)
        }
        setupWindowInsets()
        setupListeners()
        observeViewModel()
        loadUserInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraUri?.let { outState.putParcelable(KEY_CAMERA_URI, it) }
    }

    private fun setupListeners() {
        binding.btnBack.onSingleClick { finish() }

        binding.rowAvatar.onSingleClick { showAvatarPicker() }

        binding.rowNickname.onSingleClick { showEditNicknameDialog() }

        binding.btnLogout.onSingleClick { showLogoutConfirm() }
    }

    private fun setupWindowInsets() {
        // Base paddings from the layout are read once, outside the listener. Reading them inside
        // would add the bar height again on every insets dispatch, and the padding would keep
        // growing.
        val topHeaderPadding = binding.layoutHeader.paddingTop
        val bottomCardPadding = binding.layoutFooter.paddingBottom
        val bottomScrollPadding = binding.scrollContent.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.layoutHeader.setPadding(
                binding.layoutHeader.paddingLeft,
                topHeaderPadding + bars.top,
                binding.layoutHeader.paddingRight,
                binding.layoutHeader.paddingBottom
            )
            binding.layoutFooter.setPadding(
                binding.layoutFooter.paddingLeft,
                binding.layoutFooter.paddingTop,
                binding.layoutFooter.paddingRight,
                bottomCardPadding + bars.bottom
            )
            // scrollContent 底部加上系统栏高度
            binding.scrollContent.setPadding(
                binding.scrollContent.paddingLeft,
                binding.scrollContent.paddingTop,
                binding.scrollContent.paddingRight,
                bottomScrollPadding + bars.bottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun observeViewModel() {
        // When the server sends no message, a failure falls back to a fixed text. Network errors
        // always show the same toast.
        viewModel.userInfoState.vmObserver(this, Lifecycle.State.CREATED) {
            onSuccess = { _, data -> data?.let { fillUserInfo(it) } }
            onFail = { _, msg -> toast(msg ?: "获取用户信息失败") }
            onError = { toast("网络异常，请稍后重试") }
        }

        viewModel.updateNicknameState.vmObserver(this, Lifecycle.State.CREATED) {
            // RESULT_OK tells the caller that the profile changed. The info is then fetched again,
            // so the screen shows the server's new values.
            onSuccess = { _, _ ->
                toast("昵称修改成功")
                setResult(RESULT_OK)
                loadUserInfo()
            }
            onFail = { _, msg -> toast(msg ?: "修改失败") }
            onError = { toast("网络异常，请稍后重试") }
        }

        viewModel.updateAvatarState.vmObserver(this, Lifecycle.State.CREATED) {
            onSuccess = { _, _ ->
                toast("头像修改成功")
                setResult(RESULT_OK)
                loadUserInfo()
            }
            onFail = { _, msg -> toast(msg ?: "修改失败") }
            onError = { toast("网络异常，请稍后重试") }
        }

        viewModel.logoutState.vmObserver(this, Lifecycle.State.CREATED) {
            // The token and session id are blanked and then removed. The login screen starts with
            // NEW_TASK plus CLEAR_TASK, so the back button cannot return to the signed-in screens.
            onSuccess = { _, _ ->
                MMKVUtil.put(StorageKeys.ACCESS_TOKEN, "")
                MMKVUtil.put(StorageKeys.SESSION_ID, "")
                MMKVUtil.removeKey(StorageKeys.ACCESS_TOKEN)
                MMKVUtil.removeKey(StorageKeys.SESSION_ID)
                val intent = Intent(this@ProfileActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            onFail = { _, msg -> toast(msg ?: "退出失败") }
            onError = { toast("网络异常，请稍后重试") }
        }
    }

    private fun loadUserInfo() {
        stateFlowLaunch({ viewModel.fetchUserInfo() })
    }

    private fun fillUserInfo(data: UserInfoData) {
        currentUserInfo = data
        binding.tvNickname.text = data.nickname ?: ""
        // The phone number goes through maskPhone, so an 11-digit number shows only its first
        // three and last four digits.
        val phone = data.displayPhone()
        binding.tvPhone.text = maskPhone(phone)
        // A missing or empty avatar resets the view to the bundled default image instead of
        // leaving the previous picture.
        if (!data.avatar.isNullOrEmpty()) {
            ImageLoader.getInstance.loadCircleImage(data.avatar, binding.ivAvatar)
        } else {
            binding.ivAvatar.setImageResource(R.drawable.ic_default_avatar)
        }
    }

    private fun showAvatarPicker() {
        val sheet = BottomSheetDialog(this)
        val sheetBinding = DialogAvatarPickerBinding.inflate(LayoutInflater.from(this))
        sheetBinding.btnGallery.onSingleClick {
            // The sheet is dismissed before launching, so it is not left open behind the picker or
            // camera.
            sheet.dismiss()
            galleryLauncher.launch("image/*")
        }
        sheetBinding.btnCamera.onSingleClick {
            sheet.dismiss()
            requestCameraAndLaunch()
        }
        sheetBinding.btnCancel.onSingleClick { sheet.dismiss() }
        sheet.setContentView(sheetBinding.root)
        sheet.show()
    }

    private fun requestCameraAndLaunch() {
        val perm = Manifest.permission.CAMERA
        if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            cameraPermissionLauncher.launch(perm)
        }
    }

    private fun launchCamera() {
        // The timestamp in the name gives each capture its own file in cacheDir.
        val file = File(cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
        // The authority must match the FileProvider declared for this app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(
            this,
            "$packageName.fileprovider",
            file
        )
        // Stored before launching, so the result callback and onSaveInstanceState can find it.
        cameraUri = uri
        cameraLauncher.launch(uri)
    }

    private fun uploadImageAndUpdateAvatar(uri: Uri) {
        // The second lambda passed to stateFlowLaunch shows an uploading toast, and the third is
        // left empty.
        stateFlowLaunch({
            // The whole image is read into memory on the IO dispatcher. A null stream ends the
            // block with a toast and no request is sent.
            val bytes = withContext(Dispatchers.IO) {
                contentResolver.openInputStream(uri)?.use { it.readBytes() }
            } ?: run {
                toast("读取头像文件失败")
                return@stateFlowLaunch
            }
            val body = bytes.toRequestBody("image/*".toMediaType())
            val part = MultipartBody.Part.createFormData("file", "avatar.jpg", body)
            viewModel.updateAvatar(part)
        }, { toast("正在上传头像…") }, { })
    }

    private fun showEditNicknameDialog() {
        val dialogBinding = DialogEditNicknameBinding.inflate(LayoutInflater.from(this))
        // The field is empty if user info has not loaded yet.
        dialogBinding.etNickname.setText(currentUserInfo?.nickname ?: "")

        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.profile_edit_nickname_title))
            .setView(dialogBinding.root)
            .setPositiveButton(getString(R.string.profile_confirm)) { _, _ ->
                val newName = dialogBinding.etNickname.text?.toString()?.trim() ?: ""
                // The input is trimmed, and a blank name closes the dialog without sending a
                // request.
                if (newName.isNotEmpty()) {
                    stateFlowLaunch({ viewModel.updateNickname(newName) })
                }
            }
            .setNegativeButton(getString(R.string.profile_cancel), null)
            .show()
    }

    private fun showLogoutConfirm() {
        MaterialAlertDialogBuilder(this)
            .setMessage(getString(R.string.profile_logout_confirm))
            .setPositiveButton(getString(R.string.profile_confirm)) { _, _ ->
                val sessionId = MMKVUtil.decodeString(StorageKeys.SESSION_ID, "")
                // The session id comes from local storage, or an empty string if none was stored.
                // Stored credentials are cleared only after the logout call succeeds.
                stateFlowLaunch({ viewModel.logout(sessionId) })
            }
            .setNegativeButton(getString(R.string.profile_cancel), null)
            .show()
    }

    companion object {
        private const val KEY_CAMERA_URI = "camera_uri"

        /**
         * Null becomes an empty string, and strings shorter than seven characters come back
         * unchanged. Otherwise everything between the first three and the last four characters
         * becomes four asterisks: 13812345678 gives replaceRange(3, 7), so the result is
         * 138****5678.
         */
        fun maskPhone(phone: String?): String {
            if (phone == null || phone.length < 7) return phone ?: ""
            return phone.replaceRange(3, phone.length - 4, "****")
        }
    }
}
