// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/*.java, models/*.java); the real service is not available here. One parsed request.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {

    /** Query parameters, names lower-cased (the client's case varies). */
    final Map<String, String> q = new HashMap<>();
    final byte[] body;
    final String contentType;

    Req(String rawQuery, byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType == null ? "" : contentType;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq).toLowerCase(), decode(pair.substring(eq + 1)));
                }
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A parameter's text; missing or the text "null" gives "". */
    String p(String name) {
        String v = q.get(name.toLowerCase());
        return v == null || v.equals("null") ? "" : v;
    }

    /** A user name or password: the UI turned spaces into "%20" before encoding. */
    String cred(String name) {
        return p(name).replace("%20", " ");
    }

    /** Free text: the client sends line breaks as "\n\r". */
    String text(String name) {
        return p(name).replace("\n\r", "\n").replace("\r", "\n");
    }

    long l(String name) {
        try {
            return Long.parseLong(p(name).trim());
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
