// Stand-in for starting the app on an Android device, which can't be had here: starts the library server
// stand-in, points the app at it (siloarm.server) and runs the console on the app's launcher activity under
// Robolectric.
package host;

import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        LibraryServer server = LibraryServer.start(0);
        System.setProperty("siloarm.server", server.url());
        System.out.println("library server stand-in at " + server.url());
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        new Console(new Device(), System.in, System.out).run();
    }
}
