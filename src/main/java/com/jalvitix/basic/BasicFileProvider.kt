/*
 * Subclasses the AndroidX FileProvider and adds nothing, so it serves files exactly as
 * FileProvider does.
 */
package com.jalvitix.basic

import androidx.core.content.FileProvider

class BasicFileProvider : FileProvider() {
}
