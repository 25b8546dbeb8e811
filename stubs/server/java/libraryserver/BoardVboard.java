// Stand-in for the library server's voice post pages (vboard/*.php), which can't be had here: recorded posts of
// each board, one set per country, seeded from serverdata/boards/vboard.json and kept in memory while the server
// runs. Each post's audio is stored through Media, so the app finds it by file id (/rest/file/view/<fileid>)
// and plays it from its output path.
package libraryserver;

import com.google.gson.JsonObject;

final class BoardVboard extends BoardPosts<BoardVboard.Post> {
    static final class Post extends BoardPosts.Post {
        String fileid;
    }

    BoardVboard(Media media) {
        super(media);
        seed("vboard.json");
    }

    @Override
    Post newPost() {
        return new Post();
    }

    @Override
    void seeded(String country, Post post, JsonObject seed) {
        store(country, post, BoardPages.read(BoardPages.string(seed, "audio")));
    }

    /** GET vboardinfo.php: bookid, page (a row offset), rows, keyword -> "{post},{post}" or "[[]]". */
    synchronized String info(Request request) {
        int rows = Math.max(1, BoardPages.number(request.param("rows"), 20));
        int start = Math.max(0, BoardPages.number(request.param("page"), 0));
        return BoardPages.joined(page(found(request), start, rows));
    }

    /** Multipart POST vboard_ok.php: bookid, subject, writer and the recording as vfile -> a new post. */
    synchronized String write(Request request) {
        String bookid = request.param("bookid");
        String writer = request.param("writer");
        byte[] file = request.file("vfile");
        if (bookid == null || bookid.isEmpty() || writer == null || writer.isEmpty() || file == null || file.length == 0) {
            return "0";
        }
        Post post = written(request);
        store(request.country(), post, file);
        add(request.country(), post);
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

    @Override
    JsonObject json(Post post, int num) {
        JsonObject object = super.json(post, num);
        object.addProperty("fileid", post.fileid);
        return object;
    }
}
