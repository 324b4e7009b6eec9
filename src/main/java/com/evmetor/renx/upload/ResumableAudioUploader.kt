/*
 * Uploads an audio file to the backend in 2 MB chunks so that an interrupted upload can resume
 * from where it stopped. uploadFromUri copies a content URI into a local file and passes it to
 * uploadFile. uploadFile keys progress by the file's SHA-256 hash in ResumableUploadStore, checks
 * the server's chunk list, sends each missing chunk, then asks the server to merge the chunks.
 * Each state change is reported to the caller through the emit callback as progress, failure or
 * completion events. The store entry is saved after every chunk and removed only after the merge
 * returns a file ID.
 */
package com.evmetor.renx.upload

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.JsonObject
import com.evmetor.renx.net.AudioApi
import com.evmetor.renx.net.MergeChunksReq
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 可断点续传的音频上传器。
 *
 * 使用后端分片接口：
 * - 每片 2 MB
 * - 客户端计算 SHA-256 作为 file_hash
 */
class ResumableAudioUploader(
    private val audioApi: AudioApi
) {
    /**
     * @param contentResolver  用于读取 URI 内容
     * @param uri              要上传的文件 URI
     * @param localAudioDir    本地存储目录
     * @param fallbackPendingTimestamp  没有已保存进度时使用的时间戳
     * @param emit             进度/结果回调
     */
    suspend fun uploadFromUri(
        contentResolver: ContentResolver,
        uri: Uri,
        localAudioDir: File,
        fallbackPendingTimestamp: Long,
        emit: (UploadEvent) -> Unit
    ) {
        // The catch below only sees failures that uploadFile does not handle itself: the name
        // query, the copy, hashing, and store access that runs before uploadFile's own try block.
        // These are reported with the fallback timestamp.
        try {
            withContext(Dispatchers.IO) {
                var fileName = "audio_upload"
                // If the query returns null, has no rows or lacks DISPLAY_NAME, the name stays
                // "audio_upload".
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (idx >= 0) {
                            fileName = cursor.getString(idx)
                        }
                    }
                }

                if (!localAudioDir.exists()) localAudioDir.mkdirs()

                // The millisecond prefix gives each selection its own copy. Resuming still works
                // because progress is keyed by the content hash, not by this path.
                val localFile = File(
                    localAudioDir,
                    "upload_${System.currentTimeMillis()}_${sanitizeFileName(fileName)}"
                )
                val inputStream = contentResolver.openInputStream(uri)
                if (inputStream == null) {
                    emit(
                        UploadFailedEvent(
                            pendingTimestamp = fallbackPendingTimestamp,
                            progressMsg = "文件读取失败，请重新选择音频文件",
                            errorReason = "无法读取文件"
                        )
                    )
                    // This leaves only the withContext block, so nothing is copied or uploaded.
                    return@withContext
                }
                inputStream.use { input ->
                    FileOutputStream(localFile).use { output ->
                        input.copyTo(output)
                    }
                }

                // The duration is read from the local copy and is 0 when it cannot be determined.
                uploadFile(
                    file = localFile,
                    fileName = fileName,
                    fallbackPendingTimestamp = fallbackPendingTimestamp,
                    audioDurationMs = extractAudioDuration(localFile),
                    recordTimestamp = System.currentTimeMillis(),
                    emit = emit
                )
            }
        } catch (e: Exception) {
            // Cancellation is rethrown with no event here. The pause event was already emitted
            // inside uploadFile, so emitting again would duplicate it.
            if (e is CancellationException) throw e
            emit(
                UploadFailedEvent(
                    pendingTimestamp = fallbackPendingTimestamp,
                    progressMsg = "上传失败，请重新选择同一文件继续上传",
                    errorReason = "上传失败，请重试"
                )
            )
        }
    }

    /**
     * 对已有本地 [file] 做分片上传、合并，完成后回调。
     */
    suspend fun uploadFile(
        file: File,
        fileName: String,
        fallbackPendingTimestamp: Long,
        audioDurationMs: Long,
        recordTimestamp: Long,
        emit: (UploadEvent) -> Unit
    ) {
        val fileSize = file.length()
        // A zero-length file is rejected before hashing, so no draft is ever stored for it.
        if (fileSize <= 0L) {
            emit(
                UploadFailedEvent(
                    pendingTimestamp = fallbackPendingTimestamp,
                    progressMsg = "文件为空，无法上传，请重新选择音频文件",
                    errorReason = "文件为空"
                )
            )
            return
        }

        val fileHash = calculateFileHash(file)
        // An earlier interrupted attempt on identical bytes finds its draft here, whatever URI or
        // copy it came from.
        val existing = ResumableUploadStore.get(fileHash)
        // Reusing the stored timestamp keeps the resumed upload's events tied to the same pending
        // entry as the earlier attempt.
        val pendingTimestamp = existing?.pendingTimestamp ?: fallbackPendingTimestamp
        // This is ceiling division. A 5,242,880-byte file gives (5,242,880 + 2,097,151) /
        // 2,097,152 = 3 chunks, the last holding 1,048,576 bytes.
        val totalChunks = ((fileSize + CHUNK_SIZE_BYTES - 1L) / CHUNK_SIZE_BYTES)
            .toInt()
            .coerceAtLeast(1)
        // A stored record timestamp wins only when it is positive; otherwise the caller's value is
        // used.
        val finalRecordTimestamp = existing?.recordTimestamp?.takeIf { it > 0L } ?: recordTimestamp

        val uploadedChunks = (existing?.uploadedChunks ?: emptyList()).toMutableSet()
        var draft = ResumableUploadDraft(
            fileHash = fileHash,
            fileName = fileName.ifBlank { file.name },
            sourceFilePath = file.absolutePath,
            fileSize = fileSize,
            totalChunks = totalChunks,
            uploadedChunks = uploadedChunks.sorted(),
            pendingTimestamp = pendingTimestamp,
            audioDurationMs = audioDurationMs,
            recordTimestamp = finalRecordTimestamp
        )
        // The draft is saved before any network call, so a cancel during the status check still
        // leaves a record to resume from.
        ResumableUploadStore.put(draft)

        emit(
            UploadProgressEvent(
                pendingTimestamp = pendingTimestamp,
                progressMsg = buildUploadProgressText(
                    completedChunks = uploadedChunks.size,
                    totalChunks = totalChunks,
                    isResuming = uploadedChunks.isNotEmpty()
                )
            )
        )

        try {
            // If the status call fails or throws, the locally stored set is used instead.
            val remoteUploaded =
                resolveUploadedChunks(fileHash, totalChunks, uploadedChunks).toMutableSet()
            uploadedChunks.clear()
            uploadedChunks.addAll(remoteUploaded)
            // This is fixed once here, so every progress message in the loop keeps the same
            // "continuing" or fresh wording while the set grows.
            val isResuming = uploadedChunks.isNotEmpty()
            draft = draft.copy(uploadedChunks = uploadedChunks.sorted())
            ResumableUploadStore.put(draft)

            emit(
                UploadProgressEvent(
                    pendingTimestamp = pendingTimestamp,
                    progressMsg = buildUploadProgressText(
                        completedChunks = uploadedChunks.size,
                        totalChunks = totalChunks,
                        isResuming = isResuming
                    )
                )
            )

            // Chunks go out in ascending order. Indices already in the set are skipped.
            for (chunkIndex in 0 until totalChunks) {
                if (chunkIndex in uploadedChunks) continue

                uploadChunk(
                    sourceFile = file,
                    chunkIndex = chunkIndex,
                    totalChunks = totalChunks,
                    fileHash = fileHash,
                    fileName = fileName.ifBlank { file.name },
                    fileSize = fileSize
                )

                // The draft is saved after each successful chunk. An interruption therefore loses
                // at most the chunk that was in flight.
                uploadedChunks.add(chunkIndex)
                draft = draft.copy(uploadedChunks = uploadedChunks.sorted())
                ResumableUploadStore.put(draft)

                emit(
                    UploadProgressEvent(
                        pendingTimestamp = pendingTimestamp,
                        progressMsg = buildUploadProgressText(
                            completedChunks = uploadedChunks.size,
                            totalChunks = totalChunks,
                            isResuming = isResuming
                        )
                    )
                )
            }

            emit(
                UploadProgressEvent(
                    pendingTimestamp = pendingTimestamp,
                    progressMsg = "正在合并上传内容…"
                )
            )

            // Merge is requested only after every index from 0 to totalChunks - 1 is in the set.
            val mergeResponse = audioApi.mergeChunks(
                MergeChunksReq(
                    fileHash = fileHash,
                    fileName = fileName.ifBlank { file.name },
                    totalChunks = totalChunks
                )
            )
            if (!mergeResponse.isSuccess) {
                throw IllegalStateException(mergeResponse.message ?: "分片合并失败")
            }

            // A successful merge without a usable ID goes to the generic catch. That catch keeps
            // the draft and reports all chunks done with a merge failure.
            val fileId = extractFileId(mergeResponse.data)
                ?: throw IllegalStateException("分片合并成功，但未返回文件 ID")

            // The draft is dropped only once a file ID is known. Any earlier failure leaves it
            // stored for the next attempt.
            ResumableUploadStore.remove(fileHash)
            emit(
                UploadCompletedEvent(
                    UploadResult(
                        fileId = fileId,
                        pendingTimestamp = pendingTimestamp,
                        audioPath = file.absolutePath,
                        audioDurationMs = audioDurationMs,
                        recordTimestamp = finalRecordTimestamp
                    )
                )
            )
        } catch (e: CancellationException) {
            // The saved set holds every chunk confirmed before cancellation. A chunk that was in
            // flight is not in it and will be sent again.
            ResumableUploadStore.put(draft.copy(uploadedChunks = uploadedChunks.sorted()))
            emit(
                UploadFailedEvent(
                    pendingTimestamp = pendingTimestamp,
                    progressMsg = buildInterruptedUploadText(
                        completedChunks = uploadedChunks.size,
                        totalChunks = totalChunks,
                        isPaused = true
                    ),
                    errorReason = "上传已暂停"
                )
            )
            // The exception must be rethrown to keep structured cancellation working. In
            // uploadFromUri it is then rethrown without emitting a second failure.
            throw e
        } catch (e: Exception) {
            // Saving the full set here means that if all chunks went through, the next attempt
            // skips straight to merging.
            ResumableUploadStore.put(draft.copy(uploadedChunks = uploadedChunks.sorted()))
            emit(
                UploadFailedEvent(
                    pendingTimestamp = pendingTimestamp,
                    progressMsg = buildInterruptedUploadText(
                        completedChunks = uploadedChunks.size,
                        totalChunks = totalChunks,
                        isPaused = false
                    ),
                    errorReason = e.message ?: "上传失败"
                )
            )
        }
    }

    /**
     * The result replaces the local set in uploadFile. A non-success reply or any thrown error
     * returns the local set unchanged.
     */
    private suspend fun resolveUploadedChunks(
        fileHash: String,
        totalChunks: Int,
        localUploadedChunks: Set<Int>
    ): Set<Int> {
        return runCatching {
            val response = audioApi.getUploadStatus(fileHash)
            if (!response.isSuccess) {
                return localUploadedChunks
            }
            // The server's list replaces the local one, even when empty: chunks it no longer holds
            // (merged and dropped, or sent by another account) are sent again.
            parseUploadedChunks(response.data, totalChunks)
        }.getOrElse { localUploadedChunks }
    }

    private suspend fun uploadChunk(
        sourceFile: File,
        chunkIndex: Int,
        totalChunks: Int,
        fileHash: String,
        fileName: String,
        fileSize: Long
    ) {
        // Each chunk is written to its own temp file first. The finally block deletes it whether
        // the request succeeds or throws.
        val chunkFile = createChunkFile(sourceFile, chunkIndex)
        try {
            // For "voice.m4a" chunk 2 the part name is "voice_part_2.part". A name with no dot is
            // used whole.
            val filePart = MultipartBody.Part.createFormData(
                name = "file",
                filename = "${fileName.substringBeforeLast('.', fileName)}_part_${chunkIndex}.part",
                body = chunkFile.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            )

            val response = audioApi.uploadAudioChunk(
                file = filePart,
                fileHash = fileHash.toPlainRequestBody(),
                chunkIndex = chunkIndex.toString().toPlainRequestBody(),
                totalChunks = totalChunks.toString().toPlainRequestBody(),
                fileName = fileName.toPlainRequestBody(),
                fileSize = fileSize.toString().toPlainRequestBody()
            )
            if (!response.isSuccess) {
                throw IllegalStateException(response.message ?: "分片上传失败")
            }
        } finally {
            if (chunkFile.exists()) {
                chunkFile.delete()
            }
        }
    }

    private fun createChunkFile(sourceFile: File, chunkIndex: Int): File {
        val chunkFile = File.createTempFile(
            "upload_chunk_${chunkIndex}_",
            ".part",
            sourceFile.parentFile ?: File(System.getProperty("java.io.tmpdir") ?: ".")
        )
        val start = chunkIndex.toLong() * CHUNK_SIZE_BYTES
        // The end is clipped to the file length, so only the last chunk can be shorter than 2 MB.
        val end = minOf(sourceFile.length(), start + CHUNK_SIZE_BYTES)
        RandomAccessFile(sourceFile, "r").use { reader ->
            FileOutputStream(chunkFile).use { out ->
                reader.seek(start)
                val buffer = ByteArray(8 * 1024)
                var remaining = end - start
                while (remaining > 0L) {
                    val read = reader.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    // Reading stops early at end of file rather than looping on a zero or negative
                    // read.
                    if (read <= 0) break
                    out.write(buffer, 0, read)
                    remaining -= read.toLong()
                }
                out.flush()
            }
        }
        return chunkFile
    }

    /**
     * The server reply is read in priority order: explicit index arrays, then an uploaded count,
     * then a completion flag. With none of these present, the set is empty.
     */
    private fun parseUploadedChunks(data: JsonObject?, totalChunks: Int): Set<Int> {
        if (data == null) return emptySet()

        val arrayKeys = listOf(
            "uploaded_chunks",
            "uploadedChunks",
            "completed_chunks",
            "completedChunks",
            "uploaded_chunk_indexes",
            "uploadedChunkIndexes",
            "chunks"
        )
        for (key in arrayKeys) {
            // Gson throws when the member is not an array. runCatching turns that into null, so
            // the next key is tried.
            val array = runCatching { data.getAsJsonArray(key) }.getOrNull() ?: continue
            // Non-numeric elements and indices outside 0 until totalChunks are dropped. For
            // totalChunks 3, [0, 5, -1] yields {0}. An array left empty falls through to the next
            // key.
            val values = array.mapNotNull { element ->
                runCatching { element.asInt }.getOrNull()
            }
                .filter { it in 0 until totalChunks }
                .toSet()
            if (values.isNotEmpty()) return values
        }

        val countKeys = listOf(
            "uploaded_count",
            "uploadedCount",
            "completed_count",
            "completedCount",
            "uploaded_chunks_count",
            "uploadedChunksCount"
        )
        // The first count key that parses wins, clamped to 0..totalChunks. A count of 2 means
        // chunks {0, 1} are assumed done.
        val uploadedCount = countKeys.firstNotNullOfOrNull { key ->
            runCatching { data.get(key)?.asInt }.getOrNull()
        }?.coerceIn(0, totalChunks)
        // A count of 0 is not final; the completion flag is still checked.
        if (uploadedCount != null && uploadedCount > 0) {
            return (0 until uploadedCount).toSet()
        }

        val completeKeys = listOf("is_complete", "isComplete")
        for (key in completeKeys) {
            val flag = runCatching { data.get(key)?.asBoolean }.getOrNull()
            if (flag != null) {
                // True marks every chunk done and false marks none. The first key holding a
                // boolean decides.
                return if (flag) (0 until totalChunks).toSet() else emptySet()
            }
        }

        return emptySet()
    }

    /**
     * IDs are looked for at the top level first. Only positive integers count, so 0 or -1 moves on
     * to the next key.
     */
    private fun extractFileId(data: JsonObject?): Int? {
        if (data == null) return null

        val directKeys = listOf(
            "file_id",
            "fileId",
            "audio_file_id",
            "audioFileId",
            "id"
        )
        for (key in directKeys) {
            val value = runCatching { data.get(key)?.asInt }.getOrNull()
            if (value != null && value > 0) return value
        }

        val nestedKeys = listOf("file", "audio_file", "audioFile")
        for (key in nestedKeys) {
            val nested = runCatching { data.getAsJsonObject(key) }.getOrNull() ?: continue
            // Nested objects are searched with the same rules, so {"file": {"id": 7}} yields 7.
            extractFileId(nested)?.let { return it }
        }

        return null
    }

    private fun buildUploadProgressText(
        completedChunks: Int,
        totalChunks: Int,
        isResuming: Boolean
    ): String {
        val percent = progressPercent(completedChunks, totalChunks)
        return if (isResuming) {
            "正在继续上传语音文件… $percent%"
        } else {
            "正在上传语音文件… $percent%"
        }
    }

    private fun buildInterruptedUploadText(
        completedChunks: Int,
        totalChunks: Int,
        isPaused: Boolean
    ): String {
        val percent = progressPercent(completedChunks, totalChunks)
        // When every chunk is done, the interruption happened at the merge stage, so the text
        // speaks of merging rather than a percentage.
        if (completedChunks >= totalChunks) {
            return if (isPaused) {
                "分片已上传完成，已暂停合并，重新选择同一文件可继续处理"
            } else {
                "分片已上传完成，但合并失败，重新选择同一文件可继续处理"
            }
        }
        return if (isPaused) {
            "上传已暂停，已保存 $percent% 进度，重新选择同一文件可继续上传"
        } else {
            "上传中断，已保存 $percent% 进度，重新选择同一文件可继续上传"
        }
    }

    /**
     * With totalChunks 3 and 1 done, 100 / 3 = 33.33 is truncated to 33. The result is clamped to
     * 0..100.
     */
    private fun progressPercent(completedChunks: Int, totalChunks: Int): Int {
        if (totalChunks <= 0) return 0
        return (completedChunks * 100f / totalChunks).toInt().coerceIn(0, 100)
    }

    /**
     * The whole file is streamed through the digest, so memory use stays bounded for large files.
     */
    private fun calculateFileHash(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 64-character hash.
        return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    private fun String.toPlainRequestBody(): RequestBody {
        return toRequestBody("text/plain".toMediaTypeOrNull())
    }

    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes, used both to count chunks and to cut them.
     */
    private companion object {
        // 2 MB per chunk
        private const val CHUNK_SIZE_BYTES = 2 * 1024 * 1024L
    }

    // ─────────────────────────────── 工具方法 ───────────────────────────────

    private fun extractAudioDuration(file: File): Long {
        // Any failure here yields 0, the same value as a missing or non-numeric duration.
        return try {
            MediaMetadataRetriever().run {
                try {
                    setDataSource(file.absolutePath)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLongOrNull() ?: 0L
                } finally {
                    // Released on every path; if extraction throws, the catch then returns 0, the
                    // same value as a missing or unparsable duration.
                    release()
                }
            }
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Each of \ / : * ? " < > | becomes "_", so "a/b:c.mp3" becomes "a_b_c.mp3".
     */
    private fun sanitizeFileName(fileName: String): String =
        fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
}
