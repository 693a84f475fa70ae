/*
 * Retrofit call that returns the raw ResponseBody from download/{project_id}, adding any query
 * parameters from the map.
 */
package com.allalin.articlelibrary.data.retrofit;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

import okhttp3.ResponseBody;

public interface TWXSearchPlatformBufferedApi {
    @GET("download/{project_id}")
    Call<ResponseBody> downloadSearchDb(@Path("project_id") String projectId, @QueryMap Map<String, String> queryParams);
}
