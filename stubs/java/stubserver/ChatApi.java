/*
 * Answers a multipart POST with a rule-based Santa reply as {"answer": ...}. handle answers a
 * non-POST with 405. It answers a bad form, a missing field, an age that is not a number, or a
 * message list that does not end in a non-blank user message with 400, and only then calls answer.
 * answer greets by name, quotes the last message and adds topic lines. On the first user turn it
 * also weaves in interests and city; on later turns it mentions the age instead.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the chat API that SantaChatActivity posts to (setting santacall.chat.url).
 * Takes the app's multipart POST (inputMessages as a JSON list of {role, content}, tempId,
 * childName, childAge, childGender, childInterests, childCity) and answers {"answer": "..."}: a
 * rule-based reply that greets the child by name and answers the last user message from its
 * words, using the profile fields. A request missing a field, with an age that is not a number, or
 * whose inputMessages is not a list ending with a user message gets 400.
 */
public class ChatApi implements HttpHandler {

    private static final String[] FIELDS = {"inputMessages", "tempId", "childName", "childAge",
            "childGender", "childInterests", "childCity"};

    /** Topic words and what Santa says about them; the first two topics found are answered. */
    private static final Map<String[], String> TOPICS = new LinkedHashMap<>();

    static {
        TOPICS.put(new String[]{"reindeer", "rudolph", "sleigh", "fly"},
                "My reindeer eat carrots and magic oats, and Rudolph's bright nose leads the sleigh through the clouds.");
        TOPICS.put(new String[]{"elf", "elves", "workshop", "toy"},
                "The elves are humming away in the workshop, painting and wrapping toys all day long.");
        TOPICS.put(new String[]{"cookie", "milk", "treat", "snack", "food"},
                "Warm cookies with a glass of milk are my favourite treat on Christmas Eve.");
        TOPICS.put(new String[]{"gift", "present", "wish", "sharing", "share"},
                "The best gifts come from the heart, and sharing them makes them twice as special.");
        TOPICS.put(new String[]{"school", "homework", "math", "test", "lesson", "study", "learn"},
                "Take it one small step at a time, ask your teacher when something is tricky, and take short breaks.");
        TOPICS.put(new String[]{"friend", "left out", "mad at me"},
                "Good friends listen, share and say sorry. A kind smile is a wonderful way to start.");
        TOPICS.put(new String[]{"sad", "upset", "angry", "scared", "stressed", "brave", "feel", "mess up"},
                "Big feelings are normal. Take a deep breath, tell someone you trust, and remember that Santa believes in you.");
        TOPICS.put(new String[]{"kind", "help", "cheer", "include"},
                "Helping at home, cheering up a friend or saying thank you are kind acts that light up everyone's day.");
        TOPICS.put(new String[]{"snow", "north pole", "cold", "weather"},
                "At the North Pole the snow sparkles all year, and Mrs. Claus keeps the hot cocoa ready.");
        TOPICS.put(new String[]{"chimney", "house", "houses", "visit", "christmas eve"},
                "On Christmas Eve a little Christmas magic lets me visit every home, chimney or no chimney.");
        TOPICS.put(new String[]{"how old", "age", "birthday"},
                "I am hundreds of years young, and I still remember every Christmas.");
    }

    private static final List<String> STOP_WORDS = Arrays.asList(
            "what", "when", "where", "which", "with", "your", "have", "does", "that", "this", "there",
            "about", "would", "could", "should", "santa", "please", "really", "like", "them", "they",
            "from", "some", "much", "many", "will", "just");

    private final Gson gson = new Gson();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, error("POST only"));
                return;
            }
            Map<String, Multipart.Part> parts;
            try {
                parts = Multipart.parse(exchange);
            } catch (Exception e) {
                send(exchange, 400, error("not a multipart form: " + e.getMessage()));
                return;
            }
            for (String field : FIELDS) {
                if (parts == null || !parts.containsKey(field)) {
                    send(exchange, 400, error("missing field " + field));
                    return;
                }
            }
            int age;
            try {
                age = Integer.parseInt(parts.get("childAge").text().trim());
            } catch (NumberFormatException e) {
                send(exchange, 400, error("childAge is not a number"));
                return;
            }
            List<String[]> messages = readMessages(parts.get("inputMessages").text());
            if (messages == null || messages.isEmpty()
                    || !"user".equals(messages.get(messages.size() - 1)[0])
                    || messages.get(messages.size() - 1)[1].trim().isEmpty()) {
                send(exchange, 400, error("inputMessages must be a list ending with a user message"));
                return;
            }
            String answer = answer(messages,
                    parts.get("childName").text().trim(), age,
                    parts.get("childCity").text().trim(),
                    parts.get("childInterests").text().trim());
            JsonObject body = new JsonObject();
            body.addProperty("answer", answer);
            send(exchange, 200, gson.toJson(body));
        } finally {
            exchange.close();
        }
    }

    /** Role and content of each message, or null when the text is not such a list. */
    private static List<String[]> readMessages(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonArray()) {
                return null;
            }
            JsonArray array = root.getAsJsonArray();
            List<String[]> messages = new ArrayList<>();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    return null;
                }
                JsonObject message = element.getAsJsonObject();
                if (!message.has("role") || !message.has("content")
                        || !message.get("role").isJsonPrimitive() || !message.get("content").isJsonPrimitive()) {
                    return null;
                }
                messages.add(new String[]{message.get("role").getAsString(), message.get("content").getAsString()});
            }
            return messages;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String answer(List<String[]> messages, String name, int age, String city, String interests) {
        String question = messages.get(messages.size() - 1)[1].trim();
        String lower = question.toLowerCase(Locale.ROOT);
        StringBuilder reply = new StringBuilder();

        reply.append("Ho ho ho, ").append(name.isEmpty() ? "my friend" : name).append("! ");
        reply.append(question.endsWith("?") ? "You asked me: \"" : "You told me: \"")
                .append(shorten(question)).append("\" ");

        int found = 0;
        // Topics are tried in table order, not in question order, so "cookies and reindeer" gets
        // the reindeer line first, and at most two lines are added.
        for (Map.Entry<String[], String> topic : TOPICS.entrySet()) {
            if (found == 2) {
                break;
            }
            for (String word : topic.getKey()) {
                if (containsWord(lower, word)) {
                    reply.append(topic.getValue()).append(' ');
                    found++;
                    break;
                }
            }
        }
        if (found == 0) {
            String keyWord = longestWord(lower);
            if (keyWord != null) {
                reply.append("How wonderful that you're thinking about ").append(keyWord)
                        .append("! Tell me more about ").append(keyWord).append(", I'd love to hear it. ");
            } else {
                reply.append("Tell me more, I'd love to hear it. ");
            }
        }

        long userTurns = messages.stream().filter(m -> "user".equals(m[0])).count();
        if (userTurns == 1) {
            // The first question of a conversation gets the profile woven in.
            if (!interests.isEmpty()) {
                reply.append("I hear you love ").append(interests).append(". ");
            }
            if (!city.isEmpty()) {
                reply.append("The elves wave hello to everyone in ").append(city).append("! ");
            }
        } else {
            reply.append("Keep the questions coming, ").append(age)
                    .append(" is a wonderful age for big questions! ");
        }
        return reply.toString().trim();
    }

    /**
     * Matches whole words and lets a plural or past ending through, so "cookies" matches cookie
     * and "helped" matches help. "helpful" does not match help, and "butterfly" does not match
     * fly, because a letter sits before it.
     */
    private static boolean containsWord(String text, String word) {
        int from = 0;
        while (true) {
            int at = text.indexOf(word, from);
            if (at < 0) {
                return false;
            }
            boolean startOk = at == 0 || !Character.isLetter(text.charAt(at - 1));
            int end = at + word.length();
            // A plural or past ending still counts ("cookies", "helped").
            boolean endOk = end == text.length() || !Character.isLetter(text.charAt(end))
                    || text.startsWith("s", end) || text.startsWith("es", end) || text.startsWith("ed", end);
            if (startOk && endOk) {
                return true;
            }
            from = at + 1;
        }
    }

    private static String longestWord(String text) {
        String best = null;
        for (String word : text.split("[^\\p{L}]+")) {
            if (word.length() > 3 && word.length() <= 20 && !STOP_WORDS.contains(word) && (best == null || word.length() > best.length())) {
                best = word;
            }
        }
        return best;
    }

    /**
     * A 130-character message is cut to its first 117 characters plus "...", 120 in all.
     */
    private static String shorten(String text) {
        return text.length() > 120 ? text.substring(0, 117) + "..." : text;
    }

    private String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return gson.toJson(body);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
