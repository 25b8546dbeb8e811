// Stand-in for the library server's song search page (sing/search.php, named by the norebang menu rows), which
// can't be had here: searches the songs of serverdata/boards/songs.json by title or by number. Each song's audio
// is stored through Media, so the app plays it by file id.
package libraryserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class BoardSongs {
    private final List<JsonObject> songs = new ArrayList<>();

    BoardSongs(Media media) {
        for (JsonObject seed : BoardPages.objects(BoardPages.readJson("songs.json"), "songs")) {
            List<String> lines = new ArrayList<>();
            for (JsonElement line : seed.getAsJsonArray("content")) {
                lines.add(line.getAsString());
            }
            JsonObject song = new JsonObject();
            song.addProperty("num", seed.get("num").getAsInt());
            song.addProperty("subject", BoardPages.string(seed, "subject"));
            song.addProperty("singer", BoardPages.string(seed, "singer"));
            song.addProperty("writer", BoardPages.string(seed, "writer"));
            song.addProperty("songwriter", BoardPages.string(seed, "songwriter"));
            song.addProperty("content", String.join("\n", lines));
            song.addProperty("fileid", media.add("/sing/" + song.get("num").getAsInt() + ".mp3",
                    BoardPages.read(BoardPages.string(seed, "audio"))));
            songs.add(song);
        }
    }

    /** POST mtype=sing with subject= (part of the title) or num= (the number's first digits) -> "{song},{song}" or "[[]]". */
    String search(Request request) {
        String subject = request.param("subject");
        String num = request.param("num");
        List<JsonObject> found = new ArrayList<>();
        if ("sing".equals(request.param("mtype"))) {
            for (JsonObject song : songs) {
                if (subject != null && !subject.trim().isEmpty() && BoardPages.contains(BoardPages.string(song, "subject"), subject.trim())
                        || num != null && !num.trim().isEmpty() && BoardPages.string(song, "num").startsWith(num.trim())) {
                    found.add(song);
                }
            }
        }
        return BoardPages.joined(found);
    }
}
