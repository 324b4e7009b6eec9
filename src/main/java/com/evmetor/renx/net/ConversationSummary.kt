/*
 * Gson-mapped conversation row with two display helpers. The title falls back to a string resource
 * when it is null or blank. The time label prefers updateTime over createTime and is cut to
 * minutes.
 */
package com.evmetor.renx.net

import android.content.Context
import com.evmetor.renx.R
import com.google.gson.annotations.SerializedName

/**
 * 会话列表中的一项。时间字段为服务端的 "yyyy-MM-dd HH:mm:ss"。
 */
data class ConversationSummary(
    val id: Int = 0,
    val title: String? = null,
    @SerializedName("create_time")
    val createTime: String? = null,
    @SerializedName("update_time")
    val updateTime: String? = null,
) {
    /** 标题为空时显示“未命名” */
    fun displayTitle(context: Context): String =
        title?.takeIf { it.isNotBlank() } ?: context.getString(R.string.drawer_chat_history_untitled)

    /** 最近更新时间，去掉秒："2026-12-12 10:05:33" → "2026-12-12 10:05" */
    fun displayTimeLabel(): String {
        // A blank updateTime falls back to createTime; when both are null the label is "".
        val time = updateTime?.takeIf { it.isNotBlank() } ?: createTime ?: return ""
        // The first 16 characters are "yyyy-MM-dd HH:mm"; shorter strings are returned unchanged.
        return if (time.length >= 16) time.substring(0, 16) else time
    }
}
