/*
 * Adds the stored access token as a bearer header to each request. It then peeks at the reply body
 * for a JSON code of "401". On a match it clears the token and restarts the app at the login
 * screen. The peek reads a cloned buffer, and a shared atomic flag allows only one queued redirect
 * at a time.
 */
package com.evmetor.renx.net

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evmetor.renx.RenxApp
import com.evmetor.renx.login.LoginActivity
import com.jalvitix.basic.util.MMKVUtil
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 请求拦截器：自动在 Header 中附加 Authorization: Bearer <token>
 * 登录接口（无 token）不会携带该 Header。
 * 响应拦截器：检测 body 中 code="401" 时自动清除 token 并跳转登录页。
 */
class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val token = MMKVUtil.decodeString(StorageKeys.ACCESS_TOKEN, "")

        val request = if (token.isNullOrEmpty()) {
            original
        } else {
            original.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        }

        val response = chain.proceed(request)

        // 拦截 body 中 code="401"，防止重复弹出登录页
        val resBody = response.body
        if (resBody != null) {
            val contentLength = resBody.contentLength()
            val contentType = resBody.contentType()
            // Small means a known length of at most 1,048,576 bytes that is not audio or
            // octet-stream; a length of -1, as with chunked replies, falls through to the prefix
            // branch.
            val isSmallText = contentLength != -1L && contentLength <= BODY_LOG_LIMIT
                && contentType?.type != "audio"
                && contentType?.subtype != "octet-stream"
            if (isSmallText) {
                val source = resBody.source()
                source.request(Long.MAX_VALUE)
                // Parsing a clone leaves the buffered bytes unread, so the converter downstream
                // still receives the full body.
                val bodyString = source.buffer.clone().readUtf8()
                try {
                    val json = JSONObject(bodyString)
                    if (json.optString("code") == "401") {
                        redirectToLogin()
                    }
                } catch (_: Exception) {
                    // 非 JSON body，忽略
                }
            } else {
                // 大 body 或流式响应，只读取前 256 字节检测
                try {
                    val source = resBody.source()
                    // This only asks for at least 256 bytes; a prefix cut off mid-JSON throws and
                    // is ignored.
                    source.request(256)
                    val bodyString = source.buffer.clone().readUtf8()
                    val json = JSONObject(bodyString)
                    if (json.optString("code") == "401") {
                        redirectToLogin()
                    }
                } catch (_: Exception) {
                    // 非 JSON body，忽略
                }
            }
        }
        return response
    }

    private fun redirectToLogin() {
        // When 401 replies arrive concurrently, only the first one to set the flag schedules a
        // redirect.
        if (!redirecting.compareAndSet(false, true)) return
        // Clearing the token first makes later requests go out without the header.
        MMKVUtil.put(StorageKeys.ACCESS_TOKEN, "")
        Handler(Looper.getMainLooper()).post {
            val app = RenxApp.instance
            val intent = Intent(app, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            app.startActivity(intent)
            // The flag is reset after launching, so a later 401 can redirect again.
            redirecting.set(false)
        }
    }

    companion object {
        private const val BODY_LOG_LIMIT = 1 * 1024 * 1024
        private const val TAG = "HTTP"
        private val redirecting = AtomicBoolean(false)
    }
}
