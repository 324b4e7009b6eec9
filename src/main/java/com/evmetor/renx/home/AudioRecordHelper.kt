/*
 * Captures 16 kHz mono 16-bit microphone audio. start opens the AudioRecord, reserves a header in
 * the output file and spawns a reader thread, which appends raw PCM and tracks the peak level.
 * pause and resume stop and restart the recorder while the reader sleeps on lock. stop wakes and
 * joins the reader, releases the recorder and fills in the header, so the file is only a valid WAV
 * after stop.
 */
package com.evmetor.renx.home

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.abs

/**
 * Records the microphone through AudioRecord into a 16-bit PCM mono WAV file, on its own thread.
 * The file is readable by the player, by [AudioWaveformExtractor] and by the server.
 */
class AudioRecordHelper {

    companion object {
        const val SAMPLE_RATE = 16_000
        /**
         * start reserves this many zero bytes, and stop overwrites them with the real header.
         */
        private const val HEADER_SIZE = 44
    }

    private var audioRecord: AudioRecord? = null
    private var output: RandomAccessFile? = null
    private var thread: Thread? = null
    private val lock = Object()

    @Volatile
    private var running = false

    @Volatile
    private var paused = false

    @Volatile
    private var peak = 0

    /**
     * The loudest sample since the previous call, 0..32767, like MediaRecorder.getMaxAmplitude.
     */
    fun getAmplitude(): Int {
        val value = peak
        peak = 0
        return value
    }

    /** Returns false when the microphone can't be opened or started. */
    @SuppressLint("MissingPermission")
    fun start(file: File): Boolean {
        // The caller must already hold the record-audio permission; start does not request it.
        val minBuffer = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // 16000 / 10 * 2 = 3200 bytes, which is 100 ms of audio; maxOf also covers a negative
        // error code from getMinBufferSize.
        val bufferSize = maxOf(minBuffer, SAMPLE_RATE / 10 * 2)
        val record = try {
            AudioRecord(
                MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )
        } catch (e: Exception) {
            return false
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            record.release()
            return false
        }
        file.parentFile?.mkdirs()
        val out = RandomAccessFile(file, "rw")
        // Drops any earlier contents, then the zero placeholder makes the PCM data start at byte
        // 44.
        out.setLength(0)
        out.write(ByteArray(HEADER_SIZE))
        audioRecord = record
        output = out
        running = true
        paused = false
        thread = Thread({ readLoop(record, out, bufferSize) }, "record-audio").apply { start() }
        return true
    }

    private fun readLoop(record: AudioRecord, out: RandomAccessFile, bufferSize: Int) {
        val buffer = ByteArray(bufferSize)
        while (running) {
            synchronized(lock) {
                // A paused reader sleeps until resume or stop notifies the lock; checking running
                // too lets stop end the wait.
                while (paused && running) lock.wait()
            }
            if (!running) break
            val read = record.read(buffer, 0, buffer.size)
            // A read that returns after pause began is dropped.
            if (read <= 0 || paused) continue
            var max = 0
            for (i in 0 until read - 1 step 2) {
                val sample = (buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)
                // Samples are little-endian, and toShort restores the sign: bytes 0x00 0x80 give
                // -32768, whose absolute value 32768 is clamped to 32767 below.
                max = maxOf(max, abs(sample.toShort().toInt()))
            }
            peak = maxOf(peak, minOf(max, Short.MAX_VALUE.toInt()))
            out.write(buffer, 0, read)
        }
    }

    fun pause() {
        paused = true
        audioRecord?.stop()
    }

    fun resume() {
        audioRecord?.startRecording()
        synchronized(lock) {
            paused = false
            lock.notifyAll()
        }
    }

    /** Stops the microphone and completes the WAV header. */
    fun stop() {
        synchronized(lock) {
            running = false
            lock.notifyAll()
        }
        // Stopping the recorder unblocks a pending read; join then waits for the reader to finish
        // before the release and the header write, so no data lands after the header.
        audioRecord?.let {
            if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) it.stop()
        }
        thread?.join()
        audioRecord?.release()
        audioRecord = null
        thread = null
        output?.let {
            // For example, 10 s of audio is 320000 data bytes; the RIFF size field becomes 320036.
            writeHeader(it, it.length() - HEADER_SIZE)
            it.close()
        }
        output = null
    }

    private fun writeHeader(out: RandomAccessFile, dataSize: Long) {
        val byteRate = SAMPLE_RATE * 2
        val header = java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt((dataSize + 36).toInt()).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(byteRate).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(dataSize.toInt())
        out.seek(0)
        out.write(header.array())
    }
}
