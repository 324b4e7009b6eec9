/*
 * Drives the app's main screen data: it starts audio uploads, transcription polling, AI chat
 * streaming and conversation history lookups, and publishes each result as a BaseState in its own
 * StateFlow, with upload progress going through a SharedFlow instead. Each operation runs in
 * viewModelScope and has its own Job field, so starting an operation again cancels the earlier run
 * of that same kind. A typical flow is: upload, then poll the uploaded file's transcription by id,
 * then pass the transcript to chat, which creates a conversation when none is given. Every network
 * branch maps success, failure, error and default into the matching state without throwing out of
 * the coroutine.
 */
package com.evmetor.renx

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evmetor.renx.home.SummarySegment
import com.evmetor.renx.net.AudioFileDetail
import com.evmetor.renx.net.ConversationListData
import com.evmetor.renx.net.ConversationSendMessageReq
import com.evmetor.renx.net.CreateConversationReq
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.UserInfoData
import com.evmetor.renx.upload.ResumableAudioUploader
import com.evmetor.renx.upload.UploadEvent
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.ErrorState
import com.jalvitix.basic.net.FailedState
import com.jalvitix.basic.net.SuccessState
import com.jalvitix.basic.net.executeReq
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : ViewModel() {

    /**
     * One uploader instance is shared by every startUpload call; the job cancel in startUpload
     * stops the old upload before this instance starts a new one.
     */
    private val audioUploader = ResumableAudioUploader(Global.audioApi)

    /**
     * Each Job field holds only the latest run of its operation, so a stale request of that kind
     * cannot overwrite its state after a newer one starts.
     */
    private var uploadJob: Job? = null
    private var pollJob: Job? = null
    private var chatJob: Job? = null
    private var conversationJob: Job? = null
    private var conversationDetailJob: Job? = null

    private val _userInfoState =
        MutableStateFlow<BaseState<UserInfoData>>(DefaultState())

    private val _transcriptionState =
        MutableStateFlow<BaseState<TranscriptionResult>>(DefaultState())

    private val _aiReplyState =
        MutableStateFlow<BaseState<AiReplyChunk>>(DefaultState())

    /**
     * The flow has no replay, so events emitted while nobody collects are lost; the 32 extra slots
     * only absorb bursts for slow collectors.
     */
    private val _uploadEvents = MutableSharedFlow<UploadEvent>(extraBufferCapacity = 32)

    private val _conversationHistoryState =
        MutableStateFlow<BaseState<ConversationHistoryResult>>(DefaultState())

    private val _conversationDetailState =
        MutableStateFlow<BaseState<ConversationDetailResult>>(DefaultState())

    val userInfoState: StateFlow<BaseState<UserInfoData>> = _userInfoState

    val transcriptionState: StateFlow<BaseState<TranscriptionResult>> = _transcriptionState
    val aiReplyState: StateFlow<BaseState<AiReplyChunk>> = _aiReplyState
    val uploadEvents: SharedFlow<UploadEvent> = _uploadEvents.asSharedFlow()
    val conversationHistoryState: StateFlow<BaseState<ConversationHistoryResult>> =
        _conversationHistoryState
    val conversationDetailState: StateFlow<BaseState<ConversationDetailResult>> =
        _conversationDetailState

    /**
     * UI 层只负责触发上传，事件通过 [uploadEvents] 回传。
     */
    fun startUpload(
        contentResolver: ContentResolver,
        uri: Uri,
        localAudioDir: File,
        fallbackPendingTimestamp: Long,
    ) {
        // Cancelling first means only one upload at a time sends events into uploadEvents.
        uploadJob?.cancel()
        uploadJob = viewModelScope.launch {
            audioUploader.uploadFromUri(
                contentResolver = contentResolver,
                uri = uri,
                localAudioDir = localAudioDir,
                fallbackPendingTimestamp = fallbackPendingTimestamp,
                emit = ::dispatchUploadEvent,
            )
        }
    }

    private fun dispatchUploadEvent(event: UploadEvent) {
        // tryEmit never suspends; if all 32 buffer slots are full it returns false and the event
        // is dropped rather than blocking the uploader.
        _uploadEvents.tryEmit(event)
    }

    /**
     * No job is kept here, so repeated calls can overlap and whichever request finishes last sets
     * userInfoState.
     */
    fun startFetchUserInfo() {
        viewModelScope.launch {
            _userInfoState.value = executeReq {
                Global.userApi.getUserInfo()
            }
        }
    }

    /**
     * 拉取历史对话列表：内部完成网络请求，翻译为扁平结果后通过 [conversationHistoryState] 输出。
     *
     * @param page     页码
     * @param pageSize 每页条数
     * @param isAppend 本次结果是否为“追加到已加载列表”
     */
    fun startFetchConversationHistory(page: Int, pageSize: Int, isAppend: Boolean) {
        // A newer page request cancels the older one so out-of-order responses cannot mix pages.
        conversationJob?.cancel()
        conversationJob = viewModelScope.launch {
            val state = executeReq { Global.audioApi.getConversations(page, pageSize) }
            when (state) {
                is SuccessState -> {
                    val data: ConversationListData? = state.resp
                    // A null body is treated as an empty page, and the request's own page and
                    // pageSize stand in for missing server values.
                    val rawItems = data?.conversations ?: emptyList()
                    val currentPage = data?.page ?: page
                    val currentPageSize = data?.pageSize ?: pageSize
                    val total = data?.total ?: 0
                    // hasMore compares items seen so far with the total, e.g. page 2, pageSize 20,
                    // total 45 gives 40 < 45, true; page 3 gives 60 < 45, false. A missing total
                    // counts as 0, so hasMore is false.
                    val hasMore = currentPage * currentPageSize < total
                    // isAppend is passed through unchanged so the UI can decide whether to replace
                    // or extend its list.
                    _conversationHistoryState.value = SuccessState(
                        isEmpty = rawItems.isEmpty(),
                        resp = ConversationHistoryResult(
                            items = rawItems,
                            page = currentPage,
                            hasMore = hasMore,
                            isAppend = isAppend,
                        ),
                    )
                }

                is FailedState -> {
                    _conversationHistoryState.value =
                        FailedState(state.errorCode, state.errorMsg)
                }

                is ErrorState -> {
                    _conversationHistoryState.value = ErrorState(state.throwable)
                }

                is DefaultState -> {
                    // Each non-success state is rebuilt as a state of this flow's type instead of
                    // reusing the response-typed object.
                    _conversationHistoryState.value = DefaultState()
                }
            }
        }
    }

    /**
     * 拉取单个历史会话的聊天详情：内部完成网络请求，翻译为扁平结果后通过
     * [conversationDetailState] 输出。state 中的 isEmpty 表示消息列表为空。
     */
    fun startFetchConversationDetail(conversationId: Int) {
        // Only the detail for the most recently requested conversation reaches
        // conversationDetailState.
        conversationDetailJob?.cancel()
        conversationDetailJob = viewModelScope.launch {
            val state = executeReq { Global.audioApi.getConversationDetail(conversationId) }
            when (state) {
                is SuccessState -> {
                    val data = state.resp
                    val messages = data?.messages
                    // isEmpty is true both when messages is null and when it is an empty list; the
                    // result still carries the id, falling back to the requested conversationId.
                    _conversationDetailState.value = SuccessState(
                        isEmpty = messages.isNullOrEmpty(),
                        resp = ConversationDetailResult(
                            conversationId = data?.id ?: conversationId,
                            title = data?.title,
                            messages = messages ?: emptyList(),
                        ),
                    )
                }

                is FailedState -> {
                    _conversationDetailState.value =
                        FailedState(state.errorCode, state.errorMsg)
                }

                is ErrorState -> {
                    _conversationDetailState.value = ErrorState(state.throwable)
                }

                is DefaultState -> {
                    _conversationDetailState.value = DefaultState()
                }
            }
        }
    }

    fun startPollTranscription(
        fileId: Int,
        audioPath: String,
        audioDuration: Long,
        recordTimestamp: Long,
        pendingTimestamp: Long,
    ) {
        // Starting a new poll stops any earlier one, so transcriptionState follows only the latest
        // fileId.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            pollTranscriptionInternal(
                fileId = fileId,
                audioPath = audioPath,
                audioDuration = audioDuration,
                recordTimestamp = recordTimestamp,
                pendingTimestamp = pendingTimestamp,
            )
        }
    }

    /**
     * The audio and timestamp arguments are not used for polling; they are copied into the
     * TranscriptionResult so the UI can match it to its pending entry.
     */
    private suspend fun pollTranscriptionInternal(
        fileId: Int,
        audioPath: String,
        audioDuration: Long,
        recordTimestamp: Long,
        pendingTimestamp: Long,
    ) {
        try {
            var resultFile: AudioFileDetail? = null
            // 轮询直到转写完成或失败，超出次数按失败处理
            for (attempt in 0 until POLL_MAX_ATTEMPTS) {
                // Up to 60 attempts 2000 ms apart, about two minutes in all; statuses other than
                // complete or error keep the loop going.
                val state = executeReq { Global.audioApi.getFileDetail(fileId) }
                when (state) {
                    is SuccessState -> {
                        val file = state.resp
                        // A null file or unknown status falls through to the delay and the next
                        // attempt.
                        when (file?.transcriptionStatus) {
                            TRANSCRIPTION_STATUS_COMPLETE -> {
                                resultFile = file
                                break
                            }

                            TRANSCRIPTION_STATUS_ERROR -> {
                                // An error status leaves resultFile null, which is reported below
                                // as the same failure as running out of attempts.
                                resultFile = null
                                break
                            }
                        }
                    }

                    is ErrorState -> {
                        // Transport errors and server failures end polling at once instead of
                        // retrying.
                        _transcriptionState.value = ErrorState(state.throwable)
                        return
                    }

                    is FailedState -> {
                        _transcriptionState.value = FailedState(state.errorCode, state.errorMsg)
                        return
                    }

                    else -> Unit
                }
                // The delay also runs after the last attempt before the loop exits.
                delay(POLL_INTERVAL_MS)
            }

            val completedFile = resultFile
            // Reached both on an error status and when all attempts passed without completion.
            if (completedFile == null) {
                _transcriptionState.value = FailedState(null, "转写失败")
                return
            }

            // Segment start is in seconds and becomes milliseconds by truncation, e.g. 1.25
            // becomes 1250.
            val segments =
                completedFile.transcriptionResult?.map { segment ->
                    SummarySegment(
                        timestampMs = (segment.start * 1000).toLong(),
                        text = segment.text,
                    )
                } ?: emptyList()

            // Trimmed segment texts are joined one per line; if the result is blank a fixed
            // placeholder text is used, so a completed state is never published with empty
            // content.
            val content = segments.joinToString("\n") { it.text.trim() }
                .ifBlank { "转写结果为空" }

            _transcriptionState.value = SuccessState(
                isEmpty = false,
                resp = TranscriptionResult(
                    content = content,
                    segments = segments,
                    pendingTimestamp = pendingTimestamp,
                    audioPath = audioPath,
                    audioDuration = audioDuration,
                    recordTimestamp = recordTimestamp,
                    audioFileId = fileId,
                ),
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled poll ends silently instead of publishing
            // ErrorState.
            if (e is CancellationException) throw e
            _transcriptionState.value = ErrorState(e)
        }
    }

    /**
     * 触发 AI 回复生成，并通过 [aiReplyState] 流式输出累计内容。
     * 当 emit 带 [AiReplyChunk.isFinish]=true 时表示生成结束。
     *
     * @param userContent    用户输入（识别出的文字）
     * @param aiTimestamp    由 UI 提前分配好的 AI 占位消息时间戳，用于把后续 chunk 关联到同一条消息
     * @param conversationId 续接已有会话的 ID；为 null 时自动先创建一个新会话
     */
    fun startChatWithAi(
        userContent: String,
        aiTimestamp: Long,
        conversationId: Int?,
        audioFileId: Int? = null,
    ) {
        // A new chat request cancels the running stream; ensureActive in the read loop makes that
        // stop take effect between reads.
        chatJob?.cancel()
        chatJob = viewModelScope.launch {
            chatWithAiInternal(userContent, aiTimestamp, conversationId, audioFileId)
        }
    }

    private suspend fun chatWithAiInternal(
        userContent: String,
        aiTimestamp: Long,
        conversationId: Int?,
        audioFileId: Int?,
    ) {
        try {
            // With no conversationId a new conversation is created first; if that throws, the
            // catch below publishes ErrorState and no message is sent.
            val targetConversationId = conversationId ?: createConversationInternal()
            val req = ConversationSendMessageReq(
                content = userContent,
                contentType = "text",
                audioFileId = audioFileId,
            )
            // The request itself runs in the caller's context; only reading the body is moved to
            // Dispatchers.IO.
            val responseBody = Global.audioApi.sendConversationMessage(targetConversationId, req)
            // use closes the response body however the read ends, including on cancellation.
            responseBody.use { body ->
                withContext(Dispatchers.IO) {
                    BufferedReader(InputStreamReader(body.byteStream())).use { reader ->
                        val builder = StringBuilder()
                        val buffer = CharArray(1024)
                        var read: Int
                        // Reads up to 1024 chars at a time until the stream returns -1.
                        while (reader.read(buffer).also { read = it } != -1) {
                            ensureActive()
                            builder.appendRange(buffer, 0, read)
                            // Each emission carries the whole text accumulated so far, not just
                            // the new piece, so the UI can replace the message content each time.
                            _aiReplyState.value = SuccessState(
                                isEmpty = false,
                                resp = AiReplyChunk(
                                    content = builder.toString(),
                                    aiMessageTimestamp = aiTimestamp,
                                    isFinish = false,
                                    conversationId = targetConversationId,
                                ),
                            )
                        }
                        // Checked again so a job cancelled after the last read does not publish a
                        // finished reply.
                        ensureActive()
                        // The final emission repeats the full text with isFinish set to true,
                        // marking the end of the stream for aiTimestamp.
                        _aiReplyState.value = SuccessState(
                            isEmpty = false,
                            resp = AiReplyChunk(
                                content = builder.toString(),
                                aiMessageTimestamp = aiTimestamp,
                                isFinish = true,
                                conversationId = targetConversationId,
                            ),
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // As in polling, cancellation propagates and every other exception becomes ErrorState.
            if (e is CancellationException) throw e
            _aiReplyState.value = ErrorState(e)
        }
    }

    /**
     * 创建一个空会话，返回新会话的 ID。该函数仅用于 [chatWithAiInternal]，失败直接抛出异常。
     */
    private suspend fun createConversationInternal(): Int {
        // Succeeds only when the response is marked successful and carries data; otherwise the
        // server message, or a fixed fallback text, becomes the exception message.
        val response = Global.audioApi.createConversation(CreateConversationReq())
        if (response.isSuccess && response.data != null) {
            return response.data.id
        }
        throw IllegalStateException(response.message ?: "创建会话失败")
    }

    private fun extractAudioDuration(file: File): Long {
        return try {
            // Returns the duration metadata in milliseconds, or 0 when the key is missing, not
            // numeric, or the file cannot be read.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L
            } finally {
                // release runs even when setDataSource or extraction throws, and the outer catch
                // turns those failures into 0.
                retriever.release()
            }
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * The status values 2 and 3 are the only transcriptionStatus values that end polling early.
     */
    companion object {
        private const val POLL_INTERVAL_MS = 2000L
        private const val POLL_MAX_ATTEMPTS = 60
        private const val TRANSCRIPTION_STATUS_COMPLETE = 2
        private const val TRANSCRIPTION_STATUS_ERROR = 3
    }
}
