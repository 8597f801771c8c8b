// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/*.java, models/*.java); the real service is not available here. XML helpers.
package stubserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

final class Xml {

    static final String NS = " xmlns=\"urn:qms\"";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Xml() {
    }

    static String date(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(FMT);
    }

    static long millis(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        return LocalDateTime.parse(date.length() > 19 ? date.substring(0, 19) : date, FMT).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** Escapes text; a line break becomes "&amp;#xd;" so it survives the client's readLine join. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\n': b.append("&amp;#xd;"); break;
                case '\r': break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Appends the given fields of a row in order, leaving out empty ones. */
    static void fields(StringBuilder b, Map<String, String> row, List<String> cols) {
        for (String c : cols) {
            String v = row.get(c);
            if (v != null && !v.isEmpty()) {
                b.append('<').append(c).append('>').append(esc(v)).append("</").append(c).append('>');
            }
        }
    }

    static String list(String root, String item, List<? extends Map<String, String>> rows, List<String> cols) {
        if (rows.isEmpty()) {
            return "<" + root + NS + "/>";
        }
        StringBuilder b = new StringBuilder("<" + root + NS + ">");
        for (Map<String, String> r : rows) {
            b.append('<').append(item).append('>');
            fields(b, r, cols);
            b.append("</").append(item).append('>');
        }
        return b.append("</").append(root).append('>').toString();
    }

    /** An Answer-like reply: pairs of element name and value (null values left out), raw XML after. */
    static String answer(String root, String rawInner, Object... kv) {
        StringBuilder b = new StringBuilder("<" + root + NS + ">");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                b.append('<').append(kv[i]).append('>').append(esc(String.valueOf(kv[i + 1]))).append("</").append(kv[i]).append('>');
            }
        }
        if (rawInner != null) {
            b.append(rawInner);
        }
        return b.append("</").append(root).append('>').toString();
    }

    static String rv(long value) {
        return answer("Answer", null, "ReturnValue", value);
    }
}
