// Stand-in server for the hosts that the app calls: the comic API, the cover and page image hosts
// and the book search. The app reaches it as an HTTP proxy (http.proxyHost, http.proxyPort), and it
// answers by the Host header and the path, from stubs/catalog.json, read for each request. Each
// known cover and page is the placeholder image stubs/page.png.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    static final String API = "getcomicinfo-globalapi.yyhao.com";
    static final int PAGE_SIZE = 10;
    static final Pattern COVER = Pattern.compile("/mh/(\\w+)\\.jpg-480x640\\.jpg\\.webp");
    static final Pattern PAGE = Pattern.compile("/comic/(\\w+)/(\\d+)/(\\d+)\\.jpg");

    private static HttpServer server;

    /** Starts the server on http.proxyPort, once for this JVM. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    /** Runs the main looper, as the phone would, until the condition holds or ten seconds pass. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] reply;
        try {
            JSONArray comics = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")),
                    StandardCharsets.UTF_8)).getJSONArray("comics");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Matcher cover = COVER.matcher(path);
            Matcher page = PAGE.matcher(path);
            if (host.equals(API) && path.equals("/app_api/v5/getsortlist/")) {
                reply = utf8(sortList(comics, query.getOrDefault("search_key", ""), Integer.parseInt(query.getOrDefault("page", "1"))));
            } else if (host.equals(API) && path.equals("/app_api/v5/getcomicinfo_body/")) {
                JSONObject comic = find(comics, query.get("comic_id"));
                reply = comic == null ? null : utf8(chapters(comic));
            } else if (host.equals("client.api.pufei.net") && path.equals("/api/book/search")
                    && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = utf8(escape(bookSearch(comics, form(body).getOrDefault("keyword", ""))));
            } else {
                type = "image/png";
                boolean known = host.equals("image.samanlehua.com") && cover.matches() && find(comics, cover.group(1)) != null
                        || host.equals("mhpic.jumanhua.com") && page.matches() && hasPage(find(comics, page.group(1)),
                        Integer.parseInt(page.group(2)), Integer.parseInt(page.group(3)));
                reply = known ? Files.readAllBytes(Paths.get("stubs/page.png")) : null;
            }
        } catch (JSONException | NumberFormatException e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /** The comics whose names contain the key, most clicked first, one page of them. */
    static String sortList(JSONArray comics, String key, int page) throws JSONException {
        List<JSONObject> found = matching(comics, key);
        found.sort((a, b) -> b.optInt("click") - a.optInt("click"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JSONObject comic = found.get(i);
            JSONArray chapters = comic.getJSONArray("chapters");
            data.put(new JSONObject()
                    .put("Uploader_Uname", comic.getString("uploader"))
                    .put("comic_id", comic.getString("id"))
                    .put("comic_name", comic.getString("name"))
                    .put("last_chapter_name", chapters.getJSONArray(chapters.length() - 1).getString(0))
                    .put("comic_type", comic.getString("type")));
        }
        return new JSONObject().put("data", data).toString();
    }

    static String chapters(JSONObject comic) throws JSONException {
        JSONArray chapters = comic.getJSONArray("chapters");
        JSONArray result = new JSONArray();
        for (int i = 0; i < chapters.length(); i++) {
            result.put(new JSONObject()
                    .put("chapter_name", chapters.getJSONArray(i).getString(0))
                    .put("end_num", chapters.getJSONArray(i).getInt(1))
                    .put("chapter_image", new JSONObject().put("low", "/comic/" + comic.getString("id") + "/" + (i + 1) + "/$$.jpg")));
        }
        return new JSONObject().put("comic_chapter", result).toString();
    }

    static String bookSearch(JSONArray comics, String keyword) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject comic : matching(comics, keyword)) {
            list.put(new JSONObject().put("id", comic.getString("id")).put("name", comic.getString("name"))
                    .put("author", comic.getString("uploader")));
        }
        return new JSONObject().put("data", new JSONObject().put("list", list)).toString();
    }

    static boolean hasPage(JSONObject comic, int chapter, int page) throws JSONException {
        JSONArray chapters = comic == null ? new JSONArray() : comic.getJSONArray("chapters");
        return chapter >= 1 && chapter <= chapters.length() && page >= 1 && page <= chapters.getJSONArray(chapter - 1).getInt(1);
    }

    static List<JSONObject> matching(JSONArray comics, String key) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < comics.length(); i++) {
            if (comics.getJSONObject(i).getString("name").contains(key)) {
                found.add(comics.getJSONObject(i));
            }
        }
        return found;
    }

    static JSONObject find(JSONArray comics, String id) throws JSONException {
        for (int i = 0; i < comics.length(); i++) {
            if (comics.getJSONObject(i).getString("id").equals(id)) {
                return comics.getJSONObject(i);
            }
        }
        return null;
    }

    /** Parses key=value pairs joined by '&', each value percent-decoded as UTF-8. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(parts[0], parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Writes each non-ASCII character as a \\uXXXX escape. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
