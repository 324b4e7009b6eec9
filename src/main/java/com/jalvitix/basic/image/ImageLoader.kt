/*
 * Sends Glide image requests into an ImageView through one lazily created shared instance. Each
 * method builds a RequestOptions and then loads the path into the view. The variants differ in
 * their placeholder and error images, a circle crop or the rounded-corner transformation, and the
 * disk cache strategy: DATA for plain images and AUTOMATIC for the others.
 */
package com.jalvitix.basic.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ImageLoader {

    companion object {
        /**
         * The SYNCHRONIZED lazy mode makes concurrent first callers all receive the same single
         * instance.
         */
        val getInstance: ImageLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ImageLoader()
        }
    }

    /**
     * load ImageView
     * @param placeholderId 默认占位图
     * @param errorImg 请求失败时显示的图片
     */
    fun loadImage(path: String, iv: ImageView, placeholderId: Int = 0, errorImg: Int = 0) {
        // DATA caches only the originally fetched data, not the transformed results.
        val options = RequestOptions().placeholder(placeholderId).error(errorImg).diskCacheStrategy(DiskCacheStrategy.DATA)

        Glide.with(iv.context).load(path).apply(options).into(iv)
    }

    /** *加载 Gif */
    fun loadGif(ctx: Context, path: String, iv: ImageView, placeholderId: Int = 0, errorImg: Int = 0) {
        // Binds the request to the supplied ctx rather than to the view's own context.
        val options = RequestOptions().placeholder(placeholderId).error(errorImg).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(ctx).load(path).apply(options).into(iv)
    }

    /** *加载圆形图片 */
    fun loadCircleImage(path: String, iv: ImageView) {
        val options = RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(iv.context).load(path).apply(options).into(iv)
    }

    /** *加载圆角图片 */
    fun loadRoundCornerImage(path: String?, iv: ImageView, radius: Int = 4, placeholderId: Int = 0, errorImg: Int = 0) {
        // Creates a new transformation for every call, with radius in dp. Instances with equal
        // radii compare equal, so they share cache entries.
        val options =
            RequestOptions().placeholder(placeholderId).error(errorImg).optionalTransform(GlideRoundTransformation(radius)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(iv.context).load(path).apply(options).into(iv)
    }
}
