// Stand-in for the library server, which can't be had here: the table of endpoints the server answers.
package libraryserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Routes {
    private final Map<String, Handler> api = new ConcurrentHashMap<>();
    private final Map<String, Handler> php = new ConcurrentHashMap<>();

    /** Answers POST /sillib_{ph,in,mm}<endpoint>. */
    public void api(String endpoint, Handler handler) {
        api.put(endpoint, handler);
    }

    /** Answers GET or POST /{ph,in,mm}<path>. */
    public void php(String path, Handler handler) {
        php.put(path, handler);
    }

    Handler apiHandler(String endpoint) {
        return api.get(endpoint);
    }

    Handler phpHandler(String path) {
        return php.get(path);
    }
}
