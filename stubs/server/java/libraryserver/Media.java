// Stand-in for the library server, which can't be had here: the audio files behind /rest/file/view/<id>,
// /Repository/OUTPUT<path> and /downlink/<board>.zip, kept in memory.
package libraryserver;

import java.util.Map;
import java.util.TreeMap;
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

    /** The files directly in folder (a path ending in "/"), by name in name order. */
    Map<String, byte[]> folder(String folder) {
        Map<String, byte[]> found = new TreeMap<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String name = file.getKey().startsWith(folder) ? file.getKey().substring(folder.length()) : "";
            if (!name.isEmpty() && !name.contains("/")) {
                found.put(name, file.getValue());
            }
        }
        return found;
    }

    String pathOf(String id) {
        return paths.get(id);
    }
}
