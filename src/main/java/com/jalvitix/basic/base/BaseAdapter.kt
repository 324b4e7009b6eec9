/*
 * Provides a RecyclerView adapter over a mutable ArrayList, where each row holds a view binding
 * made by the inflate lambda passed in, and subclasses fill rows in bindData. The optional click
 * and long-click listeners are attached in onBindViewHolder and read the holder's current position
 * at tap time. Each mutating helper changes mData first and then sends the matching notify call,
 * which keeps the rows in step with the list. mData is a public var, so changes made to it
 * directly send no notification.
 */
package com.jalvitix.basic.base

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.jalvitix.basic.viewbinding.BindingViewHolder

abstract class BaseAdapter<T, VB : ViewBinding>(
    val mContext: Context,
    var mData: ArrayList<T>,
    private val block: (LayoutInflater, ViewGroup, Boolean) -> VB
) : RecyclerView.Adapter<BindingViewHolder<VB>>() {

    /**
     * Null until setOnItemClickListener is called; because handlers are attached during binding, a
     * listener set later reaches only rows bound after that.
     */
    private var mItemClickListener: OnItemClickListener<T>? = null
    private var mItemLongClickListener: OnItemLongClickListener<T>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<VB> {
        return BindingViewHolder(block, parent)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<VB>, position: Int) {
        bindData(holder, mData[position], position)
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The position is read on tap rather than taken from the bind argument, because
                // inserts or removals above may have shifted the row; NO_POSITION means the row is
                // being removed, and the tap is ignored.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION)
                    mItemClickListener!!.onItemClick(mData[pos], pos)
            }
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION)
                    // Returns the listener's result, so it decides whether the long press is
                    // consumed; with no valid position it returns false and the event is not
                    // consumed.
                    mItemLongClickListener!!.onItemLongClick(mData[pos], pos)
                else false
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * 绑定数据，子类继承时需重写
     *
     * @param holder   viewHolder
     * @param data     数据
     * @param position 位置
     */
    protected abstract fun bindData(holder: BindingViewHolder<VB>, data: T, position: Int)

    /**
     * Item点击回调接口
     */
    interface OnItemClickListener<T> {
        fun onItemClick(obj: T, position: Int)
    }

    /**
     * Item长按回调接口
     *
     */
    interface OnItemLongClickListener<T> {
        fun onItemLongClick(obj: T, position: Int): Boolean
    }

    /**
     * 设置Item点击事件
     *
     * @param itemClickListener 参见[OnItemClickListener]
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener<T>) {
        mItemClickListener = itemClickListener
    }

    /**
     * 设置Item长按事件
     *
     * @param itemLongClickListener 参见[OnItemLongClickListener]
     */
    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener<T>) {
        mItemLongClickListener = itemLongClickListener
    }

    /**
     * 用数据列表替换Adapter的内置数据集
     *
     * @param list 新的数据列表
     */
    fun setDataList(list: Collection<T>) {
        // The same ArrayList instance is cleared and refilled rather than replaced, and the whole
        // list is redrawn.
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 根据position替换数据
     *
     * @param position 替换的位置
     * @param data     新数据
     */
    fun replace(position: Int, data: T) {
        mData[position] = data
        notifyItemChanged(position)
    }

    /**
     * 添加数据列表
     *
     * @param items 列表
     */
    fun addAll(items: List<T>?) {
        if (items.isNullOrEmpty()) return
        // Appending to a non-empty list notifies only the new range: 3 existing items plus 2 new
        // ones notify an insertion at 3 with count 2; an empty list goes through setDataList
        // instead.
        val preSize: Int = mData.size
        if (preSize > 0) {
            mData.addAll(items)
            notifyItemRangeInserted(preSize, items.size)
        } else {
            setDataList(items)
        }
    }

    /**
     * 添加单条数据
     *
     * @param item 数据
     */
    fun add(item: T) {
        mData.add(item)
        // After the append, lastIndex is the index of the new item.
        notifyItemInserted(mData.lastIndex)
    }

    /**
     * 添加单条数据
     *
     * @param item 数据
     * @param index 位置
     */
    fun add(item: T, index: Int) {
        // index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException before any
        // notification.
        mData.add(index, item)
        notifyItemInserted(index)
    }

    /**
     * 删除指定位置的数据
     *
     * @param position 位置
     */
    fun remove(position: Int) {
        mData.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one move down, and bindData receives their position, so they are
        // re-bound: removing 2 from 6 items leaves 5 and notifies positions 2..4, a count of 3.
        // Removing the last item makes position equal the new size, so nothing follows.
        if (position != mData.size) {
            notifyItemRangeChanged(position, mData.size - position)
        }
    }

    /**
     * 清空数据源
     */
    fun clear() {
        // The size is taken before clearing so the removed range can be reported; an already empty
        // list sends no notification.
        val size: Int = mData.size
        mData.clear()
        if (size > 0) {
            notifyItemRangeRemoved(0, size)
        }
    }

    @Deprecated("Adapter should not finish Activity")
    fun pageFinish() {
        // Finishes only when the adapter was built with an Activity context; any other context
        // does nothing.
        if (mContext is Activity) {
            mContext.finish()
        }
    }
}
