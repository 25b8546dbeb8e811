// Stand-in for the library server, which can't be had here: one request as the app sent it, with its form,
// query and multipart values already parsed.
package libraryserver;

import java.util.Map;

public final class Request {
    private final String country;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, byte[]> files;
    private final Map<String, String> fileNames;
    private final Map<String, String> headers;

    Request(String country, String path, Map<String, String> params, Map<String, byte[]> files,
            Map<String, String> fileNames, Map<String, String> headers) {
        this.country = country;
        this.path = path;
        this.params = params;
        this.files = files;
        this.fileNames = fileNames;
        this.headers = headers;
    }

    /** "ph", "in" or "mm", from the path prefix. */
    public String country() {
        return country;
    }

    /** The path after the family prefix, e.g. "/memberLogin" or "/mboard/mboardinfo.php". */
    public String path() {
        return path;
    }

    /** A form, query or multipart text value (the last one wins), null if absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A multipart file part's bytes, null if absent. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** A multipart file part's file name, null if absent. */
    public String fileName(String name) {
        return fileNames.get(name);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(java.util.Locale.ROOT));
    }
}
