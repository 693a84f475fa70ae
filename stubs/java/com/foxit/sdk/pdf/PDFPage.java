// Stand-in for the Foxit PDF SDK (not available): one page, its size, the text of its content streams and its
// link annotations.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.common.fxcrt.PointF;
import com.foxit.sdk.pdf.annots.Annot;
import com.foxit.sdk.pdf.annots.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PDFPage {
    /** A piece of text shown by the content stream at a point of page space. */
    public static final class TextRun {
        public final float x, y, size;
        public final String text;
        TextRun(float x, float y, float size, String text) { this.x = x; this.y = y; this.size = size; this.text = text; }
    }

    public static final int e_ParsePageNormal = 0;

    private final PDFDoc doc;
    private final int index;
    private List<TextRun> runs;
    private boolean parsed;

    PDFPage(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    /** This stand-in reads a page's content when it is asked for, so parsing only marks the page. */
    public boolean isParsed() { return parsed; }

    public Progressive startParse(int flags, Object pause, boolean isReparse) {
        parsed = true;
        return new Progressive();
    }

    public float getWidth() { return getBox()[2] - getBox()[0]; }

    public float getHeight() { return getBox()[3] - getBox()[1]; }

    /** The media box: x0, y0, x1, y1. */
    public float[] getBox() { return doc.mediaBoxes.get(index); }

    /** Maps page space to a device rectangle (rotation 0 only), y growing downwards. */
    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) {
        float[] b = getBox();
        float sx = width / (b[2] - b[0]), sy = height / (b[3] - b[1]);
        return new Matrix2D(sx, 0, 0, -sy, left - b[0] * sx, top + b[3] * sy);
    }

    /** The text-showing operators of the page's content streams (Tj, TJ, ', ") with their positions. */
    public List<TextRun> getTextRuns() throws PDFException {
        if (runs != null) return runs;
        runs = new ArrayList<>();
        PdfReader r = doc.reader;
        Object contents = r.resolve(doc.pages.get(index).get("Contents"));
        StringBuilder all = new StringBuilder();
        for (Object part : contents instanceof List ? (List<?>) contents : java.util.Collections.singletonList(contents)) {
            Object st = r.resolve(part);
            if (st instanceof PdfReader.Stream) all.append(r.decode((PdfReader.Stream) st)).append('\n');
        }
        PdfReader lexer = new PdfReader(all.toString());
        List<Object> ops = new ArrayList<>();
        float lineX = 0, lineY = 0, x = 0, size = 12, scale = 1, leading = 0;
        for (Object o = lexer.next(); o != PdfReader.EOF; o = lexer.next()) {
            if (!(o instanceof PdfReader.Op)) { ops.add(o); continue; }
            String op = ((PdfReader.Op) o).name;
            switch (op) {
                case "BT": lineX = lineY = x = 0; scale = 1; break;
                case "Tf": size = number(ops, 1); break;
                case "TL": leading = number(ops, 0); break;
                case "TD": leading = -number(ops, 1); // and moves like Td
                case "Td": lineX += number(ops, 0); lineY += number(ops, 1); x = lineX; break;
                case "Tm": lineX = x = number(ops, 4); lineY = number(ops, 5); scale = Math.abs(number(ops, 3)); break;
                case "T*": lineY -= leading; x = lineX; break;
                case "'": case "\"": case "Tj": case "TJ": {
                    if (!op.equals("Tj") && !op.equals("TJ")) { lineY -= leading; x = lineX; }
                    StringBuilder text = new StringBuilder();
                    for (Object arg : ops) {
                        for (Object piece : arg instanceof List ? (List<?>) arg : java.util.Collections.singletonList(arg)) {
                            if (piece instanceof PdfReader.Str) text.append(((PdfReader.Str) piece).text());
                            else if (piece instanceof Number && ((Number) piece).floatValue() < -200) text.append(' ');
                        }
                    }
                    runs.add(new TextRun(x, lineY, size * scale, text.toString()));
                    x += text.length() * size * scale * 0.5f;
                    break;
                }
                default: break;
            }
            ops.clear();
        }
        return runs;
    }

    private static float number(List<Object> ops, int i) {
        return i < ops.size() && ops.get(i) instanceof Number ? ((Number) ops.get(i)).floatValue() : 0;
    }

    /** The page's text, one line per text line (runs on the same baseline are joined). */
    String getText() throws PDFException {
        StringBuilder b = new StringBuilder();
        Float lastY = null;
        for (TextRun run : getTextRuns()) {
            if (lastY != null && lastY != run.y) b.append('\n');
            b.append(run.text);
            lastY = run.y;
        }
        return b.toString();
    }

    /** The link annotation under a device point of a page view drawn with the given matrix, or null. */
    public Annot getAnnotAtDevicePoint(PointF point, float tolerance, Matrix2D m) throws PDFException {
        PdfReader r = doc.reader;
        Object annots = r.resolve(doc.pages.get(index).get("Annots"));
        if (!(annots instanceof List)) return null;
        // inverse of the (scale, translate) display matrix
        float px = (point.x - m.e) / m.a, py = (point.y - m.f) / m.d;
        float tx = Math.abs(tolerance / m.a), ty = Math.abs(tolerance / m.d);
        for (Object a : (List<?>) annots) {
            Map<String, Object> d = r.dict(a);
            Object rect = d == null ? null : r.resolve(d.get("Rect"));
            if (!"Link".equals(d == null ? null : d.get("Subtype")) || !(rect instanceof List) || ((List<?>) rect).size() != 4) continue;
            float[] v = new float[4];
            for (int i = 0; i < 4; i++) {
                Object n = r.resolve(((List<?>) rect).get(i));
                v[i] = n instanceof Number ? ((Number) n).floatValue() : 0;
            }
            if (px >= Math.min(v[0], v[2]) - tx && px <= Math.max(v[0], v[2]) + tx
                    && py >= Math.min(v[1], v[3]) - ty && py <= Math.max(v[1], v[3]) + ty) {
                return new Link(doc, d);
            }
        }
        return null;
    }
}
