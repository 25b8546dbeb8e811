// Stand-in for the library server's SMS gateway, which can't be had here: a message to a phone is written to
// stdout as a log line and kept, so a test can read the last auth number sent to a phone.
package libraryserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Outbox {
    private final Map<String, String> authNumbers = new ConcurrentHashMap<>();

    void sendAuthNumber(String phone, String authNumber) {
        authNumbers.put(Catalog.digits(phone), authNumber);
        System.out.println("[sms outbox] to " + phone + ": your library auth number is " + authNumber);
    }

    /** The last auth number sent to the phone (any spelling of the same digits), null if none was sent. */
    public String lastAuthNumber(String phone) {
        return authNumbers.get(Catalog.digits(phone));
    }
}
