/*
 * Packs one of two deferred calls into a Runnable. Each constructor fixes kind and fills the
 * shared target, id and extra slots, and run() casts those slots back to the types that
 * constructor stored before forwarding them.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

public final class JobRunnable implements Runnable {

    // Selects which call run() makes: 0 for the job manager, otherwise the offline job.
    public final int kind;

    /**
     * Holds the job manager for kind 0 and the offline job for kind 1, and run() casts it to
     * match.
     */
    public final Object target;

    public final String id;

    public final Object extra;

    public JobRunnable(TWXDownloadManager.TWXJobManager jobManager, String id, TWXProject project) {
        this.kind = 0;
        this.target = jobManager;
        this.id = id;
        this.extra = project;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TWXDownloadManager.TWXJobManager.runForProject((TWXDownloadManager.TWXJobManager) this.target, this.id, (TWXProject) this.extra);
                return;
            default:
                TWXDownloadOfflineJob.closeInTransaction((TWXDownloadOfflineJob) this.target, (TWXDatabase) this.extra, this.id);
                return;
        }
    }

    public JobRunnable(TWXDownloadOfflineJob offlineJob, TWXDatabase database, String id) {
        this.kind = 1;
        this.target = offlineJob;
        this.extra = database;
        this.id = id;
    }
}
