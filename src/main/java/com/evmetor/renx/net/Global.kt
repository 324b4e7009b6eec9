package com.evmetor.renx.net

import com.jalvitix.basic.net.NetManager
import com.jalvitix.basic.util.MMKVUtil

/**
 * One service instance per API interface, taken from NetManager's cache.
 */
object Global {
    /**
     * Getters, not stored values: each access goes back to NetManager.
     */
    val authApi: AuthApi get() = NetManager.instance.getService(AuthApi::class.java)
    val audioApi: AudioApi get() = NetManager.instance.getService(AudioApi::class.java)
    val userApi: UserApi get() = NetManager.instance.getService(UserApi::class.java)

    fun getToken(): String? = MMKVUtil.decodeString(StorageKeys.ACCESS_TOKEN, "")
}
