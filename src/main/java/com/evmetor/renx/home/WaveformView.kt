package com.evmetor.renx.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evmetor.renx.R

/**
 * Bar waveform. While recording, amplitudes arrive one by one and scroll in from the right; while
 * playing, the whole clip's levels are shown, the played part in the primary colour, and a drag
 * seeks.
 */
class WaveformView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    /**
     * 3 dp bars with 2 dp gaps make a 5 dp step, 10 px at density 2.
     */
    private val barWidth = 3 * density
    private val barGap = 2 * density

    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.color_primary) }
    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.palette_purple_100) }

    private val liveAmplitudes = ArrayList<Int>()
    /**
     * At the default 50 ms, a minute of samples is 60000 / 50 = 1200 entries.
     */
    private var samplingIntervalMs = 50

    /** The whole clip's levels (0..32767) for playback. */
    var amplitudes: List<Int> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    /** Played fraction, 0..1. */
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    /** Called with the 0..1 position while the waveform is dragged. */
    var onSeekListener: ((Float) -> Unit)? = null

    /** Called with the 0..1 position when the drag ends. */
    var onSeekCompleteListener: ((Float) -> Unit)? = null

    fun setSamplingIntervalMs(ms: Int) {
        samplingIntervalMs = ms
    }

    fun addAmplitude(amp: Int) {
        // Clamped so no bar grows past the view's half height.
        liveAmplitudes.add(amp.coerceIn(0, Short.MAX_VALUE.toInt()))
        // Keeps about a minute of samples; older ones have scrolled off screen long before.
        val keep = 60_000 / samplingIntervalMs.coerceAtLeast(1)
        // Drops all the oldest entries in one call.
        if (liveAmplitudes.size > keep) liveAmplitudes.subList(0, liveAmplitudes.size - keep).clear()
        invalidate()
    }

    fun reset() {
        liveAmplitudes.clear()
        amplitudes = emptyList()
        progress = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = barWidth + barGap
        // A 1000 px width with a 10 px step fits 100 bars.
        val slots = (width / step).toInt()
        if (slots <= 0) return
        // Playback levels, once set, win over the live ones.
        if (amplitudes.isNotEmpty()) {
            // The clip's levels are resampled to the bars that fit.
            for (i in 0 until slots) {
                // 400 levels over 100 bars draw every 4th level; with fewer levels than bars,
                // levels repeat.
                val level = amplitudes[i * amplitudes.size / slots]
                // A bar counts as played once its centre is at or before progress.
                val paint = if ((i + 0.5f) / slots <= progress) playedPaint else restPaint
                drawBar(canvas, i * step, level, paint)
            }
        } else {
            val visible = liveAmplitudes.takeLast(slots)
            // Right-aligned: until the bars fill the width, start is above 0 and the left stays
            // empty.
            val start = width - visible.size * step
            visible.forEachIndexed { i, level -> drawBar(canvas, start + i * step, level, playedPaint) }
        }
    }

    private fun drawBar(canvas: Canvas, left: Float, level: Int, paint: Paint) {
        // Silence still draws a bar as tall as it is wide.
        val half = maxOf(barWidth / 2, height / 2f * level / Short.MAX_VALUE)
        val mid = height / 2f
        canvas.drawRect(left, mid - half, left + barWidth, mid + half, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no listener set, touches get the plain View handling.
        if (onSeekListener == null && onSeekCompleteListener == null) return super.onTouchEvent(event)
        // coerceAtLeast(1) guards against a width of 0 before layout; drags past either edge clamp
        // to 0 or 1.
        val position = (event.x / width.coerceAtLeast(1)).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                progress = position
                onSeekListener?.invoke(position)
            }
            MotionEvent.ACTION_UP -> {
                progress = position
                onSeekCompleteListener?.invoke(position)
            }
            // A cancelled drag reports the last progress, not the cancel point.
            MotionEvent.ACTION_CANCEL -> onSeekCompleteListener?.invoke(progress)
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming.
        return true
    }
}
