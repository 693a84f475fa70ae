package com.allalin.articlelibrary.data.retrofit;

import fd.e_2;

import hd.f_2;
import hd.s_2;
import hd.u_2;

import java.util.Map;

import nc.j0_2;

/**
 * Both calls return j0_2 bodies instead of model types. The content item id follows the project id
 * in the download path.
 */
public interface TWXDistributionPlatformBufferedApi {
    @f_2("resources/{project_id}")
    e_2<j0_2> resources(@s_2("project_id") String projectId, @u_2 Map<String, String> queryParams);

    @f_2("download/{project_id}/{content_item_id}")
    e_2<j0_2> uriForDownload(@s_2("project_id") String projectId, @s_2("content_item_id") String contentItemId, @u_2 Map<String, String> queryParams);
}
