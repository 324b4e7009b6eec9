/*
 * Center-crops a bitmap to the requested size through Glide's TransformationUtils, then paints the
 * result onto a same-sized ARGB_8888 bitmap with rounded corners. The corner radius is converted
 * from dp to pixels once, at construction. The disk cache key, equals and hashCode are all derived
 * from that pixel radius, so Glide's caches treat instances with the same radius as the same
 * transformation.
 */
package com.jalvitix.basic.image

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

class GlideRoundTransformation(dp: Int = 4) : BitmapTransformation() {

    private val ID = this.javaClass.name
    private val ID_BYTES = ID.toByteArray()
    private var radius = 0f

    init {
        // Uses the system display density, so on a density 2.0 screen the default 4 dp becomes a
        // radius of 8f pixels.
        radius = Resources.getSystem().displayMetrics.density * dp
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // Appends the radius, truncated to an int and written as four bytes, after the class name.
        // Radii with different integer parts therefore produce different disk cache entries.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius.toInt()).array())
    }

    override fun equals(other: Any?): Boolean {
        return other is GlideRoundTransformation && radius == other.radius
    }

    override fun hashCode(): Int {
        return radius.hashCode()
    }


    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight))
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // Reuses a pooled bitmap of exactly the source size when one is available, and allocates a
        // new one only otherwise.
        var result: Bitmap? = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result!!)
        val paint = Paint()
        // With CLAMP and no matrix, the shader maps source pixels to the same coordinates. Drawing
        // a round rect over the full bounds therefore copies everything except the corners that
        // lie outside the rounded rectangle.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        return result
    }
}
