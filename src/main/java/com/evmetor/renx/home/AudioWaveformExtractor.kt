/*
 * Reads a RIFF/WAVE file's chunk headers in little-endian order and reduces its 16-bit PCM samples
 * to a fixed number of peak levels, on the IO dispatcher. extract opens the stream and turns any
 * exception into an empty list. readPeaks walks the chunks: it takes channels and bits from "fmt
 * ", skips unknown chunks together with their pad byte, and hands the "data" chunk to peaksOf,
 * which splits the frames into buckets. The "fmt " chunk must come before "data"; otherwise bits
 * is still 0 and the result is empty.
 */
package com.evmetor.renx.home

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Peak levels of a 16-bit PCM WAV file for the player's waveform, in the recorder's 0..32767 scale.
 */
object AudioWaveformExtractor {

    /**
     * Splits the samples into [count] equal spans and returns each span's loudest sample; an
     * unreadable or non-WAV file gives an empty list.
     */
    suspend fun extract(path: String, count: Int): List<Int> = withContext(Dispatchers.IO) {
        try {
            // use closes the stream whether readPeaks returns or throws.
            DataInputStream(BufferedInputStream(FileInputStream(File(path)))).use { readPeaks(it, count) }
        } catch (e: Exception) {
            // This also catches the EOFException a truncated header raises, and the one raised
            // when the chunk walk runs off the end of a file with no "data" chunk.
            emptyList()
        }
    }

    private fun readPeaks(input: DataInputStream, count: Int): List<Int> {
        // The RIFF size that follows is read only to move past it.
        if (count <= 0 || readTag(input) != "RIFF") return emptyList()
        readIntLe(input)
        if (readTag(input) != "WAVE") return emptyList()
        var channels = 0
        var bits = 0
        // The loop ends only by a return or by an exception from reading past the last chunk.
        while (true) {
            val tag = readTag(input)
            // Chunk sizes are unsigned 32-bit, so masking keeps sizes above Int.MAX_VALUE positive
            // instead of negative.
            val size = readIntLe(input).toLong() and 0xffffffffL
            when (tag) {
                "fmt " -> {
                    val format = readShortLe(input)
                    channels = readShortLe(input)
                    // Skips sample rate (4 bytes), byte rate (4) and block align (2), which the
                    // peaks do not need.
                    input.skipBytes(10)
                    bits = readShortLe(input)
                    // 16 bytes are already read; the rest of the chunk and the pad byte of an odd
                    // size are skipped, e.g. size 18 skips 2 and size 17 also skips 2.
                    skipFully(input, size - 16 + (size and 1))
                    // Only uncompressed format 1 with 16-bit samples is accepted.
                    if (format != 1 || bits != 16 || channels <= 0) return emptyList()
                }
                "data" -> {
                    if (bits != 16) return emptyList()
                    // Frames are the data bytes over 2 bytes per sample per channel, e.g. 8,000
                    // bytes of stereo give 2,000 frames.
                    return peaksOf(input, size / (2L * channels), channels, count)
                }
                else -> skipFully(input, size + (size and 1))
            }
        }
    }

    private fun peaksOf(input: DataInputStream, frames: Long, channels: Int, count: Int): List<Int> {
        if (frames <= 0) return emptyList()
        val peaks = IntArray(count)
        for (frame in 0 until frames) {
            // Maps frame to bucket proportionally, e.g. 1,000 frames and count 100 put frames 0..9
            // in bucket 0 and 990..999 in bucket 99; with more buckets than frames some buckets
            // stay 0.
            val bucket = (frame * count / frames).toInt()
            for (c in 0 until channels) {
                val sample = try {
                    // readShortLe gives 0..65535; toShort restores the sign, so 0xFFFF becomes -1
                    // and abs gives 1, while -32768 gives 32768.
                    abs(readShortLe(input).toShort().toInt())
                } catch (e: EOFException) {
                    // A data chunk shorter than its declared size keeps the peaks found so far;
                    // later buckets stay 0.
                    return peaks.toList()
                }
                // Clamps the one value 32768 to 32767 so levels stay within the 0..32767 scale.
                if (sample > peaks[bucket]) peaks[bucket] = minOf(sample, Short.MAX_VALUE.toInt())
            }
        }
        return peaks.toList()
    }

    private fun readTag(input: DataInputStream): String {
        val bytes = ByteArray(4)
        input.readFully(bytes)
        return String(bytes, Charsets.US_ASCII)
    }

    private fun readIntLe(input: DataInputStream): Int = Integer.reverseBytes(input.readInt())

    /**
     * Masked to 0..65535 so format, channels and bits compare as unsigned values.
     */
    private fun readShortLe(input: DataInputStream): Int =
        java.lang.Short.reverseBytes(input.readShort()).toInt() and 0xffff

    private fun skipFully(input: DataInputStream, bytes: Long) {
        var left = bytes
        while (left > 0) {
            val skipped = input.skip(left)
            // A skip that moves nothing is treated as the end of the stream, so the loop cannot
            // spin forever.
            if (skipped <= 0) throw EOFException()
            left -= skipped
        }
    }
}
