// Stand-in for the library server's post boards (the voice board's mboard/*.php and the voice posts'
// vboard/*.php), which can't be had here: what both kinds share. Each kind keeps one set of boards per country,
// seeded from its file under serverdata/boards/ and kept in memory while the server runs.
package libraryserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class BoardPosts<P extends BoardPosts.Post> {
    final Media media;
    /** country -> bookid -> posts, newest first. */
    private final Map<String, Map<String, List<P>>> boards = new HashMap<>();
    private int nextId;
    int nextUpload;

    static class Post {
        String id;
        String bookid;
        String subject;
        String writer;
        String createdate;
        int rtime;
    }

    BoardPosts(Media media) {
        this.media = media;
    }

    /** A post of this kind with nothing set yet. */
    abstract P newPost();

    /** Sets what a seeded post of this kind has beyond the shared fields. */
    abstract void seeded(String country, P post, JsonObject seed);

    /** Reads every board of the seed file into each country's set. */
    final void seed(String file) {
        JsonObject data = BoardPages.readJson(file);
        for (String country : BoardPages.COUNTRIES) {
            Map<String, List<P>> countryBoards = new LinkedHashMap<>();
            for (JsonObject board : BoardPages.objects(data, "boards")) {
                String bookid = BoardPages.string(board, "bookid");
                List<P> posts = new ArrayList<>();
                for (JsonObject seed : BoardPages.objects(board, "posts")) {
                    P post = newPost();
                    post.id = BoardPages.string(seed, "id");
                    post.bookid = bookid;
                    post.subject = BoardPages.string(seed, "subject");
                    post.writer = BoardPages.string(seed, "writer");
                    post.createdate = BoardPages.string(seed, "createdate");
                    seeded(country, post, seed);
                    nextId = Math.max(nextId, BoardPages.number(post.id, 0) + 1);
                    posts.add(post);
                }
                posts.sort((a, b) -> BoardPages.number(b.id, 0) - BoardPages.number(a.id, 0));
                countryBoards.put(bookid, posts);
            }
            boards.put(country, countryBoards);
        }
    }

    /** True when the keyword stands in the post's subject or writer. */
    boolean matches(P post, String keyword) {
        return BoardPages.contains(post.subject, keyword) || BoardPages.contains(post.writer, keyword);
    }

    /** The posts of the request's board that match its keyword, all of them without one. */
    final List<P> found(Request request) {
        List<P> found = new ArrayList<>();
        String keyword = request.param("keyword");
        for (P post : posts(request)) {
            if (keyword == null || keyword.trim().isEmpty() || matches(post, keyword.trim())) {
                found.add(post);
            }
        }
        return found;
    }

    /** The found posts from index start on, rows of them, each numbered from the oldest. */
    final List<JsonObject> page(List<P> found, int start, int rows) {
        List<JsonObject> page = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + rows; i++) {
            page.add(json(found.get(i), found.size() - i));
        }
        return page;
    }

    /** A new post by the request's writer with its subject on its board, dated now; add() puts it on the board. */
    final P written(Request request) {
        P post = newPost();
        post.id = String.valueOf(nextId++);
        post.bookid = request.param("bookid");
        post.writer = request.param("writer");
        post.subject = String.valueOf(request.param("subject"));
        post.createdate = BoardPages.now();
        return post;
    }

    /** Puts the post first on its board in the country. */
    final void add(String country, P post) {
        boards.get(country).computeIfAbsent(post.bookid, key -> new ArrayList<>()).add(0, post);
    }

    final List<P> posts(Request request) {
        List<P> posts = boards.get(request.country()).get(String.valueOf(request.param("bookid")));
        return posts == null ? new ArrayList<>() : posts;
    }

    final P find(Request request) {
        for (P post : posts(request)) {
            if (post.id.equals(request.param("id"))) {
                return post;
            }
        }
        return null;
    }

    JsonObject json(P post, int num) {
        JsonObject object = new JsonObject();
        object.addProperty("num", String.valueOf(num));
        object.addProperty("id", post.id);
        object.addProperty("bookid", post.bookid);
        object.addProperty("subject", post.subject);
        object.addProperty("writer", post.writer);
        object.addProperty("createdate", post.createdate);
        object.addProperty("rtime", String.valueOf(post.rtime));
        return object;
    }
}
