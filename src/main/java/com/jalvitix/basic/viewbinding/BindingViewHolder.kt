/*
 * RecyclerView holder that keeps a ViewBinding and uses its root as the item view; the second
 * constructor inflates the binding from the parent's context.
 */
package com.jalvitix.basic.viewbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root) {

    /**
     * attachToParent is false because RecyclerView adds item views itself; the parent still
     * supplies the layout params.
     */
    constructor(inflate: (LayoutInflater, ViewGroup, Boolean) -> VB, parent: ViewGroup) :
        this(inflate(LayoutInflater.from(parent.context), parent, false))
}
