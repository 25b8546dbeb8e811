// Stand-in for the library server's voice post pages (vboard/*.php), which can't be had here: recorded posts of
// each board, one set per country, seeded from serverdata/boards/vboard.json and kept in memory while the server
// runs. Each post's audio is stored through Media, so the app finds it by file id (/rest/file/view/<fileid>)
// and plays it from its output path.
package libraryserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BoardVboard {
    private final Media media;
    /** country -> bookid -> posts, newest first. */
    private final Map<String, Map<String, List<Post>>> boards = new HashMap<>();
    private int nextId;
    private int nextUpload;

    private static final class Post {
        String id;
        String bookid;
        String subject;
        String writer;
        String createdate;
        String fileid;
        int rtime;
    }

    BoardVboard(Media media) {
        this.media = media;
        JsonObject data = BoardPages.readJson("vboard.json");
        for (String country : BoardPages.COUNTRIES) {
            Map<String, List<Post>> countryBoards = new LinkedHashMap<>();
            for (JsonObject board : BoardPages.objects(data, "boards")) {
                String bookid = BoardPages.string(board, "bookid");
                List<Post> posts = new ArrayList<>();
                for (JsonObject seed : BoardPages.objects(board, "posts")) {
                    Post post = new Post();
                    post.id = BoardPages.string(seed, "id");
                    post.bookid = bookid;
                    post.subject = BoardPages.string(seed, "subject");
                    post.writer = BoardPages.string(seed, "writer");
                    post.createdate = BoardPages.string(seed, "createdate");
                    store(country, post, BoardPages.read(BoardPages.string(seed, "audio")));
                    nextId = Math.max(nextId, BoardPages.number(post.id, 0) + 1);
                    posts.add(post);
                }
                posts.sort((a, b) -> BoardPages.number(b.id, 0) - BoardPages.number(a.id, 0));
                countryBoards.put(bookid, posts);
            }
            boards.put(country, countryBoards);
        }
    }

    /** GET vboardinfo.php: bookid, page (a row offset), rows, keyword -> "{post},{post}" or "[[]]". */
    synchronized String info(Request request) {
        List<Post> found = new ArrayList<>();
        String keyword = request.param("keyword");
        for (Post post : posts(request)) {
            if (keyword == null || keyword.trim().isEmpty() || BoardPages.contains(post.subject, keyword.trim())
                    || BoardPages.contains(post.writer, keyword.trim())) {
                found.add(post);
            }
        }
        int rows = Math.max(1, BoardPages.number(request.param("rows"), 20));
        int start = Math.max(0, BoardPages.number(request.param("page"), 0));
        List<JsonObject> page = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + rows; i++) {
            page.add(json(found.get(i), found.size() - i));
        }
        return BoardPages.joined(page);
    }

    /** Multipart POST vboard_ok.php: bookid, subject, writer and the recording as vfile -> a new post. */
    synchronized String write(Request request) {
        String bookid = request.param("bookid");
        String writer = request.param("writer");
        byte[] file = request.file("vfile");
        if (bookid == null || bookid.isEmpty() || writer == null || writer.isEmpty() || file == null || file.length == 0) {
            return "0";
        }
        Post post = new Post();
        post.id = String.valueOf(nextId++);
        post.bookid = bookid;
        post.subject = String.valueOf(request.param("subject"));
        post.writer = writer;
        post.createdate = BoardPages.now();
        store(request.country(), post, file);
        boards.get(request.country()).computeIfAbsent(bookid, key -> new ArrayList<>()).add(0, post);
        return "1";
    }

    /** Multipart POST vboard_edit.php: bookid, id, subject, writer; a vfile, when sent, replaces the recording. */
    synchronized String edit(Request request) {
        Post post = find(request);
        if (post == null) {
            return "0";
        }
        post.subject = String.valueOf(request.param("subject"));
        byte[] file = request.file("vfile");
        if (file != null && file.length > 0) {
            store(request.country(), post, file);
        }
        return "1";
    }

    /** GET vbdelete.php: bookid, id -> "1" when the post is gone. */
    synchronized String delete(Request request) {
        Post post = find(request);
        if (post == null) {
            return "0";
        }
        posts(request).remove(post);
        return "1";
    }

    /** Stores the recording under a fresh output path named by its own kind, and takes its file id and length. */
    private void store(String country, Post post, byte[] file) {
        String path = "/board/" + country + "/vboard/" + BoardPages.safeName(post.bookid) + "/" + post.id + "/"
                + nextUpload++ + BoardAudio.extension(file);
        post.fileid = media.add(path, file);
        post.rtime = BoardAudio.seconds(file);
    }

    private List<Post> posts(Request request) {
        List<Post> posts = boards.get(request.country()).get(String.valueOf(request.param("bookid")));
        return posts == null ? new ArrayList<>() : posts;
    }

    private Post find(Request request) {
        for (Post post : posts(request)) {
            if (post.id.equals(request.param("id"))) {
                return post;
            }
        }
        return null;
    }

    private static JsonObject json(Post post, int num) {
        JsonObject object = new JsonObject();
        object.addProperty("num", String.valueOf(num));
        object.addProperty("id", post.id);
        object.addProperty("bookid", post.bookid);
        object.addProperty("subject", post.subject);
        object.addProperty("writer", post.writer);
        object.addProperty("createdate", post.createdate);
        object.addProperty("fileid", post.fileid);
        object.addProperty("rtime", String.valueOf(post.rtime));
        return object;
    }
}
