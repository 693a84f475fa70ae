/*
 * Feeds a RecyclerView with the elements of one page holder, picking a view holder class per
 * element kind and binding it to the element at the same index. The adapter keeps its own list of
 * bound holders and passes the pager's lifecycle calls (resume, pause, reset, start, rescale,
 * destroy) on to them. Autoplay waits for the page to be visible and for its background image.
 * onBackgroundIsLoaded reaches holders from the background's load callback, from binding or
 * resuming when the page has no background image, or from startPlaying. Holders read the listener,
 * scale, position and repositories back from the adapter through its getters.
 */
package com.allalin.pageslibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.pageslibrary.models.TWXButton;
import com.allalin.pageslibrary.models.TWXImageSequence;
import com.allalin.pageslibrary.models.TWXMediaHolder;
import com.allalin.pageslibrary.models.TWXMovie;
import com.allalin.pageslibrary.models.TWXMultistate;
import com.allalin.pageslibrary.models.TWXSound;
import com.allalin.pageslibrary.models.TWXTwixlElement;
import com.allalin.pageslibrary.models.TWXWebviewer;
import com.allalin.pageslibrary.models.background.TWXBackgroundImage;
import com.allalin.pageslibrary.models.background.TWXTumb;
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent;
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener;
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder;
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder;
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder;
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder;
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder;
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder;
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder;
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder;
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;
import com.allalin.pageslibrary.views.webview.TWXWebView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one page (or multistate state, or scrollable frame), one view holder each, in
 * the order of the page's element list; the page collection view's layout manager places them.
 * Lifecycle calls of the pager reach every bound holder through here.
 */
public class TWXArticleRecyclerPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the host (the article screen) resolves for the page engine: files of the article,
     * players, taps on buttons, full screen and errors.
     */
    public interface AdapterListener extends TWXBackgroundViewHolder.Listener, TWXTumbnailHolder.Listener,
            TWXButtonViewHolder.Listener, TWXMovieViewHolder.MovieViewHolderListener,
            TWXImageSequenceViewHolder.Listener {
        /**
         * Returns the address a web viewer element loads; WebviewerViewHolder asks for it on every
         * bind.
         */
        String getWebviewUrl(TWXWebviewer webviewer);

        /**
         * Receives background image load errors; the exception may be null.
         */
        void onArticlePageException(@Nullable Exception e);
    }

    /**
     * View types used only inside this adapter to choose the holder class; getItemViewType maps
     * element kinds onto them, and several kinds can share one type.
     */
    private static final int TYPE_BACKGROUND = 0;
    private static final int TYPE_THUMB = 1;
    private static final int TYPE_BUTTON = 2;
    private static final int TYPE_MOVIE = 3;
    private static final int TYPE_WEBVIEWER = 4;
    private static final int TYPE_MULTISTATE = 5;
    private static final int TYPE_IMAGE_SEQUENCE = 6;
    private static final int TYPE_SCROLLABLE = 7;

    private final Context context;
    private final ActivityResultLauncher<Intent> launcher;
    /**
     * Not final because refreshPage swaps in another page at the same position.
     */
    private TWXMediaHolder mediaHolder;
    private final AdapterListener listener;
    /**
     * The page index in the pager, handed to multistate containers on bind.
     */
    private final int position;
    private final TWXCallbackAnalyticEvent analyticEventListener;
    private final TWXWebViewListener twxWebViewListener;
    private final TWXViewPager.OnViewPager2Listener viewPagerListener;
    private final String fileContentRepositoryName;
    private final String fileFontRepositoryName;
    private final boolean audioPlaysInBackground;

    /**
     * Holders that are currently bound, in bind order; lifecycle calls reach only these, and
     * recycling or detaching removes them.
     */
    private final List<TWXBaseArticleViewHolder<?, ?>> holders = new ArrayList<>();
    /**
     * Image scale factor read by holders when they bind; it is 1.0 until setScale changes it.
     */
    private double scale = 1.0;
    /**
     * Set when the pager reports this page as the shown one (onResume, startPlaying) and cleared
     * when it resets it for another page; a page built ahead of being shown loads and plays nothing.
     */
    private boolean pageVisible = false;

    public TWXArticleRecyclerPageAdapter(Context context, ActivityResultLauncher<Intent> launcher, TWXMediaHolder page,
                                         AdapterListener listener, int position,
                                         TWXCallbackAnalyticEvent analyticEventListener,
                                         TWXWebViewListener twxWebViewListener,
                                         TWXViewPager.OnViewPager2Listener viewPagerListener,
                                         String fileContentRepositoryName, String fileFontRepositoryName,
                                         boolean audioPlaysInBackground) {
        this.context = context;
        this.launcher = launcher;
        this.mediaHolder = page;
        this.listener = listener;
        this.position = position;
        this.analyticEventListener = analyticEventListener;
        this.twxWebViewListener = twxWebViewListener;
        this.viewPagerListener = viewPagerListener;
        this.fileContentRepositoryName = fileContentRepositoryName;
        this.fileFontRepositoryName = fileFontRepositoryName;
        this.audioPlaysInBackground = audioPlaysInBackground;
    }

    public AdapterListener getListener() {
        return listener;
    }

    public TWXMediaHolder getMediaHolder() {
        return mediaHolder;
    }

    public List<TWXTwixlElement> getElements() {
        return mediaHolder.getElements();
    }

    public double getScale() {
        return scale;
    }

    /** New scale for the images: every bound holder reloads at the new size. */
    public void setScale(double scale) {
        // All holders get onStartRescale before the scale changes and onEndRescale after it, so a
        // holder that rebinds on end reads the new value. MultistateViewHolder does exactly that,
        // so after setScale(2.0) its container is set up again with 2.0.
        for (TWXBaseArticleViewHolder<?, ?> holder : holders) holder.onStartRescale();
        this.scale = scale;
        for (TWXBaseArticleViewHolder<?, ?> holder : holders) holder.onEndRescale();
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public int getPosition() {
        return position;
    }

    public ActivityResultLauncher<Intent> getLauncher() {
        return launcher;
    }

    public TWXCallbackAnalyticEvent getAnalyticEventListener() {
        return analyticEventListener;
    }

    public TWXWebViewListener getTwxWebViewListener() {
        return twxWebViewListener;
    }

    public TWXViewPager.OnViewPager2Listener getViewPagerListener() {
        return viewPagerListener;
    }

    public String getFileContentRepositoryName() {
        return fileContentRepositoryName;
    }

    public String getFileFontRepositoryName() {
        return fileFontRepositoryName;
    }

    public boolean isAudioPlaysInBackground() {
        return audioPlaysInBackground;
    }

    /** Shows another page (same position) in place of the current one. */
    public void refreshPage(TWXMediaHolder page) {
        this.mediaHolder = page;
        // Every element is bound again, because the new page may have a different element list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One item per element of the current page; an empty element list gives an empty page.
        return mediaHolder.getElements().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order, and the first match wins; any element kind not listed falls through to
        // TYPE_SCROLLABLE.
        TWXTwixlElement element = mediaHolder.getElements().get(position);
        if (element instanceof TWXBackgroundImage) return TYPE_BACKGROUND;
        if (element instanceof TWXTumb) return TYPE_THUMB;
        if (element instanceof TWXButton) return TYPE_BUTTON;
        // A full-screen movie is a poster image that hands the movie over on tap or autoplay.
        if (element instanceof TWXMovie) return ((TWXMovie) element).isFullscreen() ? TYPE_BUTTON : TYPE_MOVIE;
        if (element instanceof TWXSound) return TYPE_MOVIE;
        // A web viewer marked as a movie is played by the movie holder, as sounds are; other web
        // viewers get a TWXWebView.
        if (element instanceof TWXWebviewer) return ((TWXWebviewer) element).isMovie() ? TYPE_MOVIE : TYPE_WEBVIEWER;
        if (element instanceof TWXMultistate) return TYPE_MULTISTATE;
        if (element instanceof TWXImageSequence) return TYPE_IMAGE_SEQUENCE;
        return TYPE_SCROLLABLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BACKGROUND:
                // Only the background holder gets a load callback, which is what turns a visible
                // page's background load into onBackgroundIsLoaded for all holders.
                TWXBackgroundViewHolder background = new TWXBackgroundViewHolder(context);
                background.setCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        // A background that loads while the page is not shown starts nothing.
                        if (!pageVisible) return;
                        // Iterates a copy, so holders added or removed during these calls don't
                        // disturb the loop.
                        for (TWXBaseArticleViewHolder<?, ?> holder : new ArrayList<>(holders)) holder.onBackgroundIsLoaded();
                    }

                    @Override
                    public void onError(Exception e) {
                        // Load errors go to the host listener; the other holders are not told.
                        listener.onArticlePageException(e);
                    }
                });
                return background;
            case TYPE_THUMB:
                return new TWXTumbnailHolder(context);
            case TYPE_BUTTON:
                return new TWXButtonViewHolder(context, analyticEventListener);
            case TYPE_MOVIE:
                return new TWXMovieViewHolder(context, audioPlaysInBackground, analyticEventListener);
            case TYPE_WEBVIEWER:
                return new WebviewerViewHolder(new TWXWebView(context, twxWebViewListener, viewPagerListener,
                        fileContentRepositoryName, fileFontRepositoryName));
            case TYPE_MULTISTATE:
                return new MultistateViewHolder(new TWXMultistateContainer(context, launcher, analyticEventListener,
                        twxWebViewListener, viewPagerListener, fileContentRepositoryName, fileFontRepositoryName, false));
            case TYPE_IMAGE_SEQUENCE:
                return new TWXImageSequenceViewHolder(context);
            default:
                // Also the holder for any type not matched above; it receives the adapter itself
                // at creation, unlike the others, which get it only on bind.
                return new TWXScrollableHolder(context, this);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created above extends TWXBaseArticleViewHolder, so the raw cast holds, and
        // the raw type lets any element be passed to onBind.
        TWXBaseArticleViewHolder articleHolder = (TWXBaseArticleViewHolder) holder;
        articleHolder.onBind(mediaHolder.getElements().get(position), this, false);
        // A holder rebound to another position is already listed and is not added twice.
        if (!holders.contains(articleHolder)) holders.add(articleHolder);
        // Without a background image nothing waits for one: autoplay may start at once.
        if (pageVisible && !hasBackground()) articleHolder.onBackgroundIsLoaded();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        TWXBaseArticleViewHolder<?, ?> articleHolder = (TWXBaseArticleViewHolder<?, ?>) holder;
        // The holder then leaves the list, so later lifecycle calls and lookups skip it until it
        // is bound again.
        articleHolder.onUnBind();
        holders.remove(articleHolder);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Destroys every bound holder and empties the list.
        for (TWXBaseArticleViewHolder<?, ?> holder : holders) holder.onDestroy();
        holders.clear();
    }

    /**
     * Linear scan of the page's elements, run on each bind and once per holder in onResume.
     */
    private boolean hasBackground() {
        for (TWXTwixlElement element : mediaHolder.getElements())
            if (element instanceof TWXBackgroundImage) return true;
        return false;
    }

    /** The page is shown (again): holders reload what they dropped and resume. */
    public void onResume() {
        // Remembering the previous state makes the no-background autoplay fire only on the change
        // from hidden to shown, not on every resume: a page without a background that is resumed
        // twice gets onBackgroundIsLoaded once from here.
        boolean wasVisible = pageVisible;
        pageVisible = true;
        for (TWXBaseArticleViewHolder<?, ?> holder : new ArrayList<>(holders)) {
            holder.onResume();
            if (!wasVisible && !hasBackground()) holder.onBackgroundIsLoaded();
        }
    }

    public void onPause() {
        // Pause leaves pageVisible as it is, so a later onResume of the same page doesn't repeat
        // autoplay.
        for (TWXBaseArticleViewHolder<?, ?> holder : new ArrayList<>(holders)) holder.onPause();
    }

    /** The page is no longer the shown one (or is shown again from its start): holders go back to their first state. */
    public void onReset(boolean reset, Object data) {
        // Marking the page hidden first means that background loads finishing during or after the
        // reset start nothing.
        pageVisible = false;
        for (TWXBaseArticleViewHolder<?, ?> holder : new ArrayList<>(holders)) holder.onReset(reset, data);
    }

    /** The page is the shown one again after a reset: autoplay elements start. */
    public void startPlaying() {
        // Unlike onResume, every holder is told the background is loaded, whether or not the page
        // has one or it has finished loading.
        pageVisible = true;
        for (TWXBaseArticleViewHolder<?, ?> holder : new ArrayList<>(holders)) {
            holder.onResume();
            holder.onBackgroundIsLoaded();
        }
    }

    /** The bound holder of the element with this id, or null. */
    @Nullable
    public TWXBaseViewHolder<?> getItemViewHolder(String itemResourceId) {
        for (TWXBaseArticleViewHolder<?, ?> holder : holders) {
            // Holders whose position is not known, such as ones being removed, are skipped.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) continue;
            // Each element id is compared with equals; the first match in bind order wins, and
            // null comes back when none matches.
            if (mediaHolder.getElements().get(holder.getAdapterPosition()).getId().equals(itemResourceId)) return holder;
        }
        return null;
    }

    /** Shows a web viewer element: the article file (or web address) in a TWXWebView. */
    static final class WebviewerViewHolder extends TWXBaseArticleViewHolder<TWXWebView, TWXWebviewer> {
        /**
         * Kept from the last bind so getId can answer.
         */
        private TWXWebviewer element;

        WebviewerViewHolder(TWXWebView webView) {
            super(webView.getContext(), webView);
        }

        @NonNull
        @Override
        public String getId() {
            return element.getId();
        }

        @Override
        public void onBind(TWXWebviewer element, @Nullable TWXArticleRecyclerPageAdapter adapter, boolean showDebugInfo) {
            this.element = element;
            getBaseView().setAllowInteraction(element.isAllowInteraction());
            // Interaction is allowed per element, and the URL comes from the host listener rather
            // than from the element itself.
            getBaseView().loadUrl(adapter.getListener().getWebviewUrl(element));
        }

        /**
         * Unbinding unloads the page from the web view; destroying it is left to onDestroy.
         */
        @Override public void onUnBind() { getBaseView().unloadWebview(); }
        @Override public void onReset(boolean forceReset, @Nullable Object data) { }
        @Override public void onStartRescale() { }
        @Override public void onEndRescale() { }
        /**
         * Pause, resume and destroy go straight to the web view.
         */
        @Override public void onPause() { getBaseView().onPause(); }
        @Override public void onResume() { getBaseView().onResume(); }
        @Override public void onDestroy() { getBaseView().destroy(); }
        @Override public void onBackgroundIsLoaded() { }
    }

    /** Shows a multistate element in a TWXMultistateContainer. */
    static final class MultistateViewHolder extends TWXBaseArticleViewHolder<TWXMultistateContainer, TWXMultistate> {
        private TWXMultistate element;
        /**
         * Kept so onEndRescale can bind again with the adapter's new scale.
         */
        private TWXArticleRecyclerPageAdapter adapter;

        MultistateViewHolder(TWXMultistateContainer container) {
            super(container.getContext(), container);
        }

        @NonNull
        @Override
        public String getId() {
            return element.getId();
        }

        @Override
        public void onBind(TWXMultistate element, @Nullable TWXArticleRecyclerPageAdapter adapter, boolean showDebugInfo) {
            this.element = element;
            this.adapter = adapter;
            // The container gets the host listener, the page index and the current scale.
            getBaseView().setMultistate(element, adapter.getListener(), adapter.getPosition(), adapter.getScale());
        }

        @Override public void onUnBind() { }
        @Override public void onReset(boolean forceReset, @Nullable Object data) {
            // Besides resetting the states, a reset scrolls the container back to the first state.
            getBaseView().getMultistateView().onReset(forceReset, data);
            getBaseView().getMultistateView().scrollToPosition(0);
        }
        @Override public void onStartRescale() { }
        /**
         * Rebinding is the rescale: the container is set up again from the stored element and
         * adapter.
         */
        @Override public void onEndRescale() { onBind(element, adapter, false); }
        @Override public void onPause() { getBaseView().getMultistateView().onPause(); }
        @Override public void onResume() { getBaseView().getMultistateView().onResume(); }
        @Override public void onDestroy() { }
        @Override public void onBackgroundIsLoaded() { }
    }
}
