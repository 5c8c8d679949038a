/*
 * Stand-in for the activity extensions of the app's base library com.dreamlin (no registry serves
 * it).
 */
package com.dreamlin.extension

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Starts cls with params as its extras. */
fun Activity.openActivity(cls: Class<out Activity>, params: Bundle? = null) {
    val intent = Intent(this, cls)
    params?.let { intent.putExtras(it) }
    startActivity(intent)
}
