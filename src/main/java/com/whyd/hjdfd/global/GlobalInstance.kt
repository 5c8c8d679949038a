/*
 * App-wide facts: the user id kept in the app's store, made once on first use, and the device
 * brand checks.
 */
package com.whyd.hjdfd.global

import android.os.Build
import com.dreamlin.data_core.share.CoreMMKV
import java.util.UUID

object GlobalInstance {
    private const val KEY_USER_ID = "keyUserId"

    fun userId(): String {
        val stored = CoreMMKV.mmkv.decodeString(KEY_USER_ID, "")
        if (stored.isNotEmpty()) return stored
        val created = UUID.randomUUID().toString()
        CoreMMKV.mmkv.encode(KEY_USER_ID, created)
        return created
    }

    fun isHuawei() = isBrand("huawei")
    fun isXiaomi() = isBrand("xiaomi")
    fun isVivo() = isBrand("vivo")
    fun isOppo() = isBrand("oppo")
    fun isHonor() = isBrand("honor")

    private fun isBrand(name: String) =
        name.equals(Build.BRAND, ignoreCase = true) || name.equals(Build.MANUFACTURER, ignoreCase = true)
}
