package com.allalin.articlelibrary.data.retrofit;

import com.allalin.articlelibrary.data.retrofit.model.SearchModel;

import fd.e_2;

import hd.f_2;
import hd.s_2;
import hd.t_2;

public interface TWXSearchPlatformApi {
    /**
     * The project id fills the path. The query text and device type go under the names q and
     * device_type.
     */
    @f_2("search/{project_id}")
    e_2<SearchModel> search(@s_2("project_id") String projectId, @t_2("q") String query, @t_2("device_type") String deviceType);
}
