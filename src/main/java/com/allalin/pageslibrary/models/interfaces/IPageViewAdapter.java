package com.allalin.pageslibrary.models.interfaces;

import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;

import java.util.List;

/**
 * What a pager of article pages (and its adapter) offers its host: the page list, the lifecycle
 * calls handed down to the current page, and the view holder of one element of it.
 */
public interface IPageViewAdapter {
    boolean areTheSamePages(List<TWXPage> pages);
    void refreshPages(List<TWXPage> pages);
    void onResume();
    void onPause();
    void onReset(boolean reset, Object data);
    TWXBaseViewHolder<?> getItemViewHolder(String itemResourceId);
}
