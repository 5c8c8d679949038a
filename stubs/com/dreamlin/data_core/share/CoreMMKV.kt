/*
 * Stand-in for the key-value store of the app's base library com.dreamlin (no registry serves it).
 * MMKV's native library can't load here, so the store is backed by SharedPreferences; the app
 * calls init before the first use.
 */
package com.dreamlin.data_core.share

import android.content.Context
import android.content.SharedPreferences

object CoreMMKV {
    lateinit var mmkv: Store
        private set

    fun init(context: Context) {
        mmkv = Store(context.getSharedPreferences("core_mmkv", Context.MODE_PRIVATE))
    }

    class Store(private val preferences: SharedPreferences) {
        fun decodeBool(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

        fun decodeString(key: String, defaultValue: String): String =
            preferences.getString(key, defaultValue) ?: defaultValue

        fun encode(key: String, value: Boolean): Boolean = preferences.edit().putBoolean(key, value).commit()

        fun encode(key: String, value: String): Boolean = preferences.edit().putString(key, value).commit()
    }
}
