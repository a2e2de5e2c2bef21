package com.cloud.tmc.vuid.listener

/** The host app's listeners; the SDK only calls them. */
interface IJumpLoginListener {
    fun jumpLogin()
}

interface IGetPageExposureInfoListener {
    fun getPageExposureInfo(activityId: String?, activityName: String?)
}

interface INotifyTokenRefresh {
    fun onSuccess()
    fun onError(errCode: Int, errMsg: String?)
}

interface IVTokenListener {
    fun onSuccess(vToken: String?, result: Boolean)
    fun onFailure(errCode: Int, errMsg: String?)
}
