package com.evmetor.renx

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** 16-bit PCM WAV files for the upload and transcription tests. */
object Wav {
    /** Mono 16 kHz: tones of 1, 0.5 and 1.5 s at 440 Hz, 0.6 s apart, then silence up to [seconds]. */
    fun tones(seconds: Int): File {
        val rate = 16_000
        // seconds must be at least 5: the last tone ends at sample 67 200 (4.2 s), past the 64 000
        // samples that 4 seconds would give.
        val samples = ShortArray(rate * seconds)
        var at = 0
        for (length in listOf(1.0, 0.5, 1.5)) {
            repeat((length * rate).toInt()) { samples[at + it] = (8000 * sin(2 * PI * 440 * it / rate)).toInt().toShort() }
            at += ((length + 0.6) * rate).toInt()
        }
        // A 44-byte header, then the data. The RIFF size is 36 plus the data bytes. For mono
        // 16-bit, the byte rate is rate * 2 and the block align is 2.
        val bytes = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.size * 2)
        samples.forEach { bytes.putShort(it) }
        return File.createTempFile("tones", ".wav").apply { writeBytes(bytes.array()); deleteOnExit() }
    }
}
