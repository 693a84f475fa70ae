/*
 * Runs one of many small deferred actions chosen by an int kind, each reading a target and an
 * argument whose types that kind fixes. Kind 0 applies a batched player state update once every
 * pending operation has been acknowledged, and kinds 3 to 7 report media metrics events to a
 * playback session. Kinds 11 and 12 chain an audio routing check onto a Handler, and kinds 13 and
 * 14 complete a task with a result or an exception. Kinds 15 to 28 forward their two objects to UI
 * and data helper lambdas, and any unlisted kind runs a DispatchTask under a queue's lock.
 */
package app.dispatch;

import checks.Assertions;

import android.app.job.JobParameters;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.messaging.TaggedDelegate;
import app.util.DispatchTask;
import app.util.TaskLock;
import app.util.TaskQueue;

import com.foxit.sdk.pdf.PDFDoc;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity$launcher$1$1$onResult$1;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity$startOfflineDownload$1;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity$displayNonBlokingError$1$1;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity$renewCollectionOffline$1;
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity$toggleOfflineOptionCollectionOffline$1$onResult$1$complete$1;
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity;
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment;
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment$handleUrls$2;
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment;
import com.allalin.articlelibrary.ui.detail.article.TWXPageCollectionViewController;
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask;
import com.allalin.pageslibrary.models.TWXImageSequence;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder;
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer;
import com.allalin.pdflibrary.TWXViewFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch in run; values 0 to 28 have dedicated cases, and every other value,
     * negative ones included, falls to the TaskQueue branch.
     */
    public final int kind;
    /**
     * Both objects are cast to the types the chosen kind expects, so a mismatch surfaces as a
     * ClassCastException when run executes, not at construction.
     */
    public final Object target;
    public final Object argument;

    /**
     * Parameter order is target, kind, argument, which differs from the field order; callers such
     * as case 11 follow it when posting a new instance.
     */
    public SwitchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ExoPlayerImpl player = (ExoPlayerImpl) target;
                PlaybackInfoUpdate update = (PlaybackInfoUpdate) argument;
                // Each update carries how many operations it acknowledges, and subtracting them
                // counts down the operations still in flight. The discontinuity flag and reason
                // are kept even while acks remain, so an earlier update in the batch can still
                // have its discontinuity reported.
                player.pendingOperationAcks -= update.operationAcks;
                boolean positionDiscontinuity = update.positionDiscontinuity;
                if (positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason;
                    player.pendingDiscontinuity = true;
                }
                // The new state is applied only when the count reaches exactly zero; with 3
                // pending and an update acknowledging 2, nothing is applied until a further update
                // acknowledges the last one.
                if (player.pendingOperationAcks == 0) {
                    media.Timeline newTimeline = ((PlaybackInfo) update.playbackInfo).timeline;
                    // Stays -1 in the call to updatePlaybackInfo unless a discontinuity is
                    // reported below.
                    int currentWindowIndex = -1;
                    // When the timeline goes from non-empty to empty, the masked window index and
                    // position are reset to -1 and 0, so no masked position from the old timeline
                    // remains.
                    if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingWindowPositionMs = 0L;
                    }
                    if (!newTimeline.isEmpty()) {
                        List timelines = Arrays.asList(((PlaylistTimeline) newTimeline).timelines);
                        // The playlist timeline must hold one child timeline per media source
                        // snapshot, because each snapshot's timeline is replaced by the child at
                        // the same index.
                        Assertions.checkState(timelines.size() == player.mediaSourceHolderSnapshots.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((MediaSourceHolderSnapshot) player.mediaSourceHolderSnapshots.get(i)).timeline = (media.Timeline) timelines.get(i);
                        }
                    }
                    // Starts true and is cleared when nothing is pending or the update turns out
                    // not to move the position.
                    boolean positionDiscontinuityWithReason = true;
                    // time unset
                    long discontinuityWindowPositionUs = -9223372036854775807L;
                    if (player.pendingDiscontinuity) {
                        // No discontinuity is reported when both the old and the new timeline are
                        // empty, or when the period is unchanged and the requested position equals
                        // the recorded discontinuity start position.
                        boolean positionTimelineChanged = ((PlaybackInfo) update.playbackInfo).timeline.isEmpty() && player.playbackInfo.timeline.isEmpty();
                        boolean samePeriod = ((PlaybackInfo) update.playbackInfo).periodId.equals(player.playbackInfo.periodId);
                        boolean samePosition = ((PlaybackInfo) update.playbackInfo).requestedContentPositionUs == player.playbackInfo.discontinuityStartPositionUs;
                        if (positionTimelineChanged || samePeriod && samePosition) {
                            positionDiscontinuityWithReason = false;
                        }
                        if (positionDiscontinuityWithReason) {
                            // The window index is read before updatePlaybackInfo replaces the
                            // player's state, so it describes the state before this update.
                            currentWindowIndex = player.getCurrentWindowIndex();
                            // For a content period the reported position is converted from period
                            // time to window time: a requested 2,000,000 us in a period whose
                            // positionInWindowUs is 500,000 gives 2,500,000 us. Ad periods and
                            // empty timelines keep the requested position as is.
                            if (!newTimeline.isEmpty() && !((PlaybackInfo) update.playbackInfo).periodId.isAd()) {
                                PlaybackInfo playbackInfo = (PlaybackInfo) update.playbackInfo;
                                source.MediaPeriodId periodId = playbackInfo.periodId;
                                long requestedContentPositionUs = playbackInfo.requestedContentPositionUs;
                                Object periodUid = periodId.periodUid;
                                media.Period period = player.period;
                                newTimeline.getPeriodByUid(periodUid, period);
                                discontinuityWindowPositionUs = requestedContentPositionUs + period.positionInWindowUs;
                            } else {
                                discontinuityWindowPositionUs = ((PlaybackInfo) update.playbackInfo).requestedContentPositionUs;
                            }
                        }
                    } else {
                        positionDiscontinuityWithReason = false;
                    }
                    // The flag is cleared before the update is applied, so the next batch starts
                    // without a pending discontinuity; the stored reason is passed along
                    // unchanged.
                    player.pendingDiscontinuity = false;
                    player.updatePlaybackInfo((PlaybackInfo) update.playbackInfo, 1, positionDiscontinuityWithReason, player.pendingDiscontinuityReason, discontinuityWindowPositionUs, currentWindowIndex, false);
                }
            }
            break;
            case 1: {
                TWXArticleXmlProcessTask task = (TWXArticleXmlProcessTask) target;
                Exception caughtException = (Exception) argument;

                TWXArticleXmlProcessTask.execute$lambda$0(task, caughtException);
            }
            break;
            case 2: {
                Runnable command = (Runnable) target;
                androidx.room.v0_2 executionScope = (androidx.room.v0_2) argument;

                // The finally block makes a() run even when command throws; the exception then
                // still propagates out of run.
                try {
                    command.run();
                } finally {
                    executionScope.a();
                }
            }
            break;
            case 3: {
                analytics.MetricsCollector collector = (analytics.MetricsCollector) target;
                TrackChangeEvent event = (TrackChangeEvent) argument;
                // Kinds 3 to 7 each hand their event to the collector's playback session through
                // the matching report method; the event itself arrives already built as the
                // argument.
                collector.playbackSession.reportTrackChangeEvent(event);
            }
            break;
            case 4: {
                analytics.MetricsCollector collector = (analytics.MetricsCollector) target;
                NetworkEvent event = (NetworkEvent) argument;
                collector.playbackSession.reportNetworkEvent(event);
            }
            break;
            case 5: {
                analytics.MetricsCollector collector = (analytics.MetricsCollector) target;
                PlaybackErrorEvent event = (PlaybackErrorEvent) argument;
                collector.playbackSession.reportPlaybackErrorEvent(event);
            }
            break;
            case 6: {
                analytics.MetricsCollector collector = (analytics.MetricsCollector) target;
                PlaybackMetrics event = (PlaybackMetrics) argument;
                collector.playbackSession.reportPlaybackMetrics(event);
            }
            break;
            case 7: {
                analytics.MetricsCollector collector = (analytics.MetricsCollector) target;
                PlaybackStateEvent event = (PlaybackStateEvent) argument;
                collector.playbackSession.reportPlaybackStateEvent(event);
            }
            break;
            case 8: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) target;
                JobParameters jobParameters = (JobParameters) argument;

                // Passing false tells the job scheduler the job has finished and does not need
                // rescheduling.
                service.jobFinished(jobParameters, false);
            }
            break;
            case 9: {
                audio.SessionHandler sessionHandler = (audio.SessionHandler) target;
                // takes the counters' monitor so pending updates are visible
                synchronized ((DecoderCounters) argument) {}

                // After the monitor is released, an analytics event with id 1013 is sent, timed
                // against the reading period tracked by the period queue tracker.
                SessionState sessionState = sessionHandler.state;
                analytics.AnalyticsCollector analyticsCollector = sessionState.owner.analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.generateEventTime((source.MediaPeriodId) analyticsCollector.periodQueueTracker.readingMediaPeriod), 1013, new analytics.ListenerEvent(6));
            }
            // Kinds 9 and 10 return instead of breaking; because the switch is the last statement
            // of run, the effect is the same.
            return;
            case 10: {
                audio.SessionHandler sessionHandler = (audio.SessionHandler) target;
                TrackConfig command = (TrackConfig) argument;

                SessionState sessionState = sessionHandler.state;
                io.sentry.internal.debugmeta.c_2.H(sessionState.owner.listeners, command);
            }
            return;

            case 11: {
                com.google.firebase.messaging.v_2 audioRoutingListener = (com.google.firebase.messaging.v_2) target;
                // The routed device is read on whatever thread runs this case, but the capability
                // check is posted to the listener's Handler as kind 12, so it runs on that
                // Handler's thread; a null device posts nothing.
                AudioDeviceInfo routedDevice = ((AudioRouting) argument).getRoutedDevice();

                if (routedDevice != null) {
                    ((Handler) audioRoutingListener.d).post(new SwitchRunnable(audioRoutingListener, 12, routedDevice));
                }
            }
            break;
            case 12: {
                com.google.firebase.messaging.v_2 audioRoutingListener = (com.google.firebase.messaging.v_2) target;

                // Nothing happens unless the listener's routing-changed listener field is set.
                if ((audio.RoutingChangedListener) audioRoutingListener.e != null) {
                    AudioDeviceInfo newDevice = (AudioDeviceInfo) argument;
                    audio.CapabilitiesReceiver outputChangeListener = ((audio.AudioSink) (((TaggedDelegate) audioRoutingListener.c).delegate)).capabilitiesReceiver;
                    // Capabilities are recomputed only for a device different from the last one
                    // seen, and the new device is stored before onNewCapabilities runs, so a
                    // repeated notification for the same device is ignored.
                    if (outputChangeListener != null && !newDevice.equals(outputChangeListener.routedDevice)) {
                        outputChangeListener.routedDevice = newDevice;
                        outputChangeListener.onNewCapabilities(audio.AudioCapabilities.fromDevice(outputChangeListener.context, outputChangeListener.audioAttributes, newDevice));
                    }
                }
            }
            break;
            case 13: {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
                tasks.TaskCompletionSource taskCompletionSource = (tasks.TaskCompletionSource) argument;
                // Any Exception from the call completes the task with that exception instead of
                // escaping run; Errors are not caught and still propagate.
                try {
                    taskCompletionSource.setResult(firebaseMessaging.a());
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                }
            }
            break;
            case 14: {
                com.google.firebase.messaging.q_2 resultSource = (com.google.firebase.messaging.q_2) target;
                tasks.TaskCompletionSource taskCompletionSource = (tasks.TaskCompletionSource) argument;

                // Same pattern as kind 13: the result or the Exception completes the source, so a
                // failure reaches the task's listeners rather than the thread running this.
                try {
                    taskCompletionSource.setResult(resultSource.e());
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                }
            }
            break;
            case 15: {
                // Kinds 15 to 28 only cast and forward their two objects to static lambda helpers
                // of the UI and data classes; this class adds nothing beyond the casts.
                TWXProjectActivity activity = (TWXProjectActivity) target;
                Timer loadingMaxTimer = (Timer) argument;

                TWXProjectActivity$launcher$1$1$onResult$1.invokeSuspend$lambda$0(activity, loadingMaxTimer);
            }
            break;
            case 16: {
                // Here the roles are swapped: the activity arrives as the argument and the offline
                // info as the target, matching the helper's parameter order.
                TWXProjectActivity activity = (TWXProjectActivity) argument;
                TWXOfflineInfo offlineInfo = (TWXOfflineInfo) target;

                TWXProjectActivity$startOfflineDownload$1.invokeSuspend$lambda$0(offlineInfo, activity);
            }
            break;
            case 17: {
                TWXBaseCollectionActivity baseCollectionActivity = (TWXBaseCollectionActivity) target;
                String errorMessage = (String) argument;

                TWXBaseCollectionActivity.displayNonBlokingError$lambda$37$lambda$36$lambda$35(baseCollectionActivity, errorMessage);
            }
            break;
            case 18: {
                TWXBaseCollectionActivity baseCollectionActivity = (TWXBaseCollectionActivity) target;
                LinearLayout linearLayout = (LinearLayout) argument;

                TWXBaseCollectionActivity$displayNonBlokingError$1$1.invoke$lambda$0(baseCollectionActivity, linearLayout);
            }
            break;
            case 19: {
                TWXDatabase instance = (TWXDatabase) target;
                TWXBaseCollectionActivity activity = (TWXBaseCollectionActivity) argument;

                TWXBaseCollectionActivity$renewCollectionOffline$1.invokeSuspend$lambda$0(instance, activity);
            }
            break;
            case 20: {
                TWXDatabase instance = (TWXDatabase) target;
                TWXCollection collection = (TWXCollection) argument;

                TWXBaseCollectionActivity$toggleOfflineOptionCollectionOffline$1$onResult$1$complete$1.invokeSuspend$lambda$1(instance, collection);
            }
            break;
            case 21: {
                TWXBrowseCollectionActivity browseCollectionActivity = (TWXBrowseCollectionActivity) target;
                work.Task task = (work.Task) argument;

                TWXBrowseCollectionActivity.reloadData$lambda$8(browseCollectionActivity, task);
            }
            break;
            case 22: {
                TWXSearchActivity searchActivity = (TWXSearchActivity) target;
                String query = (String) argument;

                TWXSearchActivity.executeWidgetsForView$lambda$10$lambda$9(searchActivity, query);
            }
            break;
            case 23: {
                WebView webView = (WebView) target;
                String url = (String) argument;

                TWXEntitlementsFragment.handleUrls$lambda$17$lambda$16$lambda$15(webView, url);
            }
            break;
            case 24: {
                TWXEntitlementsFragment entitlementsFragment = (TWXEntitlementsFragment) target;
                TWXDatabase instance = (TWXDatabase) argument;

                TWXEntitlementsFragment$handleUrls$2.invokeSuspend$lambda$2(entitlementsFragment, instance);
            }
            break;
            case 25: {
                TWXDownloadProgressFragment downloadProgressFragment = (TWXDownloadProgressFragment) target;
                TWXContentItem contentItem = (TWXContentItem) argument;

                TWXDownloadProgressFragment.setUpUserInterface$loadCoverImage(downloadProgressFragment, contentItem);
            }
            break;
            case 26: {
                TWXMultistate multistate = (TWXMultistate) target;
                TWXMultistateContainer container = (TWXMultistateContainer) argument;

                TWXPageCollectionViewController.getMultistateDenyLandscapeOrientation$lambda$23(multistate, container);
            }
            break;
            case 27: {
                TWXImageSequence imageSequence = (TWXImageSequence) target;
                TWXImageSequenceViewHolder holder = (TWXImageSequenceViewHolder) argument;

                TWXImageSequenceViewHolder.loadCover$refreshImageContainer(imageSequence, holder);
            }
            break;
            case 28: {
                TWXViewFragment viewFragment = (TWXViewFragment) target;
                PDFDoc pdfDoc = (PDFDoc) argument;

                TWXViewFragment.updatePageNumbering$lambda$17(viewFragment, pdfDoc);
            }
            break;
            default: {
                TaskQueue taskQueue = (TaskQueue) target;
                DispatchTask dispatchTask = (DispatchTask) argument;

                // The guard check runs before the lock is taken, so it happens outside the
                // monitor.
                taskQueue.guard.verify();
                TaskLock taskLock = taskQueue.taskLock;
                // Resetting the lock and running the task both happen while holding the monitor,
                // so no other code synchronizing on it can run between the reset and the task.
                synchronized (taskLock.monitor) {
                    taskLock.reset();
                    dispatchTask.run();
                }
            }
        }
    }
}
