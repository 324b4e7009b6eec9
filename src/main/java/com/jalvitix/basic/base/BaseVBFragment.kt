/*
 * Fragment base whose binding is inflated from the generic type in onCreateView and cleared in
 * onDestroyView, so it exists only while the view does. Reading binding outside that span throws
 * IllegalArgumentException with the message given. initView runs after the view is created, and
 * only while the fragment is added.
 */
package com.jalvitix.basic.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.jalvitix.basic.viewbinding.inflateWithGeneric

abstract class BaseVBFragment<VB : ViewBinding> : BaseFragment() {
    private var _binding: VB? = null
    val binding: VB get() = requireNotNull(_binding) { "The property of binding has been destroyed." }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflateWithGeneric(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            initView(savedInstanceState)
        }
    }

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
