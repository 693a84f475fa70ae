// Stand-in for the Foxit PDF SDK (not available): a view that shows one page of a document at a time, fitted to
// the view; a horizontal fling turns the page, a tap goes to the links and the gesture listeners.
package com.foxit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.foxit.sdk.common.Renderer;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.uiextensions.UIExtensionsManager;

import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends View {
    public interface IDocEventListener { }

    public interface IGestureEventListener {
        boolean onSingleTapConfirmed(MotionEvent e);
    }

    public interface IPageEventListener {
        void onPageVisible(int pageIndex);
        void onPageInvisible(int pageIndex);
        void onPageJumped();
        void onPageChanged(int oldIndex, int currentIndex);
        void onPagesWillRemove(int[] pageIndexes);
        void onPagesRemoved(boolean success, int[] pageIndexes);
        void onPagesWillInsert(int dstIndex, int[] pageIndexes);
        void onPagesInserted(boolean success, int dstIndex, int[] pageIndexes);
        void onPageWillMove(int index, int dstIndex);
        void onPageMoved(boolean success, int index, int dstIndex);
        void onPagesWillRotate(int[] pageIndexes, int rotation);
        void onPagesRotated(boolean success, int[] pageIndexes, int rotation);
    }

    private PDFDoc doc;
    private int currentPage;
    private int pageLayoutMode = 1;
    private float zoom = 1f, maxZoomLimit = 4f;
    private UIExtensionsManager uiExtensionsManager;
    private final List<IPageEventListener> pageListeners = new ArrayList<>();
    private final List<IGestureEventListener> gestureListeners = new ArrayList<>();
    private Bitmap pageBitmap;
    private int pageBitmapIndex = -1;
    private final GestureDetector gestures;

    public PDFViewCtrl(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (uiExtensionsManager != null && uiExtensionsManager.onTap(PDFViewCtrl.this, e)) return true;
                boolean handled = false;
                for (IGestureEventListener l : gestureListeners) handled |= l.onSingleTapConfirmed(e);
                return handled;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                return gotoPage(currentPage + (velocityX < 0 ? 1 : -1));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public PDFDoc getDoc() { return doc; }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = 0;
        pageBitmapIndex = -1;
        invalidate();
    }

    public int getCurrentPage() { return currentPage; }

    public int getPageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFException e) {
            return 0;
        }
    }

    public boolean gotoPage(int index) {
        if (index < 0 || index >= getPageCount()) return false;
        int old = currentPage;
        currentPage = index;
        invalidate();
        if (old != index) for (IPageEventListener l : new ArrayList<>(pageListeners)) l.onPageChanged(old, index);
        return true;
    }

    /** Stored only: the stand-in always shows one page. */
    public int getPageLayoutMode() { return pageLayoutMode; }

    public void setPageLayoutMode(int mode) { pageLayoutMode = mode; }

    /** Stored only: the stand-in always fits the page to the view. */
    public float getZoom() { return zoom; }

    public void setZoom(float zoom) { this.zoom = zoom; }

    public float getMaxZoomLimit() { return maxZoomLimit; }

    public void setMaxZoomLimit(float limit) { maxZoomLimit = limit; }

    public void setUIExtensionsManager(UIExtensionsManager manager) { uiExtensionsManager = manager; }

    /**
     * This stub drops the listener, so it never receives document events, unlike the Foxit view,
     * which reports document events to its registered listeners.
     */
    public void registerDocEventListener(IDocEventListener listener) { }

    public void registerPageEventListener(IPageEventListener listener) { if (listener != null) pageListeners.add(listener); }

    public void registerGestureEventListener(IGestureEventListener listener) { if (listener != null) gestureListeners.add(listener); }

    /** Left, top, width and height of the current page fitted into the view. */
    private float[] pageRect() throws PDFException {
        PDFPage page = doc.getPage(currentPage);
        float scale = Math.min(getWidth() / page.getWidth(), getHeight() / page.getHeight());
        float w = page.getWidth() * scale, h = page.getHeight() * scale;
        return new float[]{(getWidth() - w) / 2, (getHeight() - h) / 2, w, h};
    }

    public int getPageIndex(PointF point) {
        try {
            float[] r = pageRect();
            return point.x >= r[0] && point.x <= r[0] + r[2] && point.y >= r[1] && point.y <= r[1] + r[3] ? currentPage : -1;
        } catch (PDFException | RuntimeException e) {
            return -1;
        }
    }

    public boolean convertDisplayViewPtToPageViewPt(PointF display, PointF pageView, int pageIndex) {
        if (doc == null || pageIndex != currentPage) return false;
        try {
            float[] r = pageRect();
            pageView.set(display.x - r[0], display.y - r[1]);
            return true;
        } catch (PDFException e) {
            return false;
        }
    }

    /** Page space to page-view space of the shown page, in android.graphics.Matrix order. */
    public Matrix getDisplayMatrix(int pageIndex) {
        Matrix matrix = new Matrix();
        try {
            float[] r = pageRect();
            Matrix2D m = doc.getPage(pageIndex).getDisplayMatrix(0, 0, (int) r[2], (int) r[3], 0);
            matrix.setValues(new float[]{m.a, m.c, m.e, m.b, m.d, m.f, 0, 0, 1});
        } catch (PDFException | RuntimeException ignored) {
        }
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (doc == null || getWidth() == 0 || getHeight() == 0) return;
        try {
            float[] r = pageRect();
            if (pageBitmapIndex != currentPage || pageBitmap == null || pageBitmap.getWidth() != Math.max(1, (int) r[2])) {
                pageBitmap = Bitmap.createBitmap(Math.max(1, (int) r[2]), Math.max(1, (int) r[3]), Bitmap.Config.ARGB_8888);
                PDFPage page = doc.getPage(currentPage);
                new Renderer(pageBitmap, true).startRender(page, page.getDisplayMatrix(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight(), 0), null);
                pageBitmapIndex = currentPage;
            }
            canvas.drawBitmap(pageBitmap, r[0], r[1], null);
        } catch (PDFException ignored) {
        }
    }
}
