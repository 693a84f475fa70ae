package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback that hands a call's outcome to a TWXRetroCallback: a 2xx answer as
 * onResponse(code, body), any other answer or a transport failure as onFailure.
 */
open class TWXCallback<T>(private val callback: TWXRetroCallback<T>) : Callback<T> {

    override fun onResponse(call: Call<T?>, response: Response<T?>) {
        if (response.isSuccessful) {
            callback.onResponse(response.code(), response.body())
        } else {
            callback.onFailure(RuntimeException(response.errorBody()?.string() ?: response.message()))
        }
    }

    override fun onFailure(call: Call<T?>, t: Throwable) {
        callback.onFailure(t)
    }
}
