/*
 * Records audio through a bound service, shows a live waveform and timer, then passes the finished
 * file to a view model for upload and returns the result to the calling screen. A four-value state
 * decides which button handlers act and how the controls look, and each transition sets the state
 * before calling updateUI. While recording, a main-thread runnable polls the service every 50 ms
 * for amplitude and elapsed time, and it is removed on pause, save and destroy. Saving stops the
 * recorder and stores path, duration and timestamp in fields, which the upload observer later
 * packs into the result intent with the returned file id.
 */
package com.evmetor.renx.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evmetor.renx.R
import com.evmetor.renx.databinding.ActivityRecordBinding
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.ext.toast
import com.jalvitix.basic.ext.vmObserver
import com.jalvitix.basic.util.StatusBarUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordActivity : BaseVBActivity<ActivityRecordBinding>() {

    /**
     * SAVING spans both stopping the recorder and the pending upload; in it the record button
     * ignores taps and back only shows a toast.
     */
    private enum class State { IDLE, RECORDING, PAUSED, SAVING }

    /**
     * Null until onServiceConnected runs and again after a disconnect, so a tap can arrive while
     * it is still null.
     */
    private var service: RecordService? = null
    private var bound = false
    private var state = State.IDLE
    private val viewModel: RecordViewModel by viewModels()

    /**
     * These three are set in saveRecording and read only by the upload success handler to fill the
     * result intent.
     */
    private var currentAudioPath: String? = null
    private var currentDurationMs: Long = 0
    private var currentRecordTime: Long = 0

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            val recordBinder = binder as RecordService.RecordBinder
            service = recordBinder.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same interval is handed to the waveform view in onCreate so its spacing matches how
     * often amplitudes arrive.
     */
    private val samplingIntervalMs = 50L

    // Samples the amplitude and refreshes the timer while recording
    private val tickRunnable = object : Runnable {
        override fun run() {
            // The runnable reposts itself only while RECORDING, so a state change stops the loop
            // at the next tick even if removeCallbacks was missed.
            if (state == State.RECORDING) {
                val amp = service?.audioHelper?.getAmplitude() ?: 0
                binding.waveformView.addAmplitude(amp)
                updateDuration()
                handler.postDelayed(this, samplingIntervalMs)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)

        val intent = Intent(this, RecordService::class.java)
        // Binding is asynchronous, so service is still null right after this call returns.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE)

        binding.waveformView.setSamplingIntervalMs(samplingIntervalMs.toInt())

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedCompat()
            }
        })

        setupToolbar()
        setupControls()
        observeViewModel()
        // Renders the initial IDLE look, which hides the save button.
        updateUI()
    }

    private fun observeViewModel() {
        viewModel.uploadState.vmObserver(this, Lifecycle.State.STARTED) {
            onSuccess = { _, fileId ->
                if (fileId != null) {
                    val result = Intent().apply {
                        putExtra(EXTRA_FILE_ID, fileId)
                        putExtra(EXTRA_AUDIO_PATH, currentAudioPath)
                        putExtra(EXTRA_AUDIO_DURATION, currentDurationMs)
                        putExtra(EXTRA_RECORD_TIMESTAMP, currentRecordTime)
                    }
                    setResult(RESULT_OK, result)
                    finish()
                } else {
                    toast("上传失败")
                    // Each failure path calls resetToIdle, which re-enables the buttons that
                    // SAVING disabled.
                    resetToIdle()
                }
            }
            onFail = { _, msg ->
                toast(msg ?: "上传失败")
                resetToIdle()
            }
            onError = {
                toast("网络异常，请稍后重试")
                resetToIdle()
            }
        }
    }

    private fun setupToolbar() {
        // The title shows when the screen opened, not when recording started.
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
        binding.tvTitle.text = sdf.format(Date())

        binding.btnBack.onSingleClick { onBackPressedCompat() }
    }

    private fun setupControls() {
        binding.btnRecord.onSingleClick {
            when (state) {
                State.IDLE -> startRecording()
                State.RECORDING -> pauseRecording()
                State.PAUSED -> resumeRecording()
                State.SAVING -> {}
            }
        }
        binding.btnSave.onSingleClick {
            // In IDLE the save button is hidden, and in SAVING it is disabled, so this check
            // guards against a stray click.
            if (state == State.RECORDING || state == State.PAUSED) {
                saveRecording()
            }
        }
    }

    private fun startRecording() {
        val svc = service
        if (svc == null) {
            toast("录音服务未就绪")
            return
        }
        // On failure the state stays IDLE and no tick is posted.
        if (!svc.startRecording()) {
            toast("录音启动失败")
            return
        }
        state = State.RECORDING
        updateUI()
        // Starts the tick loop at once; later ticks come from the runnable reposting itself.
        handler.post(tickRunnable)
    }

    private fun pauseRecording() {
        service?.pauseRecording()
        // The state changes even when service is null.
        state = State.PAUSED
        handler.removeCallbacks(tickRunnable)
        updateUI()
    }

    private fun resumeRecording() {
        service?.resumeRecording()
        state = State.RECORDING
        updateUI()
        // The waveform is not reset here, so resumed samples append after the paused ones.
        handler.post(tickRunnable)
    }

    private fun saveRecording() {
        // Stops sampling before the recorder is stopped.
        handler.removeCallbacks(tickRunnable)

        val svc = service ?: return
        // Duration is read before stopRecording is called, while the recorder is still live.
        currentDurationMs = svc.getDurationMs()

        state = State.SAVING
        updateUI()
        val file = svc.stopRecording()
        // A null file means no usable recording, so the screen goes back to idle instead of
        // uploading.
        if (file == null) {
            toast("录音太短")
            resetToIdle()
            return
        }

        currentAudioPath = file.absolutePath
        currentRecordTime = System.currentTimeMillis()
        // Set after updateUI, because its SAVING branch does not touch the button text.
        binding.btnSave.text = getString(R.string.record_uploading)

        viewModel.uploadRecording(file)
    }

    private fun resetToIdle() {
        state = State.IDLE
        // Clearing the waveform lets the next recording start from an empty view.
        binding.waveformView.reset()
        // Needed because only the SAVING branch of updateUI touches isEnabled; the other branches
        // never restore it.
        binding.btnRecord.isEnabled = true
        binding.btnSave.isEnabled = true
        binding.btnBack.isEnabled = true
        updateUI()
    }

    private fun updateUI() {
        when (state) {
            State.IDLE -> {
                binding.btnRecord.setImageResource(R.drawable.ic_record_start)
                binding.btnRecord.contentDescription = getString(R.string.record_start)
                binding.btnSave.visibility = View.GONE
            }
            State.RECORDING -> {
                binding.btnRecord.setImageResource(R.drawable.ic_record_pause)
                binding.btnRecord.contentDescription = getString(R.string.record_pause)
                binding.btnSave.visibility = View.VISIBLE
                binding.btnSave.text = getString(R.string.record_save)
            }
            State.PAUSED -> {
                binding.btnRecord.setImageResource(R.drawable.ic_record_start)
                // Paused reuses the start icon but describes the button as resume.
                binding.btnRecord.contentDescription = getString(R.string.record_resume)
                binding.btnSave.visibility = View.VISIBLE
                binding.btnSave.text = getString(R.string.record_save)
            }
            State.SAVING -> {
                binding.btnRecord.isEnabled = false
                binding.btnSave.isEnabled = false
                binding.btnBack.isEnabled = false
            }
        }
    }

    private fun updateDuration() {
        // Example: 3,725,480 ms gives 3725 s, so 1 h, 2 min, 5 s and 48 cs, shown as "01:02:05"
        // and ".48".
        val totalMs = service?.getDurationMs() ?: 0L
        val totalSeconds = totalMs / 1000

        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        val centiseconds = ((totalMs % 1000) / 10)

        // String.format without a locale uses the device default locale.
        binding.tvDuration.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        binding.tvDurationCs.text = String.format(".%02d", centiseconds)
    }

    private fun onBackPressedCompat() {
        when (state) {
            State.IDLE -> finish()
            State.RECORDING, State.PAUSED -> {
                // The positive button only closes the dialog, so recording and the tick loop carry
                // on.
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.record_discard_title)
                    .setMessage(R.string.record_discard_message)
                    .setPositiveButton(R.string.record_discard_continue) { d, _ ->
                        d.dismiss()
                    }
                    .setNegativeButton(R.string.record_discard_confirm) { _, _ ->
                        service?.cancelRecording()
                        // Cancels in the service before finishing; onDestroy then stops ticks and
                        // unbinds.
                        finish()
                    }
                    .show()
            }
            State.SAVING -> {
                // Back is blocked while stopping or uploading so the result is not lost.
                toast(getString(R.string.record_processing))
            }
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(tickRunnable)
        // bound holds bindService's result, so the binding is released even if the service never
        // connected or has disconnected.
        if (bound) {
            unbindService(connection)
            bound = false
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Keys for the result intent built in observeViewModel; a caller reads them after
         * RESULT_OK.
         */
        const val EXTRA_FILE_ID = "extra_file_id"
        const val EXTRA_AUDIO_PATH = "extra_audio_path"
        const val EXTRA_AUDIO_DURATION = "extra_audio_duration"
        const val EXTRA_RECORD_TIMESTAMP = "extra_record_timestamp"
    }
}
