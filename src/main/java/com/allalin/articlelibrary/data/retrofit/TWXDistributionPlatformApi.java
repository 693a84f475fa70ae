package com.allalin.articlelibrary.data.retrofit;

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import fd.e_2;

import hd.c_2;
import hd.d_2;
import hd.f_2;
import hd.o_2;
import hd.s_2;
import hd.t_2;
import hd.u_2;

import java.util.HashMap;
import java.util.Map;

public interface TWXDistributionPlatformApi {
    /**
     * Both application overloads share one path prefix. This one adds ".json" and takes only the
     * id. The other adds a parameter map, an entitlement token and an omit_raw_data value.
     */
    @f_2("application/{id}.json")
    e_2<TWXProjectWithRelations> application(@s_2("id") String id);

    @f_2("application/{id}")
    e_2<TWXProjectWithRelations> application(@s_2("id") String id, @u_2 HashMap<String, String> queryParams, @t_2("entitlement_token") String entitlementToken, @t_2("omit_raw_data") int omitRawData);

    /**
     * The quoted strings, not the Java parameter names, are the keys and path placeholders.
     * Renaming a quoted string changes the request.
     */
    @hd.e_2
    @o_2("purchase/{id}")
    e_2<Void> purchase(@d_2 Map<String, String> params, @c_2("transactions") String transactions, @s_2("id") String id, @c_2("app_key") String appKey);

    @hd.e_2
    @o_2("register-push-token/{id}")
    e_2<RegisterModel> registerPushToken(@d_2 Map<String, String> params, @c_2("token") String token, @s_2("id") String id, @c_2("app_key") String appKey);

    /**
     * The placeholder here is project_id, not id, so the annotation value on the parameter must
     * match it.
     */
    @hd.e_2
    @o_2("register-test-device/{project_id}")
    e_2<RegisterModel> registerTestDevice(@d_2 Map<String, String> params, @s_2("project_id") String projectId);

    @hd.e_2
    @o_2("report-a-problem")
    e_2<Void> reportAProblem(@d_2 Map<String, String> params, @c_2("support_email") String supportEmail, @c_2("email") String email, @c_2("report_text") String reportText, @c_2("log") String log, @c_2("use_zendesk") String useZendesk, @c_2("support_ticket_id") String supportTicketId, @c_2("subject") String subject);
}
