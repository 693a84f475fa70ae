// Stand-in for the Foxit PDF SDK (not available): reads the objects of a simple PDF file (indirect objects,
// object streams, Flate streams), enough for the page tree, content-stream text and the outline.
package com.foxit.sdk.pdf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

final class PdfReader {
    static final Object EOF = new Object();

    static final class Ref { final int num; Ref(int num) { this.num = num; } }
    static final class Op { final String name; Op(String name) { this.name = name; } }
    static final class Stream { final Map<String, Object> dict; final String raw; Stream(Map<String, Object> d, String r) { dict = d; raw = r; } }

    /** A PDF string; raw holds its bytes as ISO-8859-1 characters. */
    static final class Str {
        final String raw;
        Str(String raw) { this.raw = raw; }
        String text() {
            // Strings without the UTF-16BE mark come back as ISO-8859-1 characters and are not
            // mapped through PDFDocEncoding as the PDF standard defines, so some byte values read
            // differently.
            if (raw.startsWith("\u00fe\u00ff")) return new String(raw.substring(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE);
            return raw;
        }
    }

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    private static final Pattern REF = Pattern.compile("\\s+(\\d+)\\s+R(?![^\\s()<>\\[\\]{}/%])");

    final Map<Integer, Object> objects = new HashMap<>();
    private final String s;
    private int p;

    /** Lexer over one string (a content stream or an object stream). */
    PdfReader(String s) { this.s = s; }

    /** Reads every indirect object of a file, then the objects packed in object streams. */
    static PdfReader file(byte[] bytes) {
        PdfReader r = new PdfReader(new String(bytes, StandardCharsets.ISO_8859_1));
        // Objects are found by scanning the text for "n g obj", with the xref table and generation
        // numbers ignored; a later object with the same number replaces an earlier one.
        Matcher m = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b").matcher(r.s);
        int from = 0;
        while (from < r.s.length() && m.find(from)) {
            r.p = m.end();
            try { r.objects.put(Integer.parseInt(m.group(1)), r.next()); } catch (RuntimeException ignored) { }
            from = Math.max(r.p, m.end());
        }
        for (Object o : new ArrayList<>(r.objects.values())) {
            if (o instanceof Stream && "ObjStm".equals(((Stream) o).dict.get("Type"))) {
                Stream st = (Stream) o;
                PdfReader inner = new PdfReader(r.decode(st));
                int n = r.num(st.dict.get("N")), first = r.num(st.dict.get("First"));
                int[] nums = new int[n], offsets = new int[n];
                for (int i = 0; i < n; i++) { nums[i] = inner.num(inner.next()); offsets[i] = inner.num(inner.next()); }
                for (int i = 0; i < n; i++) {
                    inner.p = first + offsets[i];
                    if (!r.objects.containsKey(nums[i])) r.objects.put(nums[i], inner.next());
                }
            }
        }
        return r;
    }

    Object resolve(Object o) {
        for (int i = 0; o instanceof Ref && i < 32; i++) o = objects.get(((Ref) o).num);
        return o;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> dict(Object o) {
        o = resolve(o);
        if (o instanceof Stream) return ((Stream) o).dict;
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    int num(Object o) {
        o = resolve(o);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    /** The stream's data, inflated when its filter is FlateDecode. */
    String decode(Stream st) {
        Object filter = resolve(st.dict.get("Filter"));
        boolean flate = "FlateDecode".equals(filter) || (filter instanceof List && ((List<?>) filter).contains("FlateDecode"));
        // Only FlateDecode is applied, and DecodeParms predictors are not. Any other filter gives
        // the raw bytes, and in a filter chain the other filters are skipped. A full PDF reader
        // decodes all standard filters.
        if (!flate) return st.raw;
        Inflater inflater = new Inflater();
        inflater.setInput(st.raw.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException ignored) {
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private void skipSpace() {
        while (p < s.length()) {
            char c = s.charAt(p);
            if (c == '%') { while (p < s.length() && s.charAt(p) != '\n' && s.charAt(p) != '\r') p++; }
            else if (c <= ' ') p++;
            else return;
        }
    }

    private static boolean delimiter(char c) {
        return c <= ' ' || "()<>[]{}/%".indexOf(c) >= 0;
    }

    /** The next object or operator, or EOF. Names are Strings without the slash, numbers Doubles. */
    Object next() {
        skipSpace();
        if (p >= s.length()) return EOF;
        char c = s.charAt(p);
        if (s.startsWith("<<", p)) {
            p += 2;
            Map<String, Object> d = new HashMap<>();
            while (true) {
                Object key = next();
                if (key == EOF || (key instanceof Op && ((Op) key).name.equals(">>"))) break;
                Object value = next();
                if (key instanceof String) d.put((String) key, value);
            }
            int save = p;
            skipSpace();
            if (!s.startsWith("stream", p)) { p = save; return d; }
            p += 6;
            if (p < s.length() && s.charAt(p) == '\r') p++;
            if (p < s.length() && s.charAt(p) == '\n') p++;
            Object length = resolve(d.get("Length"));
            int end = length instanceof Number ? Math.min(s.length(), p + ((Number) length).intValue()) : s.indexOf("endstream", p);
            if (end < 0) end = s.length();
            String raw = s.substring(p, end);
            int after = s.indexOf("endstream", end);
            p = after < 0 ? s.length() : after + 9;
            return new Stream(d, raw);
        }
        if (s.startsWith(">>", p)) { p += 2; return new Op(">>"); }
        if (c == '[') {
            p++;
            List<Object> list = new ArrayList<>();
            while (true) {
                Object o = next();
                if (o == EOF || (o instanceof Op && ((Op) o).name.equals("]"))) break;
                list.add(o);
            }
            return list;
        }
        if (c == ']') { p++; return new Op("]"); }
        if (c == '(') return literal();
        if (c == '<') {
            int end = s.indexOf('>', p);
            if (end < 0) end = s.length();
            String hex = s.substring(p + 1, end).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) hex += "0";
            StringBuilder b = new StringBuilder();
            for (int i = 0; i + 1 < hex.length(); i += 2) b.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            p = end + 1;
            return new Str(b.toString());
        }
        if (c == '/') {
            int start = ++p;
            while (p < s.length() && !delimiter(s.charAt(p))) p++;
            return s.substring(start, p);
        }
        int start = p;
        while (p < s.length() && !delimiter(s.charAt(p))) p++;
        if (p == start) { p++; return new Op(String.valueOf(c)); }
        String word = s.substring(start, p);
        if (NUMBER.matcher(word).matches()) {
            Matcher ref = REF.matcher(s).region(p, Math.min(s.length(), p + 24));
            if (word.matches("\\d+") && ref.lookingAt()) { p = ref.end(); return new Ref(Integer.parseInt(word)); }
            return Double.parseDouble(word);
        }
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return new Op(word);
    }

    private Str literal() {
        StringBuilder b = new StringBuilder();
        int depth = 0;
        p++;
        while (p < s.length()) {
            char c = s.charAt(p++);
            if (c == '(') depth++;
            else if (c == ')') { if (depth-- == 0) break; }
            else if (c == '\\' && p < s.length()) {
                char e = s.charAt(p++);
                int k = "nrtbf".indexOf(e);
                if (k >= 0) { b.append("\n\r\t\b\f".charAt(k)); continue; }
                if (e >= '0' && e <= '7') {
                    int v = e - '0';
                    for (int i = 0; i < 2 && p < s.length() && s.charAt(p) >= '0' && s.charAt(p) <= '7'; i++) v = v * 8 + s.charAt(p++) - '0';
                    b.append((char) (v & 0xff));
                    continue;
                }
                if (e == '\r') { if (p < s.length() && s.charAt(p) == '\n') p++; continue; }
                if (e == '\n') continue;
                b.append(e);
                continue;
            }
            b.append(c);
        }
        return new Str(b.toString());
    }
}
