/*
 * Retrofit call that sends a project's query text and device type and parses the reply into
 * SearchModel.
 */
package com.allalin.articlelibrary.data.retrofit;

import com.allalin.articlelibrary.data.retrofit.model.SearchModel;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TWXSearchPlatformApi {
    @GET("search/{project_id}")
    Call<SearchModel> search(@Path("project_id") String projectId, @Query("q") String query, @Query("device_type") String deviceType);
}
