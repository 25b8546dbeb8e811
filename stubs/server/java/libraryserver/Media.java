// Stand-in for the library server, which can't be had here: the audio files behind /rest/file/view/<id> and
// /Repository/OUTPUT<path>, kept in memory.
package libraryserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Media {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> paths = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    /** Stores a file at path (starting with "/") and returns its new file id. */
    public String add(String path, byte[] bytes) {
        files.put(path, bytes);
        String id = String.valueOf(nextId.incrementAndGet());
        paths.put(id, path);
        return id;
    }

    public byte[] get(String path) {
        return files.get(path);
    }

    String pathOf(String id) {
        return paths.get(id);
    }
}
