/*
 * Saves, loads and deletes upload drafts as Gson JSON in MMKV, one entry per file hash, so an
 * interrupted upload can look up its earlier progress.
 */
package com.evmetor.renx.upload

import com.evmetor.renx.net.StorageKeys
import com.google.gson.Gson
import com.jalvitix.basic.util.MMKVUtil

object ResumableUploadStore {
    private val gson = Gson()

    fun get(fileHash: String): ResumableUploadDraft? {
        val raw = MMKVUtil.decodeString(key(fileHash), "")
        if (raw.isNullOrBlank()) return null
        // JSON that Gson cannot parse is caught and returned as null, the same as having no draft.
        return runCatching { gson.fromJson(raw, ResumableUploadDraft::class.java) }.getOrNull()
    }

    fun put(draft: ResumableUploadDraft) {
        MMKVUtil.put(key(draft.fileHash), gson.toJson(draft))
    }

    fun remove(fileHash: String) {
        MMKVUtil.removeKey(key(fileHash))
    }

    private fun key(fileHash: String): String = "${StorageKeys.RESUMABLE_UPLOAD_PREFIX}_$fileHash"
}
