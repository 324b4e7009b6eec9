/*
 * Required by NetManager.getService on each service interface; timeouts are in milliseconds, and
 * interceptor classes are created by reflection through a no-argument constructor.
 */
package com.jalvitix.basic.net

import kotlin.reflect.KClass
import okhttp3.Interceptor

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceApi(
    val baseUrl: String,
    val readTimeout: Long = 6000L,
    val connectTimeout: Long = 6000L,
    val rxJava: Boolean = false,
    val debugInterceptors: Array<KClass<out Interceptor>> = [],
    val interceptors: Array<KClass<out Interceptor>> = [],
    val responseConverterType: ConverterType = ConverterType.Gson,
)
