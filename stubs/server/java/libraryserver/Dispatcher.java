// Stand-in for the library server, which can't be had here: takes every HTTP request on the one port, parses
// its query, form or multipart body into a Request, hands it to the Routes handler of its address family
// (/sillib_{ph,in,mm} for the API, /{ph,in,mm} for the PHP pages) and serves the Media files under
// /rest/file/view/<id> (the stream XML), /Repository/OUTPUT<path> (the bytes, with Range support; the live
// broadcasts under /live/ chunked, with no length) and /downlink/<board>.zip (a club board's files in one zip).
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Dispatcher implements HttpHandler {
    private static final Pattern FAMILY = Pattern.compile("^/(sillib_)?(ph|in|mm)(/.*)$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d*)-(\\d*)$");
    private static final String VIEW = "/rest/file/view/";
    private static final String OUTPUT = "/Repository/OUTPUT";
    private static final String DOWNLINK = "/downlink/";

    private final Routes routes;
    private final Media media;

    Dispatcher(Routes routes, Media media) {
        this.routes = routes;
        this.media = media;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith(VIEW)) {
                view(exchange, path.substring(VIEW.length()));
            } else if (path.startsWith(OUTPUT + "/")) {
                output(exchange, decode(path.substring(OUTPUT.length()), StandardCharsets.UTF_8));
            } else if (path.startsWith(DOWNLINK) && path.endsWith(".zip")) {
                downlink(exchange, decode(path.substring(DOWNLINK.length(), path.length() - 4), StandardCharsets.UTF_8));
            } else {
                page(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void page(HttpExchange exchange, String rawPath) throws IOException {
        Matcher family = FAMILY.matcher(rawPath);
        if (!family.matches()) {
            notFound(exchange);
            return;
        }
        boolean api = family.group(1) != null;
        String path = decode(family.group(3), StandardCharsets.UTF_8);
        Handler handler = api ? routes.apiHandler(path) : routes.phpHandler(path);
        if (handler == null) {
            notFound(exchange);
            return;
        }
        Request request = request(exchange, family.group(2), path, api);
        String body;
        try {
            body = handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(path, body), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The stream description RecParser reads: the last url inside streamList, after convertState 1. */
    private void view(HttpExchange exchange, String id) throws IOException {
        String path = media.pathOf(decode(id, StandardCharsets.UTF_8));
        if (path == null) {
            notFound(exchange);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><file><id>" + escape(id) + "</id><streamList><stream>"
                + "<convertState>1</convertState><url>mp3:" + escape(path) + "</url></stream></streamList></file>";
        send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void output(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = media.get(path);
        if (bytes == null) {
            notFound(exchange);
            return;
        }
        if (path.startsWith("/live/")) {
            // A live broadcast has no length and no ranges: it goes out chunked, as a radio stream does.
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = path.toLowerCase(Locale.ROOT).endsWith(".wav") ? "audio/wav" : "audio/mpeg";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, type, bytes);
            return;
        }
        Matcher matcher = RANGE.matcher(range.trim());
        long from;
        long to;
        if (!matcher.matches() || matcher.group(1).isEmpty() && matcher.group(2).isEmpty()) {
            from = -1;
            to = -1;
        } else if (matcher.group(1).isEmpty()) {
            from = Math.max(0, bytes.length - Long.parseLong(matcher.group(2)));
            to = bytes.length - 1;
        } else {
            from = Long.parseLong(matcher.group(1));
            to = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(matcher.group(2)));
        }
        if (from < 0 || from >= bytes.length || to < from) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, "text/plain; charset=UTF-8", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        send(exchange, 206, type, part);
    }

    /** The files of the club board's folder /club/<board>/, zipped; 404 when it has none. */
    private void downlink(HttpExchange exchange, String board) throws IOException {
        Map<String, byte[]> files = media.folder("/club/" + board + "/");
        if (files.isEmpty()) {
            notFound(exchange);
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(board + "/" + file.getKey()));
                out.write(file.getValue());
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }

    private static Request request(HttpExchange exchange, String country, String path, boolean api) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(header.getValue().size() - 1));
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, StandardCharsets.UTF_8, params);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = headers.getOrDefault("content-type", "");
        String lowerType = contentType.toLowerCase(Locale.ROOT);
        if (lowerType.startsWith("multipart/form-data")) {
            multipart(body, parameter(contentType, "boundary"), params, files, fileNames);
        } else if (body.length > 0) {
            // The app's forms name their charset (UTF-8); an API form that names none is read as httpclient's
            // default, ISO-8859-1.
            String charset = parameter(contentType, "charset");
            Charset fallback = api ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
            form(new String(body, StandardCharsets.ISO_8859_1), charset == null ? fallback : Charset.forName(charset), params);
        }
        return new Request(country, path, params, files, fileNames, headers);
    }

    /** Name=value pairs joined by '&', URL-encoded in charset; a bare name has the value "". */
    private static void form(String text, Charset charset, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals), charset);
            params.put(name, equals < 0 ? "" : decode(pair.substring(equals + 1), charset));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files,
                                  Map<String, String> fileNames) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // A part runs from after the delimiter's CRLF to the CRLF before the next delimiter.
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String disposition = null;
                String partType = "";
                for (String line : partHeaders.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        disposition = line;
                    } else if (lower.startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                String name = disposition == null ? null : parameter(disposition, "name");
                if (name != null) {
                    String fileName = parameter(disposition, "filename");
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                    } else {
                        String charset = parameter(partType, "charset");
                        params.put(name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
                    }
                }
            }
            at = next;
        }
    }

    /** A name=value or name="value" parameter of a header value, null if absent. */
    private static String parameter(String header, String name) {
        Matcher matcher = Pattern.compile("(?i)(?:^|[;\\s])" + Pattern.quote(name) + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String text, Charset charset) {
        try {
            return URLDecoder.decode(text, charset);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(String path, String body) {
        String start = body.trim();
        if (path.endsWith(".html") || path.endsWith(".htm") || start.regionMatches(true, 0, "<!DOCTYPE html", 0, 14)
                || start.regionMatches(true, 0, "<html", 0, 5)) {
            return "text/html; charset=UTF-8";
        }
        if (start.startsWith("{")) {
            return "application/json; charset=UTF-8";
        }
        return "text/plain; charset=UTF-8";
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
