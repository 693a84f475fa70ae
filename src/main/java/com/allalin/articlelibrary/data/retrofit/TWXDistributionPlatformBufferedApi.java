package com.allalin.articlelibrary.data.retrofit;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Both calls return ResponseBody bodies instead of model types. The content item id follows the project id
 * in the download path.
 */
public interface TWXDistributionPlatformBufferedApi {
    @GET("resources/{project_id}")
    Call<ResponseBody> resources(@Path("project_id") String projectId, @QueryMap Map<String, String> queryParams);

    @GET("download/{project_id}/{content_item_id}")
    Call<ResponseBody> uriForDownload(@Path("project_id") String projectId, @Path("content_item_id") String contentItemId, @QueryMap Map<String, String> queryParams);
}
