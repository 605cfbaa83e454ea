/*
 * Stand-in for the app's content server (http://203.0.113.10/app/...) and its ad-config server
 * (http://ad-config.example//api/get_adds), which can't be had here. It is not part of the app:
 * a small HTTP server on the JDK's com.sun.net.httpserver that serves a folder laid out as
 * <root>/<host>/<path> (the sample content is stubs/content/). Runs and tests reach it through
 * the JVM's http.proxyHost / http.proxyPort setting (127.0.0.1 and this server's port), so every
 * fixed address in the app stays as written and no URL in the app changes.
 *
 * Requests: proxy-form "GET http://host/path" uses that host; plain "GET /path" uses the Host
 * header's host without its port. The file's bytes answer with their length, 404 what is missing.
 *
 * Usage: ContentServer.start(port, root) (port 0 picks a free port; see port()), stop().
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class ContentServer {

    private final HttpServer server;

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves root in the background. */
    public static ContentServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String host = uri.getHost() != null ? uri.getHost()
                        : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
                File file = new File(new File(root, host), uri.getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                OutputStream body = exchange.getResponseBody();
                Files.copy(file.toPath(), body);
                body.close();
            }
        });
        server.start();
        return new ContentServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
