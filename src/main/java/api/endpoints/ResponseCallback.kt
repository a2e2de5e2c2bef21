package api.endpoints

import com.cloud.tmc.vuid.data.BaseBean
import java.lang.reflect.Type

abstract class ResponseCallback<T> {
    /** The full BaseBean<T> type that the answer is read into. */
    abstract fun getResponseType(): Type
    abstract fun onSuccess(success: BaseBean<T>)
    abstract fun onFailure(fail: BaseBean<T>)
}
