/*
 * Runnable that runs one of two static TWXPdfViewActivity actions on the activity given at
 * construction: kind 0 runs runPauseSpeechConfig and any other kind runs runInputFinishChecker.
 */
package com.allalin.pdflibrary;

public final class PdfActivityRunnable implements Runnable {

    public final int kind;
    public final TWXPdfViewActivity activity;

    public PdfActivityRunnable(TWXPdfViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TWXPdfViewActivity.runPauseSpeechConfig(this.activity);
                return;
            default:
                TWXPdfViewActivity.runInputFinishChecker(this.activity);
                return;
        }
    }
}
