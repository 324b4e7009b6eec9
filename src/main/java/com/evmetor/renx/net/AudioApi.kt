/*
 * Declares the audio service calls as Retrofit suspend functions: plain and chunked uploads, chunk
 * merging, progress lookup, file details, update checks, summaries and conversations. Most calls
 * return ApiResponse envelopes parsed by Gson, while summary and sendConversationMessage hand back
 * the raw ResponseBody, which the caller must read and close. A chunk upload sends file_hash,
 * chunk_index, total_chunks, file_name and file_size as separate text parts, so the caller wraps
 * each value in its own RequestBody next to the file part.
 */
package com.evmetor.renx.net

import com.google.gson.JsonObject
import com.jalvitix.basic.net.ConverterType
import com.jalvitix.basic.net.ServiceApi
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Every call passes through AuthInterceptor, so it gains the bearer token and the 401 check, and
 * it uses longer timeouts than AuthApi.
 */
@ServiceApi(
    baseUrl = "https://www.service.example:6789/",
    responseConverterType = ConverterType.Gson,
    interceptors = [AuthInterceptor::class],
    connectTimeout = 30_000,
    readTimeout = 60_000
)
interface AudioApi {

    // ---- 音频上传（非流式）----
    @Multipart
    @POST("api/audio/upload")
    suspend fun uploadAudio(@Part file: MultipartBody.Part): ApiResponse<UploadData>

    // ---- 音频上传（分片）----
    @Multipart
    @POST("api/audio/upload-chunk")
    suspend fun uploadAudioChunk(
        @Part file: MultipartBody.Part,
        @Part("file_hash") fileHash: RequestBody,
        @Part("chunk_index") chunkIndex: RequestBody,
        @Part("total_chunks") totalChunks: RequestBody,
        @Part("file_name") fileName: RequestBody,
        @Part("file_size") fileSize: RequestBody
    ): ApiResponse<JsonObject>

    // ---- 合并分片 ----
    @POST("api/audio/merge-chunks")
    suspend fun mergeChunks(@Body req: MergeChunksReq): ApiResponse<JsonObject>

    // ---- 查询上传进度 ----
    @GET("api/audio/upload-status/{file_hash}")
    suspend fun getUploadStatus(@Path("file_hash") fileHash: String): ApiResponse<JsonObject>

    // ---- 获取文件详情 ----
    @GET("api/audio/files/{file_id}")
    suspend fun getFileDetail(@Path("file_id") fileId: Int): ApiResponse<AudioFileDetail>

    // ---- 检查更新 ----
    @POST("api/audio/check-update")
    suspend fun checkUpdate(@Body req: CheckUpdateReq): ApiResponse<AppUpdateData>

    // ---- 生成摘要 ----
    @POST("api/audio/summary")
    suspend fun summary(@Body req: AudioIdReq): ResponseBody

    // ---- 创建会话 ----
    @POST("api/audio/conversations")
    suspend fun createConversation(@Body req: CreateConversationReq = CreateConversationReq()
    ): ApiResponse<CreateConversationData>

    // ---- 获取会话列表 ----
    @GET("api/audio/conversations")
    suspend fun getConversations(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<ConversationListData>

    // ---- 获取会话详情 ----
    @GET("api/audio/conversations/{conversation_id}")
    suspend fun getConversationDetail(@Path("conversation_id") conversationId: Int): ApiResponse<ConversationDetailData>

    // ---- 发送会话消息（流式）----
    @POST("api/audio/conversations/{conversation_id}/messages")
    @Streaming
    suspend fun sendConversationMessage(
        @Path("conversation_id") conversationId: Int,
        @Body req: ConversationSendMessageReq
    ): ResponseBody
}
