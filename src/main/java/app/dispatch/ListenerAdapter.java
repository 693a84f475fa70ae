/*
 * Adapts one stored int to three callback interfaces: onEvent picks a player or metrics update by
 * mode, apply returns the int whatever its input, and window insets go to the edge-to-edge helper
 * together with it.
 */
package app.dispatch;

import android.view.View;

import com.allalin.articlelibrary.kits.TWXInsetsKitKt;

public final class ListenerAdapter implements events.EventListener, functions.ValueListener, insets.WindowInsetsListener {
    public final int mode;
    public final int value;

    public ListenerAdapter(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void onEvent(Object obj) {
        // Modes 0 and 1 pass value to one player callback; any other mode, including the 3 set by
        // the four-argument constructor, writes value to a MetricsCollector as its discontinuity
        // reason.
        switch (mode) {
            case 0:
                ((media.PlayerListener) obj).onRepeatModeChanged(value);
                break;
            case 1:
                ((media.PlayerListener) obj).onAudioSessionIdChanged(value);
                break;
            default:
                analytics.MetricsCollector metricsCollector = (analytics.MetricsCollector) obj;
                int i = value;
                // A reason of 1 also marks the collector as seeking.
                if (i == 1) {
                    metricsCollector.seeking = true;
                }
                metricsCollector.discontinuityReason = i;
        }
    }

    @Override
    public Object apply(Object i) {
        return value;
    }

    @Override
    public insets.ViewInsets onApplyWindowInsets(View view, insets.ViewInsets windowInsets) {
        return TWXInsetsKitKt.edgeToEdgeInsetsListener(value, view, windowInsets);
    }

    public ListenerAdapter(analytics.EventTime renderer, int value, media.PositionInfo previous, media.PositionInfo next) {
        this.mode = 3;
        this.value = value;
    }
}
