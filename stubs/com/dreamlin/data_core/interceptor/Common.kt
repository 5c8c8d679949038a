/*
 * Stand-in for the common request headers of the app's base library com.dreamlin (no registry
 * serves it).
 */
package com.dreamlin.data_core.interceptor

object Common {
    val headers: MutableMap<String, String> = LinkedHashMap()
}
