/*
 * Progress event that holds only a message for one pending timestamp.
 */
package com.evmetor.renx.upload

data class UploadProgressEvent(
    override val pendingTimestamp: Long,
    val progressMsg: String
) : UploadEvent
