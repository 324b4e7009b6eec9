package com.jalvitix.basic.ext

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged

/**
 * Runs block with the new text after every edit.
 */
fun EditText.afterTextChange(block: (String) -> Unit) {
    // A null Editable reaches block as an empty string.
    doAfterTextChanged { block(it?.toString() ?: "") }
}

fun EditText.textStringTrim(): String = text.toString().trim()
