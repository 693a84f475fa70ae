package com.allalin.articlelibrary.data.retrofit;

import fd.e_2;

import hd.f_2;
import hd.s_2;
import hd.u_2;

import java.util.Map;

import nc.j0_2;

public interface TWXSearchPlatformBufferedApi {
    /**
     * Keyed by project id alone. Any further values travel in the map.
     */
    @f_2("download/{project_id}")
    e_2<j0_2> downloadSearchDb(@s_2("project_id") String projectId, @u_2 Map<String, String> queryParams);
}
