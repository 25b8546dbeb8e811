// Stand-in for the library server, which can't be had here: serves the app's API, its PHP-style pages and the
// audio files on one local port, computing each reply from the request and the data under serverdata/.
package libraryserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LibraryServer {
    private final HttpServer http;
    private final ExecutorService workers;
    private final Routes routes = new Routes();
    private final Media media = new Media();
    private final Outbox outbox = new Outbox();

    private LibraryServer(HttpServer http, ExecutorService workers) {
        this.http = http;
        this.workers = workers;
    }

    /** Starts a server on port (0 = any free port) of 127.0.0.1, with its data loaded. */
    public static LibraryServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "library-server");
            thread.setDaemon(true);
            return thread;
        });
        LibraryServer server = new LibraryServer(http, workers);
        LibraryApi.register(server.routes, Catalog.load(server.media), server.outbox, server.url());
        BoardPages.register(server.routes, server.media);
        http.createContext("/", new Dispatcher(server.routes, server.media));
        http.setExecutor(workers);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Routes routes() {
        return routes;
    }

    public Media media() {
        return media;
    }

    /** The SMS messages the server sent, such as auth numbers. */
    public Outbox outbox() {
        return outbox;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) {
        try {
            LibraryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
            System.out.println(server.url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
