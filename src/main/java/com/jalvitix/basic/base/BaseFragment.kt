/*
 * Abstract Fragment base that exposes both Fragment constructors, including the one taking a
 * layout resource.
 */
package com.jalvitix.basic.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment {

    constructor(): super()
    constructor(@LayoutRes contentLayoutId: Int): super(contentLayoutId)

}
