/*
 * Runs a small HTTP server on a free loopback port that records each request's URI and body in
 * requests and answers with the text that answers holds for the request's path, or an empty body.
 * Every handler blocks on release before answering, so a test can keep replies back until it
 * counts the latch down or calls stop. The constructor points the faces.faceService and
 * faces.lookupHost system properties at the server, and stop clears them again.
 */
package faces.application;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Answers the face service and the lookup host on 127.0.0.1 for the tests, with the answer set
 * for each path, and points the app's settings at itself.
 */
class Responder {
    /**
     * Keyed by path alone, so a request for /face?x=1 is answered from the "/face" entry.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Handlers add from server threads while the test reads, hence a thread-safe list; each entry
     * is the URI, a space, then the body.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * With a count of one, a single countDown frees every waiting handler and all later ones.
     */
    final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    Responder(boolean answerAtOnce) throws IOException {
        if (answerAtOnce) {
            release.countDown();
        }
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
            try {
                // An interrupt is swallowed and the answer is still sent.
                release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            // HttpServer treats a length of 0 as chunked, so an empty answer goes out as a chunked
            // reply with no bytes.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("faces.faceService", url + "/face");
        System.setProperty("faces.lookupHost", url);
    }

    void stop() {
        // Opening the latch first lets blocked handlers finish instead of hanging past the stop.
        release.countDown();
        server.stop(0);
        System.clearProperty("faces.faceService");
        System.clearProperty("faces.lookupHost");
    }

    /** Runs the main looper until done holds, as the app's background tasks answer on it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; it returns without failing, so the
        // caller must assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
