/*
 * Contract for a paged view that adds navigation, visibility checks, scaling and layout control to
 * the adapter contract it extends. Every navigation method takes an immediate flag, refreshPages
 * and getItemViewHolder are redeclared from IPageViewAdapter with the latter promising a non-null
 * holder for a type string, and setRecycledViewPool accepts a view pool supplied from outside.
 */
package com.allalin.pageslibrary.models.interfaces;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.models.TWXPage;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;

import java.util.List;

public interface IPageViewHolder extends IPageViewAdapter {
    int getCurrentPage();
    void setLayoutParams(@NonNull RelativeLayout.LayoutParams params);
    int getPagesCount();
    boolean isPageVisible(int page);
    void showPage(int page, boolean immediate);
    void showNextPage(boolean immediate);
    void showPreviousPage(boolean immediate);
    void goToTopOfPage(boolean immediate);
    void goToBottomOfPage(boolean immediate);
    void setScale(double scale);
    @Override
    void refreshPages(@NonNull List<TWXPage> pages);
    @Override
    @NonNull
    TWXBaseViewHolder<?> getItemViewHolder(@NonNull String type);
    void setRecycledViewPool(@NonNull RecyclerView.RecycledViewPool pool);
}
