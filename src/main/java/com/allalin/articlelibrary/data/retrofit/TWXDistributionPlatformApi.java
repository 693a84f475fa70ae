/*
 * Retrofit interface for the distribution platform. The GET calls load a project with its
 * relations, and the form-encoded POST calls send purchases, push-token and test-device
 * registrations, and problem reports. Each POST merges a caller-supplied field map with its named
 * fields.
 */
package com.allalin.articlelibrary.data.retrofit;

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.HashMap;
import java.util.Map;

public interface TWXDistributionPlatformApi {
    /**
     * The two application overloads use different paths. This one requests the .json suffix with
     * no query. The other adds arbitrary query parameters, an entitlement token and omit_raw_data.
     */
    @GET("application/{id}.json")
    Call<TWXProjectWithRelations> application(@Path("id") String id);

    @GET("application/{id}")
    Call<TWXProjectWithRelations> application(@Path("id") String id, @QueryMap HashMap<String, String> queryParams, @Query("entitlement_token") String entitlementToken, @Query("omit_raw_data") int omitRawData);

    @FormUrlEncoded
    @POST("purchase/{id}")
    Call<Void> purchase(@FieldMap Map<String, String> params, @Field("transactions") String transactions, @Path("id") String id, @Field("app_key") String appKey);

    @FormUrlEncoded
    @POST("register-push-token/{id}")
    Call<RegisterModel> registerPushToken(@FieldMap Map<String, String> params, @Field("token") String token, @Path("id") String id, @Field("app_key") String appKey);

    @FormUrlEncoded
    @POST("register-test-device/{project_id}")
    Call<RegisterModel> registerTestDevice(@FieldMap Map<String, String> params, @Path("project_id") String projectId);

    @FormUrlEncoded
    @POST("report-a-problem")
    Call<Void> reportAProblem(@FieldMap Map<String, String> params, @Field("support_email") String supportEmail, @Field("email") String email, @Field("report_text") String reportText, @Field("log") String log, @Field("use_zendesk") String useZendesk, @Field("support_ticket_id") String supportTicketId, @Field("subject") String subject);
}
