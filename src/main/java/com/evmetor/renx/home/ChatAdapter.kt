/*
 * Shows a chat transcript in a RecyclerView with three row layouts: AI text, user text, and user
 * voice rows that show duration and summary. Every edit helper copies pendingList, changes the
 * copy and resubmits it. Consecutive edits therefore build on the latest submitted list, not on
 * whatever the asynchronous diff has applied so far. Taps on voice rows go to onVoiceMessageClick.
 */
package com.evmetor.renx.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evmetor.renx.databinding.ItemChatAiBinding
import com.evmetor.renx.databinding.ItemChatUserBinding
import com.evmetor.renx.databinding.ItemChatUserVoiceBinding
import com.jalvitix.basic.ext.onSingleClick

class ChatAdapter : ListAdapter<ChatMessage, RecyclerView.ViewHolder>(DIFF) {

    companion object {
        private const val TYPE_AI = 0
        private const val TYPE_USER = 1
        private const val TYPE_USER_VOICE = 2

        private val DIFF = object : DiffUtil.ItemCallback<ChatMessage>() {
            // Rows count as the same item only when timestamp, role and voice flag all match, so a
            // message that gains an audio path is diffed as a removal plus an insertion.
            override fun areItemsTheSame(old: ChatMessage, new: ChatMessage): Boolean =
                old.timestamp == new.timestamp && old.role == new.role && old.isVoiceMessage == new.isVoiceMessage
            // Relies on data-class equality, so a change to any field, including summarySegments,
            // rebinds the row.
            override fun areContentsTheSame(old: ChatMessage, new: ChatMessage): Boolean = old == new
        }
    }

    /**
     * Receives the bound message when a voice row is tapped; while null, taps do nothing.
     */
    var onVoiceMessageClick: ((ChatMessage) -> Unit)? = null

    /** 最近一次提交的列表，异步 diff 尚未完成时也以它为准进行增删改 */
    private var pendingList: List<ChatMessage> = emptyList()

    override fun getItemViewType(position: Int): Int {
        val msg = getItem(position)
        return when {
            // Role is checked first, so an AI message that has an audio path still gets the AI
            // text layout.
            msg.role == ChatMessage.Role.AI -> TYPE_AI
            msg.isVoiceMessage -> TYPE_USER_VOICE
            else -> TYPE_USER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_AI -> AiViewHolder(
                ItemChatAiBinding.inflate(inflater, parent, false)
            )
            TYPE_USER_VOICE -> UserVoiceViewHolder(
                ItemChatUserVoiceBinding.inflate(inflater, parent, false)
            )
            else -> UserViewHolder(
                ItemChatUserBinding.inflate(inflater, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = getItem(position)
        when (holder) {
            is AiViewHolder -> holder.binding.tvContent.text = msg.content
            is UserViewHolder -> holder.binding.tvContent.text = msg.content
            is UserVoiceViewHolder -> holder.bind(msg)
        }
    }

    /** 提交消息列表，同时记录为 pendingList */
    override fun submitList(list: List<ChatMessage>?) {
        // ListAdapter skips diffing when given the list instance it already holds, so each
        // submission passes a fresh mutable copy. pendingList keeps its own copy, so later edits
        // to the caller's list cannot change it.
        pendingList = list?.toList() ?: emptyList()
        super.submitList(list?.toMutableList())
    }

    fun submitMessages(list: List<ChatMessage>, onCommitted: (() -> Unit)? = null) {
        pendingList = list.toList()
        // onCommitted runs only after the diff has been applied and the displayed list matches the
        // list submitted here.
        super.submitList(list.toMutableList()) {
            onCommitted?.invoke()
        }
    }

    fun removeLastMessage() {
        val list = pendingList.toMutableList()
        if (list.isNotEmpty()) {
            list.removeAt(list.lastIndex)
            submitList(list)
        }
    }

    fun addMessage(msg: ChatMessage) {
        val list = pendingList.toMutableList()
        list.add(msg)
        submitList(list)
    }

    fun hasMessages(): Boolean = pendingList.isNotEmpty()

    fun upsertMessage(msg: ChatMessage) {
        val list = pendingList.toMutableList()
        // Only timestamp and role are compared here, not the voice flag. The first match is
        // replaced in place; with no match, msg is appended at the end.
        val index = list.indexOfFirst { it.timestamp == msg.timestamp && it.role == msg.role }
        if (index >= 0) {
            list[index] = msg
        } else {
            list.add(msg)
        }
        submitList(list)
    }

    fun setMessages(messages: List<ChatMessage>, onCommitted: (() -> Unit)? = null) {
        submitMessages(messages, onCommitted)
    }

    fun replaceMessage(timestamp: Long, newMsg: ChatMessage) {
        val list = pendingList.toMutableList()
        // Only the timestamp is compared, so the first message with that time is replaced whatever
        // its role. An unknown timestamp leaves the list and the display untouched.
        val index = list.indexOfFirst { it.timestamp == timestamp }
        if (index >= 0) {
            list[index] = newMsg
            submitList(list)
        }
    }

    fun updateMessageContent(timestamp: Long, newContent: String, role: ChatMessage.Role = ChatMessage.Role.AI) {
        val list = pendingList.toMutableList()
        val index = list.indexOfFirst { it.timestamp == timestamp && it.role == role }
        if (index >= 0) {
            // copy changes only the text. For example, updateMessageContent(t, "Hi") on the AI row
            // with timestamp t keeps that row's audio and summary fields.
            list[index] = list[index].copy(content = newContent)
            submitList(list)
        }
    }

    /** role 为 null 时只按时间戳匹配 */
    fun removeMessage(timestamp: Long, role: ChatMessage.Role? = null) {
        val list = pendingList.toMutableList()
        val index = list.indexOfFirst { it.timestamp == timestamp && (role == null || it.role == role) }
        if (index >= 0) {
            list.removeAt(index)
            submitList(list)
        }
    }

    class AiViewHolder(val binding: ItemChatAiBinding) : RecyclerView.ViewHolder(binding.root)
    class UserViewHolder(val binding: ItemChatUserBinding) : RecyclerView.ViewHolder(binding.root)

    inner class UserVoiceViewHolder(val binding: ItemChatUserVoiceBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(msg: ChatMessage) {
            // Integer division truncates. For example, 83500 ms gives 83 s, shown as "01:23".
            val seconds = msg.audioDurationMs / 1000
            val m = seconds / 60
            val s = seconds % 60
            binding.tvDuration.text = String.format("%02d:%02d", m, s)
            binding.tvSummary.text = msg.content
            // The listener is replaced on every bind, so a recycled row reports the message it
            // currently shows.
            binding.root.onSingleClick {
                onVoiceMessageClick?.invoke(msg)
            }
        }
    }
}
