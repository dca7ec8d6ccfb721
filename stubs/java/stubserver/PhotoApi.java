/*
 * Answers POST /generate by decoding the uploaded photo, drawing a hat plus a beard or cheeks over
 * it, and keeping the PNG in memory under a counter. GET /generated/<n>.png serves that PNG back.
 * An unreadable photo, or a prompt other than santa_male or santa_female, gets 400.
 */
package stubserver;

// Stands in for the photo API (MakeMeSantaActivity.API_makeMeSanta) here: that service cannot be had.

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * POST /generate takes the app's multipart form (file, prompt_id santa_male or santa_female,
 * negative_prompt, tempId), draws a Santa hat over the uploaded photo, with a white beard for
 * santa_male and rosy cheeks for santa_female, and answers {"result": "<url>"};
 * GET /generated/<n>.png serves that image. Anything it cannot read is answered 400.
 */
public class PhotoApi implements HttpHandler {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final Map<Integer, byte[]> generated = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final Gson gson = new Gson();

    public PhotoApi() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equalsIgnoreCase(method) && "/generate".equals(path)) {
                generate(exchange);
            } else if ("GET".equalsIgnoreCase(method) && path.startsWith("/generated/")) {
                serve(exchange, path.substring("/generated/".length()));
            } else {
                exchange.sendResponseHeaders(400, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void generate(HttpExchange exchange) throws IOException {
        Map<String, Multipart.Part> parts;
        try {
            parts = Multipart.parse(exchange);
        } catch (IOException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        Multipart.Part file = parts.get("file");
        Multipart.Part promptId = parts.get("prompt_id");
        BufferedImage photo = null;
        if (file != null && file.data.length > 0) {
            photo = ImageIO.read(new ByteArrayInputStream(file.data));
        }
        String prompt = promptId == null ? "" : promptId.text().trim();
        if (photo == null || !("santa_male".equals(prompt) || "santa_female".equals(prompt))) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(drawSanta(photo, "santa_male".equals(prompt)), "png", png);
        int n = counter.incrementAndGet();
        generated.put(n, png.toByteArray());

        String url = "http://127.0.0.1:" + port(exchange) + "/generated/" + n + ".png";
        byte[] body = gson.toJson(Collections.singletonMap("result", url)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serve(HttpExchange exchange, String name) throws IOException {
        byte[] image = null;
        if (name.matches("\\d{1,9}\\.png")) {
            image = generated.get(Integer.parseInt(name.substring(0, name.length() - ".png".length())));
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    // The port the client reached us on, as its Host header says; the server's own port otherwise.
    private static int port(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null) {
            int colon = host.lastIndexOf(':');
            // A colon counts only when no ']' follows it: in "[::1]" the last colon is inside the
            // brackets, so the local port is used, while "[::1]:8090" gives 8090.
            if (colon >= 0 && host.indexOf(']', colon) < 0) {
                try {
                    return Integer.parseInt(host.substring(colon + 1));
                } catch (NumberFormatException ignored) {
                    // falls through to the local port
                }
            }
        }
        return exchange.getLocalAddress().getPort();
    }

    /**
     * Shapes scale with the photo: on a 400x300 image the hat cone spans x 48 to 352 at y 78, with
     * its tip at (320, 9).
     */
    private static BufferedImage drawSanta(BufferedImage photo, boolean male) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(photo, 0, 0, null);

        // Hat: a red cone leaning right, a white brim and a white bobble at its tip.
        Color red = new Color(200, 16, 32);
        g.setColor(red);
        g.fillPolygon(new Polygon(
                new int[]{w * 12 / 100, w * 88 / 100, w * 80 / 100},
                new int[]{h * 26 / 100, h * 26 / 100, h * 3 / 100}, 3));
        g.setColor(Color.WHITE);
        g.fillRoundRect(w * 8 / 100, h * 22 / 100, w * 84 / 100, h * 9 / 100, w / 20, h / 20);
        g.fillOval(w * 73 / 100, 0, w * 14 / 100, h * 12 / 100);

        if (male) {
            // Beard over the lower face and a moustache above it.
            g.fillOval(w * 15 / 100, h * 62 / 100, w * 70 / 100, h * 50 / 100);
            g.setStroke(new BasicStroke(Math.max(2f, h / 25f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawArc(w * 30 / 100, h * 55 / 100, w * 20 / 100, h * 10 / 100, 0, 180);
            g.drawArc(w * 50 / 100, h * 55 / 100, w * 20 / 100, h * 10 / 100, 0, 180);
        } else {
            // Rosy cheeks and a white fur collar.
            g.setColor(new Color(240, 110, 130));
            g.fillOval(w * 20 / 100, h * 55 / 100, w * 14 / 100, h * 10 / 100);
            g.fillOval(w * 66 / 100, h * 55 / 100, w * 14 / 100, h * 10 / 100);
            g.setColor(Color.WHITE);
            g.fillRect(0, h * 90 / 100, w, h - h * 90 / 100);
        }
        g.dispose();
        return out;
    }
}
