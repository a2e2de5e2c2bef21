package com.cloud.tmc.vuid.data

/** The server's answer: code 0 is success; an answer without a code is a failure. */
class BaseBean<T>(val code: Int = -1, val msg: String? = null, val data: T? = null)
