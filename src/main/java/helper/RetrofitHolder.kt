/*
 * Creates one Retrofit instance and its RetrofitApi service lazily on first use. The test or
 * production API base is chosen by EnvConfig at that moment and then kept for the rest of the
 * process. It also supplies the asset base for bundled web pages.
 */
package helper

import com.dreamlin.data_core.helper.NetHelper
import config.EnvConfig
import api.RetrofitApi

object RetrofitHolder {
    private val baseUrl = "https://pages.example/hjdfd"
    private val assetBaseUrl = "file:////android_asset/web/"
    private val baseUrlLazy = lazy { baseUrl }
    private val apiLazy =
        lazy { retrofitLazy.value.create(RetrofitApi::class.java) }
    private val retrofitLazy = lazy { NetHelper.newRetrofit(getApiBaseUrl()) }
    fun getAssetBaseUrl() = assetBaseUrl
    fun getApi() = apiLazy.value
    fun getRetrofit() = retrofitLazy.value
    private fun getApiBaseUrl(): String {
        return if (EnvConfig.isTestEnv())
            "http://api-test.example/shua-hjdfd/"
        else
            "https://api.example/shua-hjdfd/"
    }

}
