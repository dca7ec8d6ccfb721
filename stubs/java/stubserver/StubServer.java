package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one small replacement server for the services the app talks to and that cannot be had here:
 * the chat API (/chat, ChatApi), the photo API (/generate and /generated/, PhotoApi) and the media
 * host of assets/audio_video_data.json (/media/, the files of stubs/media). Bound to 127.0.0.1;
 * the app is pointed at it by the system properties santacall.chat.url / santacall.photo.url and by
 * the JVM hosts file stubs/hosts (media.example -> 127.0.0.1).
 */
public final class StubServer {

    private static HttpServer server;
    private static ExecutorService executor;

    private StubServer() {
    }

    public static synchronized int start() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        int port = Integer.getInteger("stubserver.port", 8090);
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            httpServer.createContext("/chat", new ChatApi());
            PhotoApi photoApi = new PhotoApi();
            httpServer.createContext("/generate", photoApi);
            httpServer.createContext("/generated/", photoApi);
            httpServer.createContext("/media/", new MediaHandler(
                    new File(System.getProperty("stubserver.media", "stubs/media"))));
            executor = Executors.newFixedThreadPool(4);
            httpServer.setExecutor(executor);
            httpServer.start();
            server = httpServer;
        } catch (IOException e) {
            throw new IllegalStateException("Stub server could not bind 127.0.0.1:" + port, e);
        }
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void main(String[] args) {
        int port = start();
        System.out.println("Stub server listening on http://127.0.0.1:" + port);
    }

    /** Serves the files of the media folder under /media/<file>. */
    private static final class MediaHandler implements HttpHandler {
        private final File root;

        MediaHandler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String name = URLDecoder.decode(
                        exchange.getRequestURI().getRawPath().substring("/media/".length()),
                        StandardCharsets.UTF_8.name());
                File file = new File(root, name);
                boolean inside = file.getCanonicalPath()
                        .startsWith(root.getCanonicalPath() + File.separator);
                if (!inside || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                // a fixed length sets Content-Length, so the app's downloader reports progress
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } finally {
                exchange.close();
            }
        }

        private static String contentType(String name) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".wav")) {
                return "audio/wav";
            } else if (lower.endsWith(".png")) {
                return "image/png";
            }
            return "application/octet-stream";
        }
    }
}
