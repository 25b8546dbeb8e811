// Stand-in for the library server, which can't be had here: what one country's server keeps while it runs
// (login keys, auth numbers waiting for use, each member's bookmarks, recently heard books and clubs, resume
// positions, play and count tallies).
package libraryserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Branch {
    static final class Bookmark {
        String id;
        String titleId;
        String section;
        int position;
        String fileNum;
        int fileIdx;
        String date;
    }

    static final class Listen {
        String id;
        String titleId;
        String section;
        int fileIdx;
        String date;
    }

    static final class Shelf {
        /** Newest first. */
        final List<Bookmark> bookmarks = new ArrayList<>();
        /** Newest first, one per title. */
        final List<Listen> listens = new ArrayList<>();
        /** Club id to the membership's id, in joining order. */
        final Map<String, String> clubs = new LinkedHashMap<>();
    }

    /** Member key to member id. */
    final Map<String, String> keys = new HashMap<>();
    /** Phone digits to the auth number waiting for use. */
    final Map<String, String> authNumbers = new HashMap<>();
    /** Member id to that member's shelf. */
    final Map<String, Shelf> shelves = new HashMap<>();
    /** "userid|bookid|fileid" to the saved second. */
    final Map<String, Integer> positions = new HashMap<>();
    /** Title id to plays (books) or listings (boards) since start. */
    final Map<String, Integer> reads = new HashMap<>();
    /** "action|bookid|num" to the count of count_detail reports. */
    final Map<String, Integer> counts = new HashMap<>();
    private int lastId;

    Branch(Catalog catalog) {
        for (Catalog.Member member : catalog.members) {
            Shelf shelf = new Shelf();
            for (String club : member.clubs) {
                shelf.clubs.put(club, nextId("MC"));
            }
            shelves.put(member.member_id, shelf);
        }
    }

    String nextId(String prefix) {
        return prefix + (++lastId);
    }
}
