/*
 * Stand-in for the thread utilities of the app's base library com.dreamlin (no registry serves it).
 */
package com.dreamlin.utils

import android.os.Looper

object ThreadUtils {
    val mainThread: Thread
        get() = Looper.getMainLooper().thread
}
