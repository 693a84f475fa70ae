/*
 * Wraps one of two deferred calls as a Runnable, and the constructor used decides which. The first
 * constructor stores an offline job and an article update, and run() passes them with the context,
 * id, project and collection to TWXDownloadOfflineJob.retryArticleDownload. The second stores
 * offline info, a collection activity and a progress fragment, and run() hands them to the
 * collection activity's static handleOfflineInfo. The id, project and collection fields mean the
 * same in both cases, but source, context and extra change type with kind.
 */
package com.allalin.articlelibrary.data.download;

import android.content.Context;

import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity$toggleOfflineOptionCollectionOnline$1$onResult$1$callback$1$onResult$1;
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment;

public final class OfflineJobRunnable implements Runnable {

    // Selects which call run() makes: 0 for the offline job, otherwise the collection activity callback.
    public final int kind;

    /**
     * Holds the offline job for kind 0 and the offline info for kind 1, and run() casts it back to
     * match.
     */
    public final Object source;

    public final TWXCollection collection;

    public final TWXProject project;

    /**
     * Holds the article update for kind 0 and the progress fragment for kind 1.
     */
    public final Object extra;

    /**
     * For kind 1, run() casts this to TWXBaseCollectionActivity, and the second constructor
     * ensures that through its parameter type.
     */
    public final Context context;

    public final String id;

    public OfflineJobRunnable(TWXDownloadOfflineJob offlineJob, Context context, String id, TWXProject project, TWXCollection collection, TWXArticleUpdate articleUpdate) {
        this.kind = 0;
        this.source = offlineJob;
        this.context = context;
        this.id = id;
        this.project = project;
        this.collection = collection;
        this.extra = articleUpdate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TWXDownloadOfflineJob.retryArticleDownload((TWXDownloadOfflineJob) this.source, this.context, this.id, this.project, this.collection, (TWXArticleUpdate) this.extra);
                return;
            default:
                TWXOfflineInfo offlineInfo = (TWXOfflineInfo) this.source;
                String id = this.id;
                TWXBaseCollectionActivity$toggleOfflineOptionCollectionOnline$1$onResult$1$callback$1$onResult$1.handleOfflineInfo(offlineInfo, (TWXBaseCollectionActivity) this.context, id, (TWXDownloadProgressFragment) this.extra, this.collection, this.project);
                return;
        }
    }

    public OfflineJobRunnable(TWXOfflineInfo offlineInfo, TWXBaseCollectionActivity activity, String id, TWXDownloadProgressFragment progressFragment, TWXCollection collection, TWXProject project) {
        this.kind = 1;
        this.source = offlineInfo;
        this.context = activity;
        this.id = id;
        this.extra = progressFragment;
        this.collection = collection;
        this.project = project;
    }
}
