/*
 * Stand-in for the app's content server (http://203.0.113.10/app/...) and its ad-config server
 * (http://ad-config.example//api/get_adds), which can't be had here. It is not part of the app:
 * a small JDK-only HTTP server that serves a folder laid out as <root>/<host>/<path> (the sample
 * content is stubs/content/). Runs and tests reach it through the JVM's http.proxyHost /
 * http.proxyPort setting (127.0.0.1 and this server's port), so every fixed address in the app
 * stays as written and no URL in the app changes.
 *
 * Requests: proxy-form "GET http://host/path" uses that host; plain "GET /path" uses the Host
 * header's host without its port. Repeated slashes in the path are collapsed, %XX escapes are
 * decoded, and paths that would leave the root are refused. GET and HEAD only (405 otherwise),
 * 404 for what is missing, a single "Range: bytes=a-b" is answered with 206. Every response
 * closes its connection.
 *
 * Plain JDK (java.net, java.io), Java 8 source level, no android.* classes: it is compiled with
 * the app's sources but never used by the app itself.
 *
 * Usage: ContentServer.start(port, root) (port 0 picks a free port; see port()), stop();
 * or from the command line: java contentserver.ContentServer PORT ROOT
 */
package contentserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ContentServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final int MAX_HEADER_BYTES = 64 * 1024;

    private final ServerSocket serverSocket;
    private final File root;
    private final ExecutorService workers;
    private final Thread acceptThread;
    private volatile boolean running = true;

    private ContentServer(ServerSocket serverSocket, File root, boolean daemon) {
        this.serverSocket = serverSocket;
        this.root = root;
        this.workers = Executors.newCachedThreadPool(threadFactory("content-server-worker", true));
        this.acceptThread = threadFactory("content-server-accept", daemon).newThread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves root in background daemon threads. */
    public static ContentServer start(int port, File root) throws IOException {
        return start(port, root, true);
    }

    private static ContentServer start(int port, File root, boolean daemon) throws IOException {
        File canonicalRoot = root.getCanonicalFile();
        if (!canonicalRoot.isDirectory()) {
            throw new IOException("not a folder: " + root);
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        ContentServer server = new ContentServer(socket, canonicalRoot, daemon);
        server.acceptThread.start();
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** args: port, root folder. Prints one line, then serves until the process is killed. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java contentserver.ContentServer PORT ROOT");
            System.exit(2);
        }
        ContentServer server = start(Integer.parseInt(args[0]), new File(args[1]), false);
        System.out.println("content server on 127.0.0.1:" + server.port() + " serving " + server.root);
        System.out.flush();
        server.acceptThread.join();
    }

    private static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(daemon);
                return t;
            }
        };
    }

    private void acceptLoop() {
        while (running) {
            final Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                if (!running || serverSocket.isClosed()) {
                    return;
                }
                continue;
            }
            try {
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                });
            } catch (RuntimeException e) {
                closeQuietly(client);
            }
        }
    }

    private void handle(Socket client) {
        try {
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r?\n");
            String[] parts = lines[0].trim().split(" +");
            if (parts.length < 2) {
                sendError(out, 400, "Bad Request", false);
                return;
            }
            String method = parts[0].toUpperCase(Locale.ROOT);
            boolean isHead = "HEAD".equals(method);
            if (!"GET".equals(method) && !isHead) {
                sendError(out, 405, "Method Not Allowed", false);
                return;
            }
            String hostHeader = null;
            String range = null;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = lines[i].substring(colon + 1).trim();
                if ("host".equals(name)) {
                    hostHeader = value;
                } else if ("range".equals(name)) {
                    range = value;
                }
            }
            File file = resolve(parts[1], hostHeader);
            if (file == null) {
                sendError(out, 400, "Bad Request", isHead);
                return;
            }
            if (!file.isFile()) {
                sendError(out, 404, "Not Found", isHead);
                return;
            }
            sendFile(out, file, range, isHead);
        } catch (IOException ignored) {
            // client went away or timed out
        } finally {
            closeQuietly(client);
        }
    }

    /** Reads the request line and headers, up to the blank line; null on an empty connection. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int last1 = -1; // the previous bytes, newest first
        int last2 = -1;
        int b;
        while ((b = in.read()) != -1) {
            buf.write(b);
            if (b == '\n' && buf.size() > 2
                    && (last1 == '\n' || (last1 == '\r' && last2 == '\n'))) {
                break; // "\n\n" or "\n\r\n": the blank line after the headers
            }
            last2 = last1;
            last1 = b;
            if (buf.size() > MAX_HEADER_BYTES) {
                throw new IOException("request head too long");
            }
        }
        if (buf.size() == 0) {
            return null;
        }
        // skip stray empty lines before the request line
        return new String(buf.toByteArray(), LATIN1).replaceFirst("^(\r?\n)+", "");
    }

    /**
     * Maps a request target to a file under root/host/, or null when it can't (no host, a path
     * that leaves the root, a bad escape).
     */
    File resolve(String target, String hostHeader) {
        String host;
        String path;
        String lower = target.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            String rest = target.substring(target.indexOf("://") + 3);
            int slash = indexOfAny(rest, "/?#");
            String authority = slash < 0 ? rest : rest.substring(0, slash);
            path = slash < 0 ? "/" : rest.substring(slash);
            int at = authority.lastIndexOf('@');
            host = stripPort(at < 0 ? authority : authority.substring(at + 1));
        } else if (target.startsWith("/")) {
            if (hostHeader == null) {
                return null;
            }
            host = stripPort(hostHeader);
            path = target;
        } else {
            return null;
        }
        int query = indexOfAny(path, "?#");
        if (query >= 0) {
            path = path.substring(0, query);
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.isEmpty() || host.equals(".") || host.equals("..")
                || indexOfAny(host, "/\\\0") >= 0) {
            return null;
        }
        String decoded = percentDecode(path);
        if (decoded == null || decoded.indexOf('\0') >= 0 || decoded.indexOf('\\') >= 0) {
            return null;
        }
        StringBuilder relative = new StringBuilder();
        for (String segment : decoded.split("/+")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                return null;
            }
            relative.append('/').append(segment);
        }
        try {
            File hostDir = new File(root, host).getCanonicalFile();
            File file = new File(hostDir, relative.toString()).getCanonicalFile();
            String rootPath = root.getPath() + File.separator;
            if (!hostDir.getPath().startsWith(rootPath) || !file.getPath().startsWith(rootPath)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static String stripPort(String authority) {
        String h = authority.trim();
        if (h.startsWith("[")) {
            int end = h.indexOf(']');
            return end < 0 ? h : h.substring(1, end);
        }
        int colon = h.indexOf(':');
        return colon < 0 ? h : h.substring(0, colon);
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Decodes %XX escapes as UTF-8; '+' stays '+' (this is a path, not a form). Null if malformed. */
    private static String percentDecode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(UTF8);
        for (int i = 0; i < raw.length; i++) {
            byte c = raw[i];
            if (c == '%') {
                if (i + 2 >= raw.length) {
                    return null;
                }
                int hi = Character.digit(raw[i + 1], 16);
                int lo = Character.digit(raw[i + 2], 16);
                if (hi < 0 || lo < 0) {
                    return null;
                }
                bytes.write((hi << 4) | lo);
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), UTF8);
    }

    private static void sendFile(OutputStream out, File file, String range, boolean isHead)
            throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) { // suffix: last N bytes
                    long n = Long.parseLong(spec.substring(1).trim());
                    start = Math.max(0, length - n);
                    partial = true;
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String last = spec.substring(dash + 1).trim();
                    if (!last.isEmpty()) {
                        end = Math.min(end, Long.parseLong(last));
                    }
                    partial = true;
                }
            } catch (NumberFormatException e) {
                partial = false;
                start = 0;
                end = length - 1;
            }
            if (partial && (start >= length || start > end)) {
                String headers = "HTTP/1.1 416 Range Not Satisfiable\r\n"
                        + "Content-Range: bytes */" + length + "\r\n"
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n";
                out.write(headers.getBytes(LATIN1));
                out.flush();
                return;
            }
        }
        long count = length == 0 ? 0 : end - start + 1;
        StringBuilder headers = new StringBuilder();
        headers.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Content-Type: ").append(contentType(file)).append("\r\n");
        headers.append("Content-Length: ").append(count).append("\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        if (partial) {
            headers.append("Content-Range: bytes ").append(start).append('-').append(end)
                    .append('/').append(length).append("\r\n");
        }
        headers.append("Cache-Control: no-cache\r\n");
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes(LATIN1));
        if (!isHead && count > 0) {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(start);
                byte[] buf = new byte[8192];
                long left = count;
                while (left > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            } finally {
                raf.close();
            }
        }
        out.flush();
    }

    private static void sendError(OutputStream out, int code, String reason, boolean isHead)
            throws IOException {
        byte[] body = (code + " " + reason + "\n").getBytes(UTF8);
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        if (code == 405) {
            headers.append("Allow: GET, HEAD\r\n");
        }
        headers.append("Content-Type: text/plain; charset=utf-8\r\n");
        headers.append("Content-Length: ").append(body.length).append("\r\n");
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes(LATIN1));
        if (!isHead) {
            out.write(body);
        }
        out.flush();
    }

    static String contentType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        if (ext.equals("json")) {
            return "application/json; charset=utf-8";
        }
        if (ext.equals("png")) {
            return "image/png";
        }
        if (ext.equals("gif")) {
            return "image/gif";
        }
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        }
        if (ext.equals("mp3")) {
            return "audio/mpeg";
        }
        if (ext.equals("wav")) {
            return "audio/wav";
        }
        if (ext.equals("html") || ext.equals("htm")) {
            return "text/html; charset=utf-8";
        }
        if (ext.equals("txt")) {
            return "text/plain; charset=utf-8";
        }
        if (ext.isEmpty() && looksLikeJson(file)) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** True when the first non-blank byte is '{' or '['. */
    private static boolean looksLikeJson(File file) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                int b;
                while ((b = raf.read()) != -1) {
                    if (b == ' ' || b == '\t' || b == '\r' || b == '\n' || b == 0xEF || b == 0xBB
                            || b == 0xBF) {
                        continue; // whitespace or a UTF-8 byte-order mark
                    }
                    return b == '{' || b == '[';
                }
            } finally {
                raf.close();
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
