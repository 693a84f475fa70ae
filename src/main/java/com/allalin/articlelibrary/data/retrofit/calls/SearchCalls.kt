/*
 * Wraps the search endpoints in blocking calls. Both run execute() on the calling thread, so
 * callers must stay off the main thread and handle IOException.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.SearchModel
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.IOException

object SearchCalls : TWXRetrofitBase() {
    /**
     * Returns the raw response, so the caller can check the status and stream the database body
     * itself.
     */
    @Throws(IOException::class)
    fun downloadSearchDb(context: Context?, issueSha1: String?, header: Map<String?, String?>?): Response<ResponseBody?> {
        return getSearchBufferedApi(context)
            .downloadSearchDb(issueSha1, header)!!.execute()
    }

    /**
     * Only the body is returned, and Retrofit leaves it null for an unsuccessful status.
     */
    @Throws(IOException::class)
    fun searchSync(
        context: Context?,
        hostUrl: String?,
        resultsCsv: String?,
        query: String?
    ): SearchModel? {
        return getSearchApi(context)
            .search(hostUrl, resultsCsv, query)!!.execute().body()
    }
}
