package api.endpoints

import vuid.sdk.client.core.AppConfig
import vuid.sdk.client.core.common.AppEnvironment

/**
 * API接口地址管理
 */
object ApiUrls {

    /**
     * API基础地址
     * 根据模式自动选择测试/正式环境（在首次加载时确定）
     */
    val baseUrl: String = if (AppConfig.isTest) {
        "http://api.test.questhub.example/"
    } else {
        "https://api.questhub.example/"
    }

    /**
     * 账号登陆接口
     */
    val federatedLoginUrl: String = "${baseUrl}questhub/member/v1/consumer-not-login/virtualUser/cmd/federatedLogin"

    /**
     * 刷新token接口
     */
    val refreshVuidTokenUrl: String = "${baseUrl}questhub/member/v1/consumer-not-login/virtualUser/cmd/refreshVuidToken"

    /**
     * 登出接口
     */
    val loginOutUrl: String = "${baseUrl}questhub/member/v1/consumer/virtualUser/cmd/loginOut"

    /**
     * 试玩游戏接口
     */
    val gameTryingUrl: String = "${baseUrl}questhub/mission/v1/consumer-not-login/gametrying/cmd/gameTrying"

    /**
     * 行为任务接口
     */
    val actionFinishedUrl: String = "${baseUrl}questhub/mission/v1/consumer-not-login/missionaction/cmd/actionFinished"

    /**
     * 获取当前用户会话token
     */
    fun getSessionToken(): String = AppEnvironment.userSession?.token ?: ""
}
