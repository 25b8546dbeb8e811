// Stand-in for the library server, which can't be had here: the JSON API under /sillib_{ph,in,mm} (logins, the
// menu tree, book lists, book files, clubs and the member's own library) and the plain-text pages continue.php
// and count_detail.php. Each reply is computed from the request, the Catalog and what the country's Branch keeps.
package libraryserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class LibraryApi {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String SUCCESS = "SUCCESS";

    private interface BranchHandler {
        String handle(Branch branch, Request request) throws Exception;
    }

    /** A request the API refuses: the reply is its result code and message. */
    private static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Catalog catalog;
    private final Outbox outbox;
    private final String url;
    private final Map<String, Branch> branches = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private LibraryApi(Catalog catalog, Outbox outbox, String url) {
        this.catalog = catalog;
        this.outbox = outbox;
        this.url = url;
        for (String country : new String[] {"ph", "in", "mm"}) {
            branches.put(country, new Branch(catalog));
        }
    }

    static void register(Routes routes, Catalog catalog, Outbox outbox, String url) {
        LibraryApi api = new LibraryApi(catalog, outbox, url);
        api.api(routes, "/memberLogin", api::memberLogin);
        api.api(routes, "/memberAuthNumberLogin", api::memberAuthNumberLogin);
        api.api(routes, "/memberKeyLogin", api::memberKeyLogin);
        api.api(routes, "/menuList", api::menuList);
        api.api(routes, "/bookList", api::bookList);
        api.api(routes, "/bookInfo", api::bookInfo);
        api.api(routes, "/bookStreaming", api::bookStreaming);
        api.api(routes, "/clubList", api::clubList);
        api.api(routes, "/mylib/clubList", api::myClubList);
        api.api(routes, "/clubInfo", api::clubInfo);
        api.api(routes, "/insertMyClub", api::insertMyClub);
        api.api(routes, "/deleteMyClub", api::deleteMyClub);
        api.api(routes, "/clubBoardList", api::clubBoardList);
        api.api(routes, "/mylib/bookmarkList", api::bookmarkList);
        api.api(routes, "/mylib/setBookmark", api::setBookmark);
        api.api(routes, "/mylib/deleteBookmark", api::deleteBookmark);
        api.api(routes, "/mylib/lastListenList", api::lastListenList);
        routes.php("/continue.php", api.locked(api::resume));
        routes.php("/count_detail.php", api.locked(api::countDetail));
    }

    private void api(Routes routes, String endpoint, BranchHandler handler) {
        routes.api(endpoint, locked(handler));
    }

    /** Runs the handler on the request's country, one request at a time per country. */
    private Handler locked(BranchHandler handler) {
        return request -> {
            Branch branch = branches.get(request.country());
            synchronized (branch) {
                try {
                    return handler.handle(branch, request);
                } catch (Refusal refusal) {
                    return result(refusal.code, refusal.getMessage());
                }
            }
        };
    }

    // ---- logins

    private String memberLogin(Branch branch, Request request) {
        String type = text(request.param("loginType"));
        if (type.equals("UID")) {
            Catalog.Member member = catalog.memberById(text(request.param("memId")));
            if (member == null) {
                return result("ERROR_NO_MEMBER_INFO", "There is no member with this ID.");
            }
            if (!member.member_pw.equals(text(request.param("memPw")))) {
                return result("ERROR_PASSWORD", "The password is wrong.");
            }
            return loggedIn(branch, member);
        }
        if (type.equals("UPHONE")) {
            String phone = text(request.param("memPhone"));
            Catalog.Member member = catalog.memberByPhone(phone);
            if (member == null) {
                return result("ERROR_NO_MEMBER_INFO", "There is no member with this phone number.");
            }
            String authNumber = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            branch.authNumbers.put(Catalog.digits(member.member_phone), authNumber);
            outbox.sendAuthNumber(phone, authNumber);
            return result(SUCCESS, "The auth number was sent to " + phone + ".");
        }
        return result("ERROR_LOGIN_TYPE", "Unknown login type: " + type);
    }

    private String memberAuthNumberLogin(Branch branch, Request request) {
        String phone = Catalog.digits(request.param("memPhone"));
        String authNumber = text(request.param("authNumber")).trim();
        if (phone.isEmpty()) {
            // The app may send no phone: the waiting auth number itself tells whose it is.
            for (Map.Entry<String, String> waiting : branch.authNumbers.entrySet()) {
                if (waiting.getValue().equals(authNumber)) {
                    phone = waiting.getKey();
                }
            }
        }
        String waiting = branch.authNumbers.get(phone);
        if (waiting == null || !waiting.equals(authNumber)) {
            return result("ERROR_AUTH_NUMBER", "The auth number is wrong.");
        }
        branch.authNumbers.remove(phone);
        return loggedIn(branch, catalog.memberByPhone(phone));
    }

    private String memberKeyLogin(Branch branch, Request request) {
        String memberId = branch.keys.get(text(request.param("memKey")));
        if (memberId == null) {
            return result("ERROR_MEMBER_KEY", "The member key is not valid. Please log in again.");
        }
        return member(catalog.memberById(memberId), text(request.param("memKey")));
    }

    /** Hands out a new member key and answers the member's data with it. */
    private String loggedIn(Branch branch, Catalog.Member member) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format(Locale.ROOT, "%02x", b));
        }
        branch.keys.put(key.toString(), member.member_id);
        return member(member, key.toString());
    }

    private String member(Catalog.Member member, String key) {
        Map<String, Object> reply = reply(SUCCESS, "Welcome, " + member.member_name + ".");
        reply.put("member_id", member.member_id);
        reply.put("member_name", member.member_name);
        reply.put("member_confirm", member.member_confirm);
        reply.put("member_level", member.member_level);
        reply.put("member_key", key);
        return GSON.toJson(reply);
    }

    /** The member whose key the app sends as memberId; an unknown key is refused. */
    private Catalog.Member member(Branch branch, Request request) throws Refusal {
        String memberId = branch.keys.get(text(request.param("memberId")));
        if (memberId == null) {
            throw new Refusal("ERROR_MEMBER_ID", "The member key is not valid. Please log in again.");
        }
        return catalog.memberById(memberId);
    }

    /** The book the request names as bookId; an unknown one is refused. */
    private Catalog.Title title(Request request) throws Refusal {
        Catalog.Title title = catalog.titles.get(text(request.param("bookId")));
        if (title == null) {
            throw new Refusal("ERROR_NO_BOOK", "There is no such book.");
        }
        return title;
    }

    /** The club the request names as clubId; an unknown one is refused. */
    private Catalog.Club club(Request request) throws Refusal {
        Catalog.Club club = catalog.club(text(request.param("clubId")));
        if (club == null) {
            throw new Refusal("ERROR_NO_CLUB", "There is no such club.");
        }
        return club;
    }

    // ---- menus and books

    private String menuList(Branch branch, Request request) throws Refusal {
        member(branch, request);
        String upper = text(request.param("menuUpper"));
        List<Catalog.Menu> menus = catalog.children(upper);
        if (menus.isEmpty() && catalog.menu(upper) == null) {
            return result("ERROR_NO_MENU", "There is no menu " + upper + ".");
        }
        List<Object> list = new ArrayList<>();
        for (Catalog.Menu menu : menus) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("menu_idx", menu.menu_idx);
            row.put("menu_upper", menu.menu_upper);
            row.put("menu_code", menu.menu_code);
            row.put("menu_section", menu.menu_section);
            row.put("menu_type", menu.menu_type);
            row.put("menu_lib", menu.menu_lib);
            row.put("menu_name", menu.menu_name);
            row.put("menu_url", menu.menu_url.replace("{server}", url).replace("{country}", request.country()));
            row.put("menu_func", menu.menu_func);
            row.put("menu_funcop", menu.menu_funcop);
            row.put("menu_memo", menu.menu_memo);
            list.add(row);
        }
        Map<String, Object> reply = reply(SUCCESS, "");
        reply.put("list", list);
        return GSON.toJson(reply);
    }

    private String bookList(Branch branch, Request request) throws Refusal {
        member(branch, request);
        String menuCode = text(request.param("menuCode"));
        if (catalog.menu(menuCode) == null) {
            return result("ERROR_NO_MENU", "There is no menu " + menuCode + ".");
        }
        Set<String> scope = catalog.scope(menuCode);
        String searchText = decodedAgain(request.param("searchText"));
        String keywordType = text(request.param("keywordType"));
        String keywordText = decodedAgain(request.param("keywordText"));
        List<Catalog.Title> found = new ArrayList<>();
        for (Catalog.Title title : catalog.titles.values()) {
            if (!scope.contains(title.menuCode) || "dongari".equals(title.libname)) {
                continue;
            }
            if (!searchText.isEmpty() && !(contains(title.subject, searchText) || contains(title.writer, searchText)
                    || contains(title.printer, searchText) || contains(title.content, searchText))) {
                continue;
            }
            if (!keywordText.isEmpty()) {
                String field = keywordType.equals("writer") ? title.writer
                        : keywordType.equals("printer") ? title.printer
                        : keywordType.equals("content") ? title.content : title.subject;
                if (!contains(field, keywordText)) {
                    continue;
                }
            }
            found.add(title);
        }
        Comparator<Catalog.Title> order = "ABC".equalsIgnoreCase(request.param("sortTarget"))
                ? Comparator.comparing((Catalog.Title title) -> title.subject.toLowerCase(Locale.ROOT))
                : Comparator.comparing((Catalog.Title title) -> title.date);
        order = order.thenComparing(title -> title.id);
        found.sort("DESC".equalsIgnoreCase(request.param("sortType")) ? order.reversed() : order);

        List<Object> list = new ArrayList<>();
        for (Catalog.Title title : page(found, request)) {
            list.add(bookRow(branch, title));
        }
        return listReply(found.size(), list);
    }

    private String bookInfo(Branch branch, Request request) throws Refusal {
        member(branch, request);
        return titleReply(branch, title(request));
    }

    /** START: a file is opened for playing; END: it played to the end. Both count as heard. */
    private String bookStreaming(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        Catalog.Title title = title(request);
        String playerType = text(request.param("playerType"));
        if (!playerType.equals("START") && !playerType.equals("END")) {
            return result("ERROR_PLAYER_TYPE", "Unknown player type: " + playerType);
        }
        if (playerType.equals("START") && !title.libname.equals("dongari")) {
            branch.reads.merge(title.id, 1, Integer::sum);
        }
        int fileIdx = number(request.param("fileIdx"), 0);
        if (fileIdx >= 1 && fileIdx <= title.files.size()) {
            List<Branch.Listen> listens = branch.shelves.get(member.member_id).listens;
            listens.removeIf(listen -> listen.titleId.equals(title.id));
            Branch.Listen listen = new Branch.Listen();
            listen.id = branch.nextId("L");
            listen.titleId = title.id;
            listen.section = request.param("menuSection") == null ? title.section : request.param("menuSection");
            listen.fileIdx = fileIdx;
            listen.date = now();
            listens.add(0, listen);
        }
        return titleReply(branch, title);
    }

    private String titleReply(Branch branch, Catalog.Title title) {
        Map<String, Object> reply = reply(SUCCESS, "");
        reply.put("bookInfo", bookRow(branch, title));
        reply.put("bookFileList", files(title.files));
        return GSON.toJson(reply);
    }

    private Map<String, Object> bookRow(Branch branch, Catalog.Title title) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("menu_code", title.menuCode);
        row.put("book_id", title.id);
        row.put("book_subject", title.subject);
        row.put("book_writer", title.writer);
        row.put("book_printer", title.printer);
        row.put("book_content", title.content);
        row.put("book_section", title.section);
        row.put("book_read", String.valueOf(reads(branch, title)));
        row.put("book_libname", title.libname);
        row.put("book_write_date", title.date);
        return row;
    }

    private static int reads(Branch branch, Catalog.Title title) {
        return title.reads + branch.reads.getOrDefault(title.id, 0);
    }

    private static List<Object> files(List<Catalog.Track> tracks) {
        List<Object> list = new ArrayList<>();
        for (Catalog.Track track : tracks) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("book_file_id", track.bookFileId);
            row.put("file_idx", String.valueOf(track.fileIdx));
            row.put("file_name", track.path.substring(track.path.lastIndexOf('/') + 1));
            row.put("file_time", track.file_time);
            row.put("file_subject", track.file_subject);
            row.put("file_id", track.fileId);
            row.put("file_size", String.valueOf(track.size));
            list.add(row);
        }
        return list;
    }

    // ---- clubs

    private String clubList(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        return clubs(branch, member, catalog.clubs);
    }

    private String myClubList(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        List<Catalog.Club> mine = new ArrayList<>();
        for (String clubId : branch.shelves.get(member.member_id).clubs.keySet()) {
            mine.add(catalog.club(clubId));
        }
        return clubs(branch, member, mine);
    }

    private String clubs(Branch branch, Catalog.Member member, List<Catalog.Club> clubs) {
        Map<String, String> joined = branch.shelves.get(member.member_id).clubs;
        List<Object> list = new ArrayList<>();
        for (Catalog.Club club : clubs) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("club_id", club.club_id);
            row.put("club_name", club.club_name);
            row.put("club_code", club.club_code);
            row.put("club_idx", club.club_idx);
            row.put("myclub_id", joined.getOrDefault(club.club_id, ""));
            list.add(row);
        }
        return listReply(list.size(), list);
    }

    private String clubInfo(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        Catalog.Club club = club(request);
        List<Object> boards = new ArrayList<>();
        for (Catalog.Board board : club.boards) {
            Catalog.Title title = catalog.titles.get(board.club_board_id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("club_board_id", board.club_board_id);
            row.put("club_board_subject", board.club_board_subject);
            row.put("club_board_read", String.valueOf(reads(branch, title)));
            row.put("club_board_section", board.club_board_section);
            row.put("club_board_count", String.valueOf(title.files.size()));
            boards.add(row);
        }
        Map<String, Object> reply = reply(SUCCESS, "");
        reply.put("club_id", club.club_id);
        reply.put("club_code", club.club_code);
        reply.put("club_name", club.club_name);
        reply.put("myclub_id", branch.shelves.get(member.member_id).clubs.getOrDefault(club.club_id, ""));
        reply.put("club_board_list", boards);
        return GSON.toJson(reply);
    }

    private String insertMyClub(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        Catalog.Club club = club(request);
        Map<String, String> joined = branch.shelves.get(member.member_id).clubs;
        if (joined.containsKey(club.club_id)) {
            return result("ERROR_ALREADY_MEMBER", "You are already a member of " + club.club_name + ".");
        }
        joined.put(club.club_id, branch.nextId("MC"));
        return result(SUCCESS, "You joined " + club.club_name + ".");
    }

    private String deleteMyClub(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        Catalog.Club club = club(request);
        if (branch.shelves.get(member.member_id).clubs.remove(club.club_id) == null) {
            return result("ERROR_NOT_MEMBER", "You are not a member of " + club.club_name + ".");
        }
        return result(SUCCESS, "You left " + club.club_name + ".");
    }

    private String clubBoardList(Branch branch, Request request) throws Refusal {
        member(branch, request);
        Catalog.Club club = club(request);
        // The board the app names, or without a name the club's first board of the section.
        Catalog.Board board = null;
        for (Catalog.Board candidate : club.boards) {
            boolean named = request.param("clubBoardId") != null;
            if (board == null && (named ? candidate.club_board_id.equals(request.param("clubBoardId"))
                    : candidate.club_board_section.equals(request.param("clubSection")))) {
                board = candidate;
            }
        }
        if (board == null) {
            return result("ERROR_NO_BOARD", "There is no such board in " + club.club_name + ".");
        }
        Catalog.Title title = catalog.titles.get(board.club_board_id);
        branch.reads.merge(title.id, 1, Integer::sum);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("club_board_id", board.club_board_id);
        info.put("club_board_subject", board.club_board_subject);
        info.put("club_board_section", board.club_board_section);
        info.put("club_board_read", String.valueOf(reads(branch, title)));
        Map<String, Object> reply = reply(SUCCESS, "");
        reply.put("totalCount", title.files.size());
        reply.put("clubBoardInfo", info);
        reply.put("fileList", files(page(title.files, request)));
        return GSON.toJson(reply);
    }

    // ---- the member's own library

    private String bookmarkList(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        List<Branch.Bookmark> bookmarks = branch.shelves.get(member.member_id).bookmarks;
        List<Object> list = new ArrayList<>();
        for (Branch.Bookmark bookmark : page(bookmarks, request)) {
            Catalog.Title title = catalog.titles.get(bookmark.titleId);
            Map<String, Object> row = shelfRow(branch, title, bookmark.section);
            row.put("bookmark_id", bookmark.id);
            row.put("bookmark_position", String.valueOf(bookmark.position));
            row.put("bookmark_fileid", bookmark.fileNum);
            row.put("bookmark_file_idx", String.valueOf(bookmark.fileIdx));
            row.put("bookmark_date", bookmark.date);
            list.add(row);
        }
        return listReply(bookmarks.size(), list);
    }

    /** Saves the member's place in a book: one bookmark per book, the newest save replaces the older. */
    private String setBookmark(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        Catalog.Title title = title(request);
        int fileIdx = number(request.param("fileIdx"), 0);
        int position = number(request.param("bookPosition"), -1);
        if (fileIdx < 1 || fileIdx > title.files.size() || position < 0) {
            return result("ERROR_BOOKMARK", "The bookmark names no place in " + title.subject + ".");
        }
        List<Branch.Bookmark> bookmarks = branch.shelves.get(member.member_id).bookmarks;
        bookmarks.removeIf(bookmark -> bookmark.titleId.equals(title.id));
        Branch.Bookmark bookmark = new Branch.Bookmark();
        bookmark.id = branch.nextId("BM");
        bookmark.titleId = title.id;
        bookmark.section = request.param("bookSection") == null ? title.section : request.param("bookSection");
        bookmark.position = position;
        bookmark.fileNum = request.param("fileNum") == null
                ? title.files.get(fileIdx - 1).bookFileId : request.param("fileNum");
        bookmark.fileIdx = fileIdx;
        bookmark.date = now();
        bookmarks.add(0, bookmark);
        return result(SUCCESS, "The bookmark was saved.");
    }

    private String deleteBookmark(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        String id = text(request.param("bookmarkId"));
        if (!branch.shelves.get(member.member_id).bookmarks.removeIf(bookmark -> bookmark.id.equals(id))) {
            return result("ERROR_NO_BOOKMARK", "There is no such bookmark.");
        }
        return result(SUCCESS, "The bookmark was deleted.");
    }

    private String lastListenList(Branch branch, Request request) throws Refusal {
        Catalog.Member member = member(branch, request);
        List<Branch.Listen> listens = branch.shelves.get(member.member_id).listens;
        List<Object> list = new ArrayList<>();
        for (Branch.Listen listen : page(listens, request)) {
            Map<String, Object> row = shelfRow(branch, catalog.titles.get(listen.titleId), listen.section);
            row.put("log_id", listen.id);
            row.put("log_date", listen.date);
            row.put("log_file_idx", String.valueOf(listen.fileIdx));
            list.add(row);
        }
        return listReply(listens.size(), list);
    }

    private Map<String, Object> shelfRow(Branch branch, Catalog.Title title, String section) {
        Map<String, Object> row = bookRow(branch, title);
        row.put("book_section", section);
        row.put("menu_name", title.menuName);
        return row;
    }

    // ---- plain-text pages

    /** continue.php: the second where a member stopped in a file (mode request, insert or delete). */
    private String resume(Branch branch, Request request) {
        String key = text(request.param("userid")) + "|" + text(request.param("bookid")) + "|"
                + text(request.param("fileid"));
        switch (text(request.param("mode"))) {
            case "request":
                Integer second = branch.positions.get(key);
                return second == null ? "nodata" : String.valueOf(second);
            case "insert":
                int rtime = number(request.param("rtime"), -1);
                if (rtime < 0) {
                    return "error: rtime must be a number of seconds";
                }
                branch.positions.put(key, rtime);
                return "ok";
            case "delete":
                return branch.positions.remove(key) == null ? "nodata" : "ok";
            default:
                return "error: unknown mode";
        }
    }

    /** count_detail.php: counts one play or download of an item; answers that item's count so far. */
    private String countDetail(Branch branch, Request request) {
        String key = text(request.param("action")) + "|" + text(request.param("bookid")) + "|"
                + text(request.param("num"));
        return "ok " + branch.counts.merge(key, 1, Integer::sum);
    }

    // ---- helpers

    private static Map<String, Object> reply(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("resultCode", code);
        reply.put("resultMsg", message);
        return reply;
    }

    private static String result(String code, String message) {
        return GSON.toJson(reply(code, message));
    }

    /** A SUCCESS reply with the rows of a list and the count of all its rows. */
    private static String listReply(int totalCount, List<Object> list) {
        Map<String, Object> reply = reply(SUCCESS, "");
        reply.put("totalCount", totalCount);
        reply.put("list", list);
        return GSON.toJson(reply);
    }

    /** The page of rows the request asks for (page counts from 1; 20 rows when rows is missing). */
    private static <T> List<T> page(List<T> all, Request request) {
        int rows = Math.max(1, number(request.param("rows"), 20));
        int page = Math.max(1, number(request.param("page"), 1));
        int from = Math.min(all.size(), (page - 1) * rows);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    /** The app URL-encodes searchText and keywordText in UTF-8 before the form encoding: undo that too. */
    private static String decodedAgain(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return value.trim();
        }
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
