// Stand-in for the library server, which can't be had here: the library's holdings as shipped under serverdata/
// (members, the menu tree, books with their files, clubs with their boards), loaded once at start. The audio
// files the books, boards and menu rows name are put into Media, and each file gets the id Media hands out.
package libraryserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalog {
    private static final String OUTPUT = "{server}/Repository/OUTPUT";

    static final class Member {
        String member_id;
        String member_pw;
        String member_name;
        String member_phone;
        String member_confirm;
        String member_level;
        List<String> clubs;
    }

    static final class Menu {
        int menu_idx;
        String menu_upper;
        String menu_code;
        String menu_section;
        String menu_type;
        String menu_lib;
        String menu_name;
        String menu_url;
        String menu_func;
        String menu_funcop;
        String menu_memo;
    }

    /** One audio file of a book or a club board. */
    static final class Track {
        String file_subject;
        String file_time;
        String path;
        String bookFileId;
        int fileIdx;
        String fileId;
        int size;
    }

    static final class Book {
        String book_id;
        String menu_code;
        String book_subject;
        String book_writer;
        String book_printer;
        String book_content;
        String book_libname;
        String book_date;
        int book_read;
        List<Track> files;
    }

    static final class Board {
        String club_board_id;
        String club_board_section;
        String club_board_subject;
        int club_board_read;
        List<Track> files;
    }

    static final class Club {
        String club_id;
        String club_idx;
        String club_code;
        String club_name;
        List<Board> boards;
    }

    /**
     * What the app plays as a "book": a book of a menu, or a club board (menu "dongari", the club's name as
     * writer and library "dongari").
     */
    static final class Title {
        String id;
        String menuCode;
        String menuName;
        String subject;
        String writer;
        String printer;
        String content;
        String section;
        String libname;
        String date;
        int reads;
        List<Track> files;
    }

    final List<Member> members;
    final List<Menu> menus;
    final List<Club> clubs;
    /** Every book, then every club board, by id. */
    final Map<String, Title> titles = new LinkedHashMap<>();

    private Catalog(List<Member> members, List<Menu> menus, List<Club> clubs) {
        this.members = members;
        this.menus = menus;
        this.clubs = clubs;
    }

    static Catalog load(Media media) {
        Gson gson = new Gson();
        Catalog catalog = new Catalog(read(gson, "members.json", new TypeToken<List<Member>>() { }.getType()),
                read(gson, "menus.json", new TypeToken<List<Menu>>() { }.getType()),
                read(gson, "clubs.json", new TypeToken<List<Club>>() { }.getType()));
        List<Book> books = read(gson, "books.json", new TypeToken<List<Book>>() { }.getType());
        for (Book book : books) {
            Menu menu = catalog.menu(book.menu_code);
            if (menu == null) {
                throw new IllegalStateException("book " + book.book_id + " names no menu: " + book.menu_code);
            }
            Title title = new Title();
            title.id = book.book_id;
            title.menuCode = book.menu_code;
            title.menuName = menu.menu_name;
            title.subject = book.book_subject;
            title.writer = book.book_writer;
            title.printer = book.book_printer;
            title.content = book.book_content;
            title.section = menu.menu_section;
            title.libname = book.book_libname;
            title.date = book.book_date;
            title.reads = book.book_read;
            title.files = store(media, book.book_id, book.files);
            catalog.titles.put(title.id, title);
        }
        for (Club club : catalog.clubs) {
            for (Board board : club.boards) {
                Title title = new Title();
                title.id = board.club_board_id;
                title.menuCode = "dongari";
                title.menuName = club.club_name;
                title.subject = board.club_board_subject;
                title.writer = club.club_name;
                title.printer = "";
                title.content = "";
                title.section = board.club_board_section;
                title.libname = "dongari";
                title.date = "";
                title.reads = board.club_board_read;
                title.files = store(media, board.club_board_id, board.files);
                catalog.titles.put(title.id, title);
            }
        }
        for (Menu menu : catalog.menus) {
            if (menu.menu_url.startsWith(OUTPUT)) {
                String path = menu.menu_url.substring(OUTPUT.length());
                media.add(path, audio(path));
            }
        }
        return catalog;
    }

    /** Numbers the files 1..n and puts each into Media. */
    private static List<Track> store(Media media, String owner, List<Track> files) {
        for (int i = 0; i < files.size(); i++) {
            Track track = files.get(i);
            byte[] bytes = audio(track.path);
            track.fileIdx = i + 1;
            track.bookFileId = owner + "-" + (i + 1);
            track.fileId = media.add(track.path, bytes);
            track.size = bytes.length;
        }
        return files;
    }

    private static byte[] audio(String path) {
        try (InputStream in = open("audio" + path)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T read(Gson gson, String name, Type type) {
        try (Reader reader = new InputStreamReader(open(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open(String name) {
        InputStream in = Catalog.class.getResourceAsStream("/serverdata/" + name);
        if (in == null) {
            throw new IllegalStateException("missing serverdata/" + name);
        }
        return in;
    }

    Menu menu(String code) {
        for (Menu menu : menus) {
            if (menu.menu_code.equals(code)) {
                return menu;
            }
        }
        return null;
    }

    List<Menu> children(String upper) {
        List<Menu> rows = new ArrayList<>();
        for (Menu menu : menus) {
            if (menu.menu_upper.equals(upper)) {
                rows.add(menu);
            }
        }
        return rows;
    }

    /** The code and the codes of every menu below it. */
    Set<String> scope(String code) {
        Set<String> codes = new LinkedHashSet<>();
        codes.add(code);
        List<String> open = new ArrayList<>(codes);
        while (!open.isEmpty()) {
            for (Menu menu : children(open.remove(0))) {
                if (codes.add(menu.menu_code)) {
                    open.add(menu.menu_code);
                }
            }
        }
        return codes;
    }

    Member memberById(String id) {
        for (Member member : members) {
            if (member.member_id.equals(id)) {
                return member;
            }
        }
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member member : members) {
            if (!digits(phone).isEmpty() && digits(member.member_phone).equals(digits(phone))) {
                return member;
            }
        }
        return null;
    }

    Club club(String id) {
        for (Club club : clubs) {
            if (club.club_id.equals(id)) {
                return club;
            }
        }
        return null;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }
}
