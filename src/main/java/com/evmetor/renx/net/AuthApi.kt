/*
 * Declares the verification-code login calls: one sends a code, the other logs in with it and
 * returns LoginData.
 */
package com.evmetor.renx.net

import com.jalvitix.basic.net.ConverterType
import com.jalvitix.basic.net.ServiceApi
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Shares the base URL and AuthInterceptor with AudioApi, but uses shorter timeouts.
 */
@ServiceApi(
    baseUrl = "https://www.service.example:6789/",
    responseConverterType = ConverterType.Gson,
    interceptors = [AuthInterceptor::class],
    connectTimeout = 10_000,
    readTimeout = 10_000
)
interface AuthApi {

    @POST("api/auth/send-verify-code")
    suspend fun sendVerifyCode(@Body req: SendVerifyCodeReq): ApiResponse<Any>

    @POST("api/auth/verify-code-login")
    suspend fun verifyCodeLogin(@Body req: VerifyCodeLoginReq): ApiResponse<LoginData>
}
