// Stand-in for the library server's PHP pages, which can't be had here: the voice board (mboard), the voice
// posts (vboard), the song search of the norebang menu, the live counts and a small web page. Each reply is
// computed from the request and the data under serverdata/boards/; posts, comments, uploads and counts are kept
// in memory, one set per country, for as long as the server runs.
package libraryserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BoardPages {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] COUNTRIES = {"ph", "in", "mm"};
    /** What the list pages answer when nothing is found. */
    private static final String NONE = "[[]]";

    private BoardPages() {
    }

    static void register(Routes routes, Media media) {
        BoardMboard mboard = new BoardMboard(media);
        routes.php("/mboard/mboardinfo.php", mboard::info);
        routes.php("/mboard/mboardinfocontents.php", mboard::contents);
        routes.php("/mboard/mboard_coments.php", mboard::coments);
        routes.php("/mboard/mboard_down_file_move.php", mboard::fileUrl);
        routes.php("/mboard/mboard_ok.php", mboard::write);
        routes.php("/mboard/mboard_edit.php", mboard::edit);
        routes.php("/mboard/mbdelete.php", mboard::delete);

        BoardVboard vboard = new BoardVboard(media);
        routes.php("/vboard/vboardinfo.php", vboard::info);
        routes.php("/vboard/vboard_ok.php", vboard::write);
        routes.php("/vboard/vboard_edit.php", vboard::edit);
        routes.php("/vboard/vbdelete.php", vboard::delete);

        routes.php("/sing/search.php", new BoardSongs(media)::search);

        Map<String, Integer> liveCounts = new HashMap<>();
        routes.php("/admin/livecount.php", request -> liveCount(liveCounts, request));

        String webPage = new String(read("web/index.html"), StandardCharsets.UTF_8);
        routes.php("/web/index.html", request -> webPage(webPage, request));
    }

    /** Counts one start of a live channel (menuname = menu code "." channel number); answers the new count. */
    private static String liveCount(Map<String, Integer> counts, Request request) {
        String menuName = request.param("menuname");
        if (menuName == null || menuName.isEmpty()) {
            return "0";
        }
        synchronized (counts) {
            return String.valueOf(counts.merge(request.country() + ":" + menuName, 1, Integer::sum));
        }
    }

    /** The web page, greeting the member whose id the app appends as fromid, with a zip link on this host. */
    private static String webPage(String page, Request request) {
        String member = request.param("fromid");
        String greeting = member == null || member.isEmpty() ? "Welcome, guest." : "Welcome, member " + escape(member) + ".";
        return page.replace("{greeting}", greeting).replace("{country}", request.country())
                .replace("{downlink}", "http://" + request.header("Host") + "/downlink/");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A file of serverdata/boards/. */
    static byte[] read(String name) {
        try (InputStream in = BoardPages.class.getClassLoader().getResourceAsStream("serverdata/boards/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing serverdata/boards/" + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject readJson(String name) {
        return JsonParser.parseString(new String(read(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The post date as the app shows it. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A file or folder name that is safe in a URL path: letters, digits, '.', '-' and '_' stay, the rest become '_'. */
    static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The absolute URL of a Media path, on the host the request came to. */
    static String outputUrl(Request request, String path) {
        return "http://" + request.header("Host") + "/Repository/OUTPUT" + path;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** Objects joined by commas without brackets, as the app's list parsers expect; "[[]]" for none. */
    static String joined(List<JsonObject> objects) {
        if (objects.isEmpty()) {
            return NONE;
        }
        List<String> texts = new ArrayList<>();
        for (JsonObject object : objects) {
            texts.add(GSON.toJson(object));
        }
        return String.join(",", texts);
    }

    static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static List<JsonObject> objects(JsonObject object, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = object.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }
}
