package com.jalvitix.basic.viewbinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType

/**
 * Inflates the ViewBinding named by the subclass's type argument through its static inflate.
 */
fun <VB : ViewBinding> Activity.inflateWithGeneric(layoutInflater: LayoutInflater): VB =
    invokeInflate(
        bindingClass(javaClass).getMethod("inflate", LayoutInflater::class.java),
        layoutInflater
    )

/**
 * Looks up inflate(LayoutInflater, ViewGroup, boolean); the primitive boolean class is needed for
 * getMethod to match.
 */
fun <VB : ViewBinding> Fragment.inflateWithGeneric(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    attachToParent: Boolean
): VB = invokeInflate(
    bindingClass(javaClass).getMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java,
        Boolean::class.javaPrimitiveType
    ),
    layoutInflater, parent, attachToParent
)

/**
 * The cast is unchecked: a VB that does not match the binding fails with ClassCastException where
 * the result is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <VB : ViewBinding> invokeInflate(method: java.lang.reflect.Method, vararg args: Any?): VB =
    try {
        // The receiver is null because the generated inflate is static.
        method.invoke(null, *args) as VB
    } catch (e: InvocationTargetException) {
        // The binding's own failure, e.g. a missing view, is more useful than the wrapper.
        throw e.targetException
    }

/**
 * Walks up from the concrete class to the first generic superclass with a ViewBinding argument.
 */
private fun bindingClass(clazz: Class<*>): Class<*> {
    var current: Class<*>? = clazz
    while (current != null) {
        val type = current.genericSuperclass
        // The first ViewBinding type argument wins; type arguments that are not plain classes are
        // passed over.
        if (type is ParameterizedType) {
            type.actualTypeArguments.firstOrNull {
                it is Class<*> && ViewBinding::class.java.isAssignableFrom(it)
            }?.let { return it as Class<*> }
        }
        // Walks up so that a subclass of a generic base class still finds its binding.
        current = current.superclass
    }
    // Reached once the walk passes the top of the hierarchy with no match.
    throw IllegalArgumentException("${clazz.name} gives no ViewBinding type argument")
}
