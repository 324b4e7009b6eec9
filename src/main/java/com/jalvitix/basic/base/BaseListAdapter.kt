/*
 * Builds on ListAdapter, which diffs each submitted list against the current one with the given
 * item callback. Holders get a binding from the inflate lambda, and click handlers are attached
 * once per holder when it is created, looking the item up by the holder's current position on each
 * tap. Subclasses fill rows in the three-argument onBindViewHolder. Each change (submitList,
 * removeAt, insert) passes a fresh ArrayList copy to super.submitList, because ListAdapter ignores
 * a list that is the same instance as its current one.
 */
package com.jalvitix.basic.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.jalvitix.basic.viewbinding.BindingViewHolder

abstract class BaseListAdapter<T, VB : ViewBinding>(diffCallback: DiffUtil.ItemCallback<T>, private val inflate: (LayoutInflater, ViewGroup, Boolean) -> VB) : ListAdapter<T, BindingViewHolder<VB>>(diffCallback) {

    private var onItemClickListener: OnItemClickListener<T>? = null

    /**
     * Long press reuses OnItemClickListener, so its callback returns nothing.
     */
    private var onItemLongClickListener: OnItemClickListener<T>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<VB> {
        val vb = inflate.invoke(LayoutInflater.from(parent.context), parent, false)
        val vbHolder = BindingViewHolder(vb)
        // 点击
        vbHolder.itemView.setOnClickListener {
            val index = vbHolder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION)
                onItemClickListener?.onItemClick(this.getItem(index), index)
        }

        // 长按
        vbHolder.itemView.setOnLongClickListener {
            val index = vbHolder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                onItemLongClickListener?.onItemClick(this.getItem(index), index)
                // The long press counts as consumed whenever a long-click listener is set.
                onItemLongClickListener != null
            } else {
                false
            }
        }
        return vbHolder
    }

    override fun onBindViewHolder(holder: BindingViewHolder<VB>, position: Int) {
        val binding = holder.binding
        onBindViewHolder(binding, getItem(position), position)
    }

    abstract fun onBindViewHolder(binding: VB, item: T, position: Int)

    override fun submitList(list: List<T>?) {
        // Copying means a null list is submitted as an empty one and later changes to the caller's
        // list do not reach the adapter.
        val objList = ArrayList<T>()
        if (list != null) {
            objList.addAll(list)
        }
        super.submitList(objList)
    }

    /**
     * 设置item点击事件
     */
    fun doOnItemClick(block: BaseListAdapter.OnItemClickListener<T>) {
        this.onItemClickListener = block
    }

    /**
     * 设置item长按事件
     */
    fun doOnItemLongClick(block: BaseListAdapter.OnItemClickListener<T>) {
        this.onItemLongClickListener = block
    }

    /**
     * Item点击回调接口
     *
     */
    interface OnItemClickListener<T> {
        fun onItemClick(item: T, position: Int)
    }

    /**
     * 删除数据
     */
    fun remove(entity: T) {
        // indexOf compares with equals; an entity not in the list gives -1, which is NO_POSITION,
        // so removeAt returns without change.
        val position = currentList.indexOf(entity)
        this.removeAt(position)
    }



    /**
     * 删除数据
     */
    fun removeAt(position: Int) {
        // Positions out of range leave the list untouched instead of throwing.
        if (position == RecyclerView.NO_POSITION || position >= currentList.count()) {
            return
        }
        val objList = ArrayList<T>()
        objList.addAll(currentList)
        objList.removeAt(position)
        super.submitList(objList)
    }

    /**
     * 更新数据
     */
    fun update(entity: T) {
        // A missing entity gives -1 and updateAt does nothing; otherwise the row is re-bound from
        // the current item with no diff run.
        val position = currentList.indexOf(entity)
        this.updateAt(position)
    }

    /**
     * 更新数据
     */
    fun updateAt(position: Int) {
        if (position == RecyclerView.NO_POSITION || position >= currentList.count()) {
            return
        }
        this.notifyItemChanged(position)
    }

    /**
     * 插入数据
     */
    fun insert(entity: T, position: Int = RecyclerView.NO_POSITION) {
        val objList = ArrayList<T>()
        objList.addAll(currentList)
        // Any out-of-range position, including the default NO_POSITION, appends; for example,
        // position 5 into 3 items adds the entity at index 3.
        if (position < objList.count() && position >= 0) {
            objList.add(position, entity)
        } else {
            objList.add(entity)
        }
        super.submitList(objList)
    }
}
