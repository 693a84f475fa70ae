// Stand-in for the Foxit PDF SDK (not available): draws a page as a white sheet with the text it can read.
package com.foxit.sdk.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFPage;

public class Renderer {
    private final Canvas canvas;

    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        canvas = new Canvas(bitmap);
    }

    /**
     * Draws at once and ignores pause, returning nothing, whereas the Foxit SDK's startRender
     * returns a Progressive to resume.
     */
    public void startRender(PDFPage page, Matrix2D m, Object pause) throws PDFException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float[] box = page.getBox();
        canvas.drawRect(Math.min(m.a * box[0] + m.e, m.a * box[2] + m.e), Math.min(m.d * box[1] + m.f, m.d * box[3] + m.f),
                Math.max(m.a * box[0] + m.e, m.a * box[2] + m.e), Math.max(m.d * box[1] + m.f, m.d * box[3] + m.f), paint);
        paint.setColor(Color.BLACK);
        for (PDFPage.TextRun run : page.getTextRuns()) {
            paint.setTextSize(Math.max(1f, run.size * Math.abs(m.d)));
            canvas.drawText(run.text, m.a * run.x + m.c * run.y + m.e, m.b * run.x + m.d * run.y + m.f, paint);
        }
    }
}
