/*
 * Builds and caches one Retrofit proxy per service interface, keyed by class name, and configures
 * it from the interface's ServiceApi annotation. getService derives an OkHttpClient with that
 * service's timeouts and interceptors, picks a Gson or Moshi converter, and adds an RxJava 3
 * adapter if asked. The debug flag is read only while a client is being built. setDebug must
 * therefore come before a service is first requested, because cached proxies keep the client they
 * were built with.
 */
package com.jalvitix.basic.net

import com.jalvitix.basic.ext.logD
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class NetManager private constructor() {
    companion object {

        private object NetManagerHolder {
            val holder = NetManager()
        }

        val instance: NetManager
            get() = NetManagerHolder.holder

        private const val TAG = "NetManager"
    }

    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    private val serviceMap = ConcurrentHashMap<String, Any>()

    private val baseClient = OkHttpClient.Builder()
        .build()

    fun <S : Any> getService(serviceClass: Class<S>): S {
        val serviceParam = serviceClass.getAnnotation(ServiceApi::class.java)
            ?: throw IllegalArgumentException("ServiceApi annotation is required on ${serviceClass.name}")
        val serviceKey = serviceClass.name
        var service = serviceMap[serviceKey]
        if (service == null) {
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(serviceParam.baseUrl)
                .client(getClient(serviceParam))
            when (serviceParam.responseConverterType) {
                ConverterType.Gson -> {
                    retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
                }

                ConverterType.Moshi -> {
                    retrofitBuilder.addConverterFactory(MoshiConverterFactory.create())
                }
            }
            if (serviceParam.rxJava) {
                retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            }
            val retrofit = retrofitBuilder.build()

            service = retrofit.create(serviceClass)
            // putIfAbsent keeps whichever proxy another thread stored first and discards this one,
            // so concurrent first calls all return the same instance.
            service = serviceMap.putIfAbsent(serviceKey, service) ?: service
        }
        @Suppress("UNCHECKED_CAST")
        return service as S
    }

    private fun getClient(serviceParam: ServiceApi): OkHttpClient {
        // newBuilder shares the base client's connection pool and dispatcher while letting each
        // service set its own timeouts and interceptors.
        val builder = baseClient.newBuilder()
            .connectTimeout(serviceParam.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(serviceParam.readTimeout, TimeUnit.MILLISECONDS)
        if (debug) {
            serviceParam.debugInterceptors.forEach {
                builder.addInterceptor(
                    it.java.getDeclaredConstructor().newInstance()
                )
            }
            // The logger is added after the debug interceptors and before the regular ones, so it
            // logs requests as the debug interceptors left them, at full body level, through logD.
            builder.addInterceptor(
                HttpLoggingInterceptor { logD(it, TAG) }.apply {
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
        }

        serviceParam.interceptors.forEach {
            builder.addInterceptor(
                it.java.getDeclaredConstructor().newInstance()
            )
        }
        return builder.build()
    }

}
