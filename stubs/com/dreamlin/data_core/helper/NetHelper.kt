/*
 * Stand-in for the network helper of the app's base library com.dreamlin (no registry serves it);
 * it hands the work to Retrofit.
 */
package com.dreamlin.data_core.helper

import retrofit2.Retrofit

object NetHelper {
    fun newRetrofit(baseUrl: String): Retrofit = Retrofit.Builder().baseUrl(baseUrl).build()
}
