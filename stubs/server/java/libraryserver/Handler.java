// Stand-in for the library server, which can't be had here: one endpoint's work, computing the reply body
// (sent as UTF-8) from the request.
package libraryserver;

public interface Handler {
    String handle(Request request) throws Exception;
}
