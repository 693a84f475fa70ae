// Stand-in for the Foxit UI extensions (not available): hosts the PDFViewCtrl, opens documents into it and hands
// taps on link annotations to the link listener. It has no toolbars, tools or modules.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.annots.Annot;

public class UIExtensionsManager {
    public static class LinkInfo {
        public final int linkType;
        public final Object link;

        LinkInfo(int linkType, Object link) {
            this.linkType = linkType;
            this.link = link;
        }

        public int getLinkType() { return linkType; }

        public Object getLink() { return link; }
    }

    public interface ILinkEventListener {
        boolean onLinkTapped(LinkInfo info);
    }

    private final PDFViewCtrl pdfViewCtrl;
    private boolean linksEnabled;
    private ILinkEventListener linkEventListener;

    /**
     * Ignores the context, while the real manager uses it to build its own views and load its
     * modules.
     */
    public UIExtensionsManager(Context context, PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public View getContentView() { return pdfViewCtrl; }

    /**
     * Loads the document on the calling thread and, if loading fails, only writes a log line, so
     * the caller gets no sign that nothing was opened, unlike the real manager, which reports the
     * outcome through its document event callbacks.
     */
    public void openDocument(String path, byte[] password) {
        PDFDoc doc = new PDFDoc(path);
        try {
            doc.load(password);
            pdfViewCtrl.setDoc(doc);
        } catch (PDFException e) {
            Log.e("UIExtensionsManager", "open " + path, e);
        }
    }

    public void enableLinks(boolean enable) { linksEnabled = enable; }

    public void setLinkEventListener(ILinkEventListener listener) { linkEventListener = listener; }

    /** The stand-in draws no link highlight. */
    public void setLinkHighlightColor(int color) { }

    /** Hands a tap on a link annotation to the link listener; true when it took the tap. */
    public boolean onTap(PDFViewCtrl view, MotionEvent e) {
        if (!linksEnabled || linkEventListener == null || view.getDoc() == null) return false;
        PointF point = new PointF(e.getX(), e.getY()), pageViewPoint = new PointF();
        int pageIndex = view.getPageIndex(point);
        if (pageIndex < 0 || !view.convertDisplayViewPtToPageViewPt(point, pageViewPoint, pageIndex)) return false;
        float[] v = new float[9];
        view.getDisplayMatrix(pageIndex).getValues(v);
        try {
            Annot annot = view.getDoc().getPage(pageIndex).getAnnotAtDevicePoint(
                    new com.foxit.sdk.common.fxcrt.PointF(pageViewPoint.x, pageViewPoint.y), 0,
                    new Matrix2D(v[0], v[3], v[1], v[4], v[2], v[5]));
            return annot != null && linkEventListener.onLinkTapped(new LinkInfo(annot.getType(), annot));
        } catch (PDFException ex) {
            return false;
        }
    }

    /** The stand-in has no toolbars. */
    public void enableBottomToolbar(boolean enable) { }

    public void enableTopToolbar(boolean enable) { }

    public ToolHandler getToolHandlerByType(String type) { return null; }

    public void unregisterToolHandler(ToolHandler handler) { }

    public Module getModuleByName(String name) { return null; }

    /** Lifecycle calls: the stand-in keeps no state that follows the activity. */
    public void setAttachedActivity(Activity activity) { }

    public void onCreate(Activity activity, PDFViewCtrl viewCtrl, Bundle savedInstanceState) { }

    public void onStart(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onConfigurationChanged(Activity activity, Configuration config) { }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) { return false; }
}
