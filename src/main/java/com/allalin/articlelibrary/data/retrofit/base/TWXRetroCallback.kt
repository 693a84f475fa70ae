package com.allalin.articlelibrary.data.retrofit.base

/**
 * The answer of a server call: the status code with the parsed body, or the failure.
 */
open class TWXRetroCallback<in T> {

    open fun onResponse(responseCode: Int, data: T?) {
    }

    open fun onFailure(error: Throwable?) {
    }
}
