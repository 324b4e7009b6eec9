/*
 * Wraps one MMKV key-value store behind static calls. initialize must run first: it sets up the
 * library and opens the store with the given ID. Until then every write, remove and clear does
 * nothing, and every read returns its default or null. A later initialize call moves all calls to
 * the store with the new ID. Values written through put by runtime type are read back with the
 * matching typed decode call.
 */
package com.jalvitix.basic.util

import android.content.Context
import android.os.Parcelable

import com.tencent.mmkv.MMKV

import java.util.Collections

object MMKVUtil {

    /**
     * Null until initialize runs; every method tests it first and falls back to a no-op, the
     * default or null.
     */
    private var mmkv: MMKV? = null

    /**
     * Store ID used when initialize is called without a mapID.
     */
    private const val DEFAULT_CACHE_NAME = "HL_MMKV_UTIL"

    /**
     * MMKV 初始化
     * @param context : Context
     * @param mapID : String
     */
    fun initialize(context: Context, mapID: String = DEFAULT_CACHE_NAME) {
        MMKV.initialize(context)
        mmkv = MMKV.mmkvWithID(mapID)
    }

    /**
     * 保存数据
     * @param key 不能为空
     * @param value value
     */
    fun put(key: String, value: Any?) {
        if (mmkv == null) {
            return
        }
        // The runtime type picks the MMKV encode overload. So put("n", 5) stores an Int to read
        // with decodeInt, and put("n", 5L) stores a Long for decodeLong. Null and every other
        // type, such as a Set or Parcelable, are ignored without error.
        when (value) {
            is String -> {
                mmkv!!.encode(key, value)
            }

            is Float -> {
                mmkv!!.encode(key, value)
            }

            is Boolean -> {
                mmkv!!.encode(key, value)
            }

            is Int -> {
                mmkv!!.encode(key, value)
            }

            is Long -> {
                mmkv!!.encode(key, value)
            }

            is Double -> {
                mmkv!!.encode(key, value)
            }

            is ByteArray -> {
                mmkv!!.encode(key, value)
            }
        }
    }

    fun encodeSet(key: String, sets: Set<String?>?) {
        // A null set is skipped, leaving any value already stored under the key unchanged.
        if (mmkv == null || sets == null) {
            return
        }
        mmkv!!.encode(key, sets)
    }

    /**
     * 读取数据
     * @param key           key
     * @param defaultValue  defaultValue
     */
    fun decodeInt(key: String, defaultValue: Int = 0): Int {
        if (mmkv == null) {
            return defaultValue
        }
        // Falls back to defaultValue both before initialize and, through MMKV, when the key is
        // absent.
        return mmkv!!.decodeInt(key, defaultValue)
    }

    fun decodeDouble(key: String, defaultValue: Double = 0.0): Double {
        if (mmkv == null) {
            return defaultValue
        }
        return mmkv!!.decodeDouble(key, defaultValue)
    }

    /**
     * 读取数据
     * @param key           key
     * @param defaultValue  defaultValue
     */
    fun decodeLong(key: String, defaultValue: Long = 0L): Long {
        if (mmkv == null) {
            return defaultValue
        }
        return mmkv!!.decodeLong(key, defaultValue)
    }

    /**
     * 读取数据
     * @param key           key
     * @param defaultValue  defaultValue
     */
    fun decodeBoolean(key: String, defaultValue: Boolean = false): Boolean {
        if (mmkv == null) {
            return defaultValue
        }
        return mmkv!!.decodeBool(key, defaultValue)
    }

    /**
     * 读取数据
     * @param key           key
     * @param defaultValue  defaultValue
     */
    fun decodeFloat(key: String, defaultValue: Float = 0f): Float {
        if (mmkv == null) {
            return defaultValue
        }
        return mmkv!!.decodeFloat(key, defaultValue)
    }

    /**
     * 读取数据
     * @param key           key
     */
    fun decodeByteArray(key: String): ByteArray? {
        return if (mmkv == null) {
            null
        } else mmkv!!.decodeBytes(key)
    }

    /**
     * 读取数据
     * @param key           key
     * @param defaultValue  defaultValue
     */
    fun decodeString(key: String, defaultValue: String): String {
        return if (mmkv == null) {
            defaultValue
        } else mmkv!!.decodeString(key, defaultValue)
    }

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        return if (mmkv == null) {
            null
        } else mmkv!!.decodeParcelable(key, tClass)
    }

    fun decodeStringSet(key: String): Set<String>? {
        // An empty set is passed as the default, so a missing key yields that empty set rather
        // than null.
        return if (mmkv == null) {
            null
        } else mmkv!!.decodeStringSet(key, Collections.emptySet())
    }

    /**
     * 删除某个值 (根据Key)
     * @param key key
     */
    fun removeKey(key: String) {
        if (mmkv == null) {
            return
        }
        mmkv!!.removeValueForKey(key)
    }

    /**
     * 清空所有Key
     */
    fun clearAll() {
        if (mmkv == null) {
            return
        }
        // Removes every key from the currently opened store, not from stores with other IDs.
        mmkv!!.clearAll()
    }
}
