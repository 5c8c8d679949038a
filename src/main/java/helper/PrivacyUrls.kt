/*
 * Builds links to the privacy, agreement and related pages, each passed through appendCommonParams
 * so that the current common request headers travel as query parameters. Bundled pages resolve
 * against the asset base held by RetrofitHolder. The brand pages choose a file suffix from the
 * device-brand checks in GlobalInstance.
 */
package helper

import com.dreamlin.data_core.interceptor.Common
import com.whyd.hjdfd.global.GlobalInstance

object PrivacyUrls {
    private val baseUrl = "https://static.example/app/privacy/hjdfd/hjdfd"
    private val privacyUrl = "$baseUrl-privacy.html"
    private val huaweiPrivacyUrl = "$baseUrl-huawei-privacy.html"
    private val honorPrivacyUrl = "$baseUrl-honor-privacy.html"
    private val vivoPrivacyUrl = "$baseUrl-vivo-privacy.html"
    private val xiaomiPrivacyUrl = "$baseUrl-xiaomi-privacy.html"
    private val oppoPrivacyUrl = "$baseUrl-oppo-privacy.html"
    private val agreementUrl = "$baseUrl-agreement.html"
    private val huaweiAgreementUrl = "$baseUrl-huawei-agreement.html"
    private val honorAgreementUrl = "$baseUrl-honor-agreement.html"
    private val vivoAgreementUrl = "$baseUrl-vivo-agreement.html"
    private val xiaomiAgreementUrl = "$baseUrl-xiaomi-agreement.html"
    private val oppoAgreementUrl = "$baseUrl-oppo-agreement.html"
    fun thirdPartyUrl(): String = appendCommonParams("${RetrofitHolder.getAssetBaseUrl()}third.html")
    fun privacyPageUrl(): String = appendCommonParams("${RetrofitHolder.getAssetBaseUrl()}privacy.html")
    fun agreementPageUrl(): String = appendCommonParams("${RetrofitHolder.getAssetBaseUrl()}agreement.html")
    fun groupPageUrl() = appendCommonParams("https://pages.example/thirdPage.html")
    /**
     * The checks run top to bottom and the first match wins; a device that matches no check gets
     * the generic privacy page.
     */
    fun brandPrivacyUrl(): String = appendCommonParams(
        when {
            GlobalInstance.isHuawei() -> huaweiPrivacyUrl
            GlobalInstance.isXiaomi() -> xiaomiPrivacyUrl
            GlobalInstance.isVivo() -> vivoPrivacyUrl
            GlobalInstance.isOppo() -> oppoPrivacyUrl
            GlobalInstance.isHonor() -> honorPrivacyUrl
            else -> privacyUrl
        }
    )
    fun brandAgreementUrl(): String = appendCommonParams(
        when {
            GlobalInstance.isHuawei() -> huaweiAgreementUrl
            GlobalInstance.isXiaomi() -> xiaomiAgreementUrl
            GlobalInstance.isVivo() -> vivoAgreementUrl
            GlobalInstance.isOppo() -> oppoAgreementUrl
            GlobalInstance.isHonor() -> honorAgreementUrl
            else -> agreementUrl
        }
    )
    /** 将公共请求头作为查询参数拼接到链接后 */
    fun appendCommonParams(url: String): String {
        // Each header becomes key=value followed by '&'. For example, headers {a=1, b=2} on url
        // give url?a=1&b=2&, and the last character is then cut off. A url that already has a
        // query gets '&' in place of '?'. No encoding is applied to keys or values here.
        val headers = Common.headers
        var finalUrl = if (url.contains('?')) "$url&" else "$url?"
        headers.forEach {
            finalUrl += "${it.key}=${it.value}&"
        }
        // With no headers the string is url? or url& and cutting the last character leaves the bare url.
        return finalUrl.substring(0, finalUrl.length - 1)
    }

}
