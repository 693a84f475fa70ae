/*
 * Parcelable bundle of the PDF viewer's settings. The public constructor takes the file, title and
 * password, and reads default colours from resources; setters then adjust page, handler, title and
 * toolbar. writeToParcel and the Parcel constructor must keep the same field order. The document
 * is not parcelled: getDoc opens it lazily once and caches it, while cleanDoc opens a new one on
 * each call.
 */
package com.allalin.pdflibrary.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.allalin.pdflibrary.R;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Constants;
import com.foxit.sdk.pdf.PDFDoc;

/**
 * What the PDF viewer shows and how: the file, its password, title, page and toolbar look, and the app's handler.
 * Travels as the intent extra com.allalin.EXTRA_PDF_OPTIONS; the document is opened again on the viewer's side.
 */
public class TWXPdfReaderOptions implements Parcelable {
    /**
     * Path, title and password are fixed at construction and always parcelled.
     */
    private final String path;
    private final String title;
    private final String password;
    private int page;
    private TWXPdfIHandler handler;
    private float titleSize = 1f;
    private String titleTypefacePath;
    private int toolbarColor;
    private int toolbarTextColor;
    private int toolbarIconTintColor;
    private int backgroundColor;
    private int focusBackground;
    private boolean toolbarShareButtonVisible = true;
    /**
     * These four flags and twoUp are final and not parcelled, so every instance reports the same
     * fixed values.
     */
    private final boolean toolbarSearchButtonVisible = true;
    private final boolean toolbarOverviewButtonVisible = true;
    private final boolean toolbarTableOfContentVisibe = true;
    private final boolean twoUp = false;
    /**
     * Not written to the parcel, so a copy received from an intent starts with no document and
     * docInited false.
     */
    private transient PDFDoc doc;
    private transient boolean docInited;

    public TWXPdfReaderOptions(Context context, String path, String title, String password) {
        this.path = path;
        this.title = title;
        this.password = password;
        toolbarColor = ContextCompat.getColor(context, R.color.toolbarColor);
        toolbarTextColor = ContextCompat.getColor(context, R.color.textToolbar);
        // Icon tint starts as the toolbar text colour.
        toolbarIconTintColor = toolbarTextColor;
        backgroundColor = ContextCompat.getColor(context, R.color.background);
        focusBackground = ContextCompat.getColor(context, R.color.focusColor);
    }

    /**
     * Reads in exactly the order of writeToParcel; a new parcelled field must be added at the same
     * position in both.
     */
    protected TWXPdfReaderOptions(Parcel in) {
        path = in.readString();
        title = in.readString();
        password = in.readString();
        page = in.readInt();
        // The handler's concrete class must be loadable by the class loader of the TWXPdfIHandler
        // interface.
        handler = in.readParcelable(TWXPdfIHandler.class.getClassLoader());
        titleSize = in.readFloat();
        titleTypefacePath = in.readString();
        toolbarColor = in.readInt();
        toolbarTextColor = in.readInt();
        toolbarIconTintColor = in.readInt();
        backgroundColor = in.readInt();
        focusBackground = in.readInt();
        // The boolean travels as a byte, 1 or 0.
        toolbarShareButtonVisible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(password);
        dest.writeInt(page);
        dest.writeParcelable(handler, flags);
        dest.writeFloat(titleSize);
        dest.writeString(titleTypefacePath);
        dest.writeInt(toolbarColor);
        dest.writeInt(toolbarTextColor);
        dest.writeInt(toolbarIconTintColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(focusBackground);
        dest.writeByte((byte) (toolbarShareButtonVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled.
        return 0;
    }

    public static final Creator<TWXPdfReaderOptions> CREATOR = new Creator<TWXPdfReaderOptions>() {
        @Override
        public TWXPdfReaderOptions createFromParcel(Parcel in) {
            return new TWXPdfReaderOptions(in);
        }

        @Override
        public TWXPdfReaderOptions[] newArray(int size) {
            return new TWXPdfReaderOptions[size];
        }
    };

    /**
     * The document, opened with the password on first use. If opening fails isDocInited stays false.
     */
    public PDFDoc getDoc() {
        // Opens at most once. Afterwards the cached doc is returned even if loading failed,
        // without retrying. A null path returns null.
        if (doc == null && path != null) {
            doc = new PDFDoc(path);
            try {
                // A null password passes null to load. Otherwise the string's bytes in the
                // platform default charset are used.
                docInited = doc.load(password == null ? null : password.getBytes()) == Constants.e_ErrSuccess;
            } catch (PDFException e) {
                // The exception is only printed, and docInited stays false.
                e.printStackTrace();
            }
        }
        return doc;
    }

    public boolean isDocInited() {
        return docInited;
    }

    /** A document of its own (for a search off the main thread), or null when it can't be opened. */
    public PDFDoc cleanDoc() {
        // Each call makes a new document that the caller owns.
        PDFDoc clean = new PDFDoc(path);
        try {
            return clean.load(password == null ? null : password.getBytes()) == Constants.e_ErrSuccess ? clean : null;
        } catch (PDFException e) {
            return null;
        }
    }

    /** The navigator sets a password only for a file that needs one. */
    public Boolean isEncrypted() {
        // Null and empty both give false. The result is a boxed Boolean.
        return password != null && !password.isEmpty();
    }

    public String getPath() { return path; }

    public String getTitle() { return title; }

    public String getPassword() { return password; }

    public int getPage() { return page; }

    public void setPage(int page) { this.page = page; }

    public TWXPdfIHandler getHandler() { return handler; }

    public void setHandler(TWXPdfIHandler handler) { this.handler = handler; }

    public float getTitleSize() { return titleSize; }

    public void setTitleSize(float titleSize) { this.titleSize = titleSize; }

    public String getTitleTypefacePath() { return titleTypefacePath; }

    public void setTitleTypefacePath(String titleTypefacePath) { this.titleTypefacePath = titleTypefacePath; }

    public int getToolbarColor() { return toolbarColor; }

    public void setToolbarColor(int toolbarColor) { this.toolbarColor = toolbarColor; }

    public int getToolbarTextColor() { return toolbarTextColor; }

    public void setToolbarTextColor(int toolbarTextColor) { this.toolbarTextColor = toolbarTextColor; }

    public int getToolbarIconTintColor() { return toolbarIconTintColor; }

    public void setToolbarIconTintColor(int toolbarIconTintColor) { this.toolbarIconTintColor = toolbarIconTintColor; }

    public int getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public int getFocusBackground() { return focusBackground; }

    public void setFocusBackground(int focusBackground) { this.focusBackground = focusBackground; }

    public boolean isToolbarShareButtonVisible() { return toolbarShareButtonVisible; }

    public void setToolbarShareButtonVisible(boolean visible) { toolbarShareButtonVisible = visible; }

    public boolean isToolbarSearchButtonVisible() { return toolbarSearchButtonVisible; }

    public boolean isToolbarOverviewButtonVisible() { return toolbarOverviewButtonVisible; }

    public boolean isToolbarTableOfContentVisibe() { return toolbarTableOfContentVisibe; }

    /** Nothing sets two-up yet: the overview shows single pages. */
    public boolean isTwoUp() { return twoUp; }
}
