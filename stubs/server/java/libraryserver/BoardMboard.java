// Stand-in for the library server's voice board pages (mboard/*.php), which can't be had here: posts with an
// optional attachment and comments, one set of boards per country, seeded from serverdata/boards/mboard.json and
// kept in memory while the server runs. Attachments are stored through Media and reached by their output URL.
package libraryserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class BoardMboard extends BoardPosts<BoardMboard.Post> {
    /** Between comments in a post's coments field. */
    private static final String COMMENT_SEPARATOR = ":|||:";
    /** Between a comment's writer, date and text. */
    private static final String FIELD_SEPARATOR = ";&&;";
    /** Between the total and the posts in the list reply. */
    private static final String LIST_SEPARATOR = ":||||:";

    static final class Post extends BoardPosts.Post {
        String contents;
        String filename = "";
        /** The attachment's Media path, null when there is none. */
        String path;
        final List<String> coments = new ArrayList<>();
    }

    BoardMboard(Media media) {
        super(media);
        seed("mboard.json");
    }

    @Override
    Post newPost() {
        return new Post();
    }

    @Override
    void seeded(String country, Post post, JsonObject seed) {
        post.contents = BoardPages.string(seed, "contents");
        if (seed.has("audio")) {
            attach(country, post, BoardPages.string(seed, "filename"), BoardPages.read(BoardPages.string(seed, "audio")));
        }
        for (JsonObject coment : BoardPages.objects(seed, "coments")) {
            post.coments.add(BoardPages.string(coment, "writer") + FIELD_SEPARATOR
                    + BoardPages.string(coment, "date") + FIELD_SEPARATOR + BoardPages.string(coment, "text"));
        }
    }

    @Override
    boolean matches(Post post, String keyword) {
        return super.matches(post, keyword) || BoardPages.contains(post.contents, keyword);
    }

    /** GET mboardinfo.php: bookid, page (from 1), rows, keyword -> "total:||||:{post},{post}". */
    synchronized String info(Request request) {
        List<Post> found = found(request);
        int rows = Math.max(1, BoardPages.number(request.param("rows"), 20));
        int start = (Math.max(1, BoardPages.number(request.param("page"), 1)) - 1) * rows;
        return found.size() + LIST_SEPARATOR + BoardPages.joined(page(found, start, rows));
    }

    /** GET mboardinfocontents.php: bookid, id -> the post as one object; nothing when there is no such post. */
    synchronized String contents(Request request) {
        List<Post> posts = posts(request);
        Post post = find(request);
        return post == null ? "" : BoardPages.GSON.toJson(json(post, posts.size() - posts.indexOf(post)));
    }

    /** GET mboard_coments.php: writeflg 1 adds newcoments, 2 puts it in place of oricoments, 3 deletes it. */
    synchronized String coments(Request request) {
        Post post = find(request);
        String newComent = request.param("newcoments");
        if (post == null || newComent == null || newComent.split(FIELD_SEPARATOR).length < 3) {
            return "0";
        }
        String flag = String.valueOf(request.param("writeflg")).trim();
        if (flag.equals("1")) {
            post.coments.add(newComent);
            return "1";
        }
        if (!flag.equals("2") && !flag.equals("3")) {
            return "0";
        }
        int index = indexOf(post, flag.equals("2") ? request.param("oricoments") : newComent);
        if (index < 0) {
            return "0";
        }
        if (flag.equals("2")) {
            post.coments.set(index, newComent);
        } else {
            post.coments.remove(index);
        }
        return "1";
    }

    /** GET mboard_down_file_move.php: bookid, id, writer -> the attachment's absolute URL, or "0". */
    synchronized String fileUrl(Request request) {
        Post post = find(request);
        return post == null || post.path == null ? "0" : BoardPages.outputUrl(request, post.path);
    }

    /** Multipart POST mboard_ok.php: bookid, writer, subject, contents and an optional vfile -> a new post. */
    synchronized String write(Request request) {
        String bookid = request.param("bookid");
        String writer = request.param("writer");
        if (bookid == null || bookid.isEmpty() || writer == null || writer.isEmpty()) {
            return "0";
        }
        Post post = written(request);
        post.contents = String.valueOf(request.param("contents"));
        byte[] file = request.file("vfile");
        if (file != null && file.length > 0) {
            attach(request.country(), post, request.fileName("vfile"), file);
        }
        add(request.country(), post);
        return "1";
    }

    /** Multipart POST mboard_edit.php: as mboard_ok plus id and filechange (0 keep, 1 replace by vfile, 2 remove). */
    synchronized String edit(Request request) {
        Post post = find(request);
        if (post == null || !post.writer.equals(request.param("writer"))) {
            return "0";
        }
        post.subject = String.valueOf(request.param("subject"));
        post.contents = String.valueOf(request.param("contents"));
        String change = String.valueOf(request.param("filechange")).trim();
        byte[] file = request.file("vfile");
        if (change.equals("1") && file != null && file.length > 0) {
            attach(request.country(), post, request.fileName("vfile"), file);
        } else if (change.equals("2")) {
            post.filename = "";
            post.path = null;
            post.rtime = 0;
        }
        return "1";
    }

    /** GET mbdelete.php: bookid, id, writer -> "1" when the writer's post is gone. */
    synchronized String delete(Request request) {
        Post post = find(request);
        if (post == null || !post.writer.equals(request.param("writer"))) {
            return "0";
        }
        posts(request).remove(post);
        return "1";
    }

    private void attach(String country, Post post, String fileName, byte[] file) {
        String name = fileName == null || fileName.isEmpty() ? post.id + BoardAudio.extension(file) : fileName;
        post.filename = name;
        post.path = "/board/" + country + "/mboard/" + BoardPages.safeName(post.bookid) + "/" + post.id + "/"
                + nextUpload++ + "/" + BoardPages.safeName(name);
        post.rtime = BoardAudio.seconds(file);
        media.add(post.path, file);
    }

    /** The comment whose writer, date and text equal those of the given entry, or -1. */
    private static int indexOf(Post post, String entry) {
        if (entry == null) {
            return -1;
        }
        List<String> wanted = fields(entry);
        for (int i = 0; i < post.coments.size(); i++) {
            if (fields(post.coments.get(i)).equals(wanted)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> fields(String entry) {
        String[] fields = entry.split(FIELD_SEPARATOR);
        return Arrays.asList(fields).subList(0, Math.min(3, fields.length));
    }

    @Override
    JsonObject json(Post post, int num) {
        JsonObject object = super.json(post, num);
        object.addProperty("filename", post.filename);
        object.addProperty("contents", post.contents);
        object.addProperty("comentsnum", String.valueOf(post.coments.size()));
        object.addProperty("coments", String.join(COMMENT_SEPARATOR, post.coments));
        return object;
    }
}
