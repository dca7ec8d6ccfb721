/*
 * Test helper with two roles. An instance is an HttpHandler on /chat, bound to the port the stub
 * server would use. Its handle method stores each multipart request's fields in requests, then
 * either answers with the failWith status or passes the same body to ChatApi. Static helpers store
 * a profile, type and send a chat message, poll the chat list until a reply has typed out, and
 * pick started activities by class. requests is filled on the server's thread and failWith is set
 * on the test's, so both are shared across threads; a test starts the server before the chat
 * screen sends and stops it in finally.
 */
package com.nt.santacall.SantaChatUtils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ChatApi;
import stubserver.Multipart;
import stubserver.StubServer;

/**
 * Test-only: takes the stub server's port for the chat tests, keeps the fields of every chat
 * request and answers it through the stub's ChatApi (or with the status set in failWith). stop()
 * frees the port. Also the user's steps on the chat screen.
 */
final class ChatTestSupport implements HttpHandler {
    /**
     * Copy-on-write, so the server thread can add entries while the test thread reads them.
     */
    final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a status set by the test is seen by the server thread; 0 means forward to
     * ChatApi.
     */
    volatile int failWith;
    private final HttpServer server;
    private final ChatApi chatApi = new ChatApi();

    private ChatTestSupport() throws IOException {
        // The stub server is stopped first so its port is free to bind.
        StubServer.stop();
        // The port comes from the stubserver.port system property, or 8090 if unset; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.port", 8090)), 0);
        server.createContext("/chat", this);
        server.start();
    }

    static ChatTestSupport startChatServer() throws IOException {
        return new ChatTestSupport();
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The request stream can be read only once, so the body is buffered and handed out as a
        // fresh stream, here to Multipart.parse and below to ChatApi. A null output stream leaves
        // the original one in place.
        byte[] body = exchange.getRequestBody().readAllBytes();
        exchange.setStreams(new ByteArrayInputStream(body), null);
        Map<String, String> fields = new HashMap<>();
        // Each part is kept as text; a repeated field name keeps its last value.
        Multipart.parse(exchange).forEach((name, part) -> fields.put(name, part.text()));
        requests.add(fields);
        if (failWith != 0) {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(failWith, -1);
            exchange.close();
            return;
        }
        exchange.setStreams(new ByteArrayInputStream(body), null);
        chatApi.handle(exchange);
    }

    /** The inputMessages of a request as "role: content" lines. */
    static List<String> messages(Map<String, String> request) {
        List<String> lines = new ArrayList<>();
        // Each inputMessages element must be an object with string role and content fields, or
        // Gson throws.
        for (JsonElement message : JsonParser.parseString(request.get("inputMessages")).getAsJsonArray()) {
            lines.add(message.getAsJsonObject().get("role").getAsString() + ": "
                    + message.getAsJsonObject().get("content").getAsString());
        }
        return lines;
    }

    static void profile(Context context, String name, String gender, int age, String city, String interests) {
        IronSourceAds.setUserName(context, name);
        IronSourceAds.setUserGender(context, gender);
        IronSourceAds.setUserAge(context, age);
        IronSourceAds.setUserCity(context, city);
        IronSourceAds.setUserInterests(context, interests);
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_userInput)).setText(text);
        chat.findViewById(R.id.btn_sendChat).performClick();
        // Idling runs the work the click posts on the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits (at most 15 s) until the last row has typed out a reply (the adapter marks a row
     * hasAnimated when its type-out completes) and returns its text.
     */
    static String awaitReply(Activity chat) throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.rv_chatList);
        // The deadline is wall-clock time because the reply comes from the server on another
        // thread, so looper time alone would not wait for it.
        long deadline = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (System.nanoTime() < deadline) {
            // Each round runs 10 ms of looper time for the type-out, then sleeps 10 ms of real
            // time for the network.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The last row's holder is null until the list has laid it out.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            if (row != null && ((SantaChatAdapter.ChatViewHolder) row).hasAnimated) {
                return ((SantaChatAdapter.ChatViewHolder) row).textView.getText().toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply was typed out");
    }

    static String sendAndAwaitReply(Activity chat, String text) throws InterruptedException {
        send(chat, text);
        return awaitReply(chat);
    }

    /** The next started activity of the given class, skipping others (e.g. Dexter's permission screen). */
    static Intent nextStarted(Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls; the loop ends with null once the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }
}
