// Stand-in for the game's servers (login server, game server, WAP gateway): one HTTP request that came
// through the gateway (the client names the real host in X-Online-Host).
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpCall {
    public final String method;
    /** The real host the client meant (X-Online-Host), e.g. "login.example:8080". */
    public final String host;
    /** Path without the query, e.g. "/login.do". */
    public final String path;
    /** Query and form parameters (split on '&', empty parts skipped, %XX decoded as UTF-8). */
    public final Map<String, String> params = new LinkedHashMap<>();

    HttpCall(String method, String host, String path, String query, String body) {
        this.method = method;
        this.host = host;
        this.path = path;
        parse(query);
        parse(body);
    }

    private void parse(String s) {
        if (s == null) {
            return;
        }
        for (String part : s.split("&")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = part.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a stray '%': keep as sent
            }
            params.put(part.substring(0, eq), value);
        }
    }

    public String param(String name) {
        String v = params.get(name);
        return v != null ? v : "";
    }

    /** Reply handler for one path suffix: return a String (sent as UTF-8), a byte[] (binary), or null for 404. */
    public interface Handler {
        Object handle(HttpCall call);
    }
}
