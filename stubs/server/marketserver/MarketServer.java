// Working replacement for the app's PHP server, which cannot be had: HTTP (JDK com.sun.net.httpserver),
// request parsing (query string, urlencoded and multipart bodies), JSON output and images/<name>.
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MarketServer {
    /** One request: form fields from query and body, and the uploaded file if any. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName = "";

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final HttpServer http;

    private MarketServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on localhost:port (0 = any free port, see port()). */
    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String p = args.length > 0 ? args[0] : System.getProperty("PORT", System.getenv("PORT"));
        MarketServer s = start(p == null || p.trim().isEmpty() ? 8080 : Integer.parseInt(p.trim()));
        System.out.println("listening on http://localhost:" + s.port() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] img = store.images.get(path.substring(8));
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, img == null ? 404 : 200, type == null ? "application/octet-stream" : type, img == null ? "not found".getBytes(UTF_8) : img);
                return;
            }
            Req q = new Req();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), q);
            } else {
                form(new String(body, UTF_8), q);
            }
            Object out = api.call(path.substring(1), q);
            if (out == null) {
                send(ex, 404, "text/html; charset=UTF-8", "not found".getBytes(UTF_8));
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=UTF-8", ((String) out).getBytes(UTF_8));
            } else {
                StringBuilder sb = new StringBuilder();
                json(out, sb);
                send(ex, 200, "application/json; charset=UTF-8", sb.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/html; charset=UTF-8", "error".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void form(String s, Req q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, a part with a filename becomes the file. */
    static void multipart(byte[] b, String boundary, Req q) {
        byte[] delim = ("--" + boundary).getBytes(UTF_8);
        byte[] blank = "\r\n\r\n".getBytes(UTF_8);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int headEnd = indexOf(b, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, UTF_8);
            byte[] v = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null) {
                q.file = v;
                q.fileName = fn;
            } else if (name != null) {
                q.p.put(name, new String(v, UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Maps, lists and strings; every other value is written as a string. */
    static void json(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                json(o, sb);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : (v == null ? "" : v.toString()).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
