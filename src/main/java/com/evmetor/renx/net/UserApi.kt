/*
 * Declares the suspend Retrofit endpoints for the signed-in user: reading profile info, logging
 * out, changing the nickname and uploading an avatar image. The ServiceApi annotation supplies the
 * base URL, connect and read timeouts of 10 * 1000 each, Gson decoding into ApiResponse, and
 * AuthInterceptor.
 */
package com.evmetor.renx.net

import com.jalvitix.basic.net.ConverterType
import com.jalvitix.basic.net.ServiceApi
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

/**
 * 用户相关接口。
 * 使用 lib 的 ServiceApi。
 */
@ServiceApi(
    baseUrl = "https://api.service.example:6789/",
    connectTimeout = 10 * 1000,
    readTimeout = 10 * 1000,
    responseConverterType = ConverterType.Gson,
    interceptors = [AuthInterceptor::class]
)
interface UserApi {

    /**
     * 获取用户信息。
     * GET /api/auth/user/info
     */
    @GET("api/auth/user/info")
    suspend fun getUserInfo(): ApiResponse<UserInfoData>

    /**
     * 退出登录。
     * POST /api/auth/logout
     */
    @POST("api/auth/logout")
    suspend fun logout(@Body req: LogoutReq): ApiResponse<Any>

    /**
     * 修改昵称。
     * PUT /api/auth/user/nickname
     */
    @PUT("api/auth/user/nickname")
    suspend fun updateNickname(@Body req: UpdateNicknameReq): ApiResponse<Any>

    /**
     * 修改头像（上传头像图片）。
     * PUT /api/auth/user/avatar
     */
    @Multipart
    @PUT("api/auth/user/avatar")
    suspend fun updateAvatar(@Part file: MultipartBody.Part): ApiResponse<Any>
}
