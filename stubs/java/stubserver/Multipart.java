/*
 * Splits a multipart/form-data body into named parts. parse reads the boundary from Content-Type
 * and loads the whole body, then walks from one delimiter to the next. For each part it takes the
 * headers up to a blank line and the data up to the line break before the next delimiter. A part
 * without a name is dropped, and a repeated name keeps the data of its last part.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in helper of the stub server: parses a multipart/form-data request body (as the app's
 * OkHttp MultipartBody sends it) into its parts, keyed by field name.
 */
public final class Multipart {

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    private Multipart() {
    }

    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static Map<String, Part> parse(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            throw new IOException("Not a multipart body: " + contentType);
        }
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            throw new IOException("Multipart body without boundary");
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // the CRLF before the next delimiter belongs to the delimiter
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            byte[] crlfcrlf = {'\r', '\n', '\r', '\n'};
            int headerEnd = indexOf(body, crlfcrlf, start);
            int dataStart = headerEnd + 4;
            // A part with LF-only line breaks has no CRLFCRLF before its end, so a double LF ends
            // its headers instead.
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, new byte[]{'\n', '\n'}, start);
                dataStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String filename = null;
                for (String line : headers.split("\r?\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        Matcher filenameMatcher = FILENAME.matcher(line);
                        if (filenameMatcher.find()) {
                            filename = filenameMatcher.group(1);
                        }
                        Matcher nameMatcher = NAME.matcher(line);
                        if (nameMatcher.find()) {
                            name = nameMatcher.group(1);
                        }
                    }
                }
                if (name != null) {
                    byte[] data = new byte[Math.max(0, end - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    parts.put(name, new Part(filename, data));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int skipLineBreak(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
