/*
 * Binds ConversationSummary items to rows that show a title and a time label, and passes single
 * taps to onItemClick. Rows are matched across submissions by id and are rebound when any field of
 * the summary differs.
 */
package com.evmetor.renx.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evmetor.renx.databinding.ItemDrawerHistoryBinding
import com.evmetor.renx.net.ConversationSummary
import com.jalvitix.basic.ext.onSingleClick

/**
 * 抽屉中的会话历史列表适配器。
 */
class ConversationHistoryAdapter :
    ListAdapter<ConversationSummary, ConversationHistoryAdapter.HistoryViewHolder>(DIFF) {

    /**
     * Receives the tapped summary; while null, taps are ignored.
     */
    var onItemClick: ((ConversationSummary) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemDrawerHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class HistoryViewHolder(
        private val binding: ItemDrawerHistoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ConversationSummary) {
            binding.tvTitle.text = item.displayTitle(binding.root.context)
            binding.tvTime.text = item.displayTimeLabel()
            // Reset on each bind so a recycled row reports the item it now shows. This is an inner
            // class so it can read onItemClick.
            binding.root.onSingleClick { onItemClick?.invoke(item) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ConversationSummary>() {
            override fun areItemsTheSame(
                oldItem: ConversationSummary,
                newItem: ConversationSummary
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: ConversationSummary,
                newItem: ConversationSummary
            ): Boolean = oldItem == newItem
        }
    }
}
