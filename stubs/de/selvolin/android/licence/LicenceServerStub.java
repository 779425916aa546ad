/*
 * Runs an HTTP server on localhost that reads each request body and answers every path with status
 * 403 and a JSON error. start binds and starts it, stop halts it, and main uses the given port or
 * DEFAULT_PORT.
 */
package de.selvolin.android.licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server: it ALWAYS REFUSES. A small HTTP server on localhost that answers
 * every request (login, reset code, restore, new password, access code) with status 403 and
 * {"error": "<German text>"}; no request passes it. The app reaches it through the setting
 * R.string.licence_server_url (http://localhost:18642/api/).
 * Alone: java -cp target/classes de.selvolin.android.licence.LicenceServerStub [port]
 */
public class LicenceServerStub {

    public static final int DEFAULT_PORT = 18642;
    public static final String REFUSAL = "Keine gültige Lizenz: der Lizenzserver lehnt die Anfrage ab.";

    private static HttpServer sServer;

    /** Starts the stand-in on localhost:port (tests start and stop it in-process). */
    public static synchronized void start(int port) throws IOException {
        sServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        sServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("{\"error\": \"" + REFUSAL + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Licence server stand-in (refuses every request) on http://localhost:" + port + "/");
    }
}
