/*
 * Drives the chat screen under Robolectric against a local chat server that records each request's
 * fields and message list, checking what is sent, what credit it costs and which dialog or reply
 * the user sees. Each test starts a fresh server and writes the same child profile before any
 * activity opens, so requests carry those profile fields, and the server is stopped after each
 * test. Credit is set through IronSourceAds before openChat, so the counter shows that value on
 * open. messages(...) renders a request's history as "role: text" strings so their order can be
 * checked.
 */
package com.nt.santacall.SantaChatUtils;

import static com.nt.santacall.SantaChatUtils.ChatTestSupport.messages;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.nextStarted;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.profile;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.send;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.sendAndAwaitReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.Purchase;
import com.nt.santacall.R;
import com.nt.santacall.SantaHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Chatting with Santa, and the rules of credits, history and notification questions. */
@RunWith(RobolectricTestRunner.class)
public class SantaChatTest {
    /**
     * Application context through which credit and purchase state are written, so activities
     * opened afterwards see them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the recorded requests in arrival order and failWith, which makes the server fail
     * requests with that status.
     */
    private ChatTestSupport server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps requests empty at the start, which the size and isEmpty
        // checks rely on.
        server = ChatTestSupport.startChatServer();
        profile(app, "Mia", "Female", 6, "Oslo", "drawing");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs create, start and resume, so views and the credit counter are ready to use.
     */
    private SantaChatActivity openChat() {
        return Robolectric.buildActivity(SantaChatActivity.class).setup().get();
    }

    @Test
    public void freeUserPaysACreditPerMessageUntilTheCreditDialog() throws Exception {
        // Two credits: the first two sends each take one (2 -> 1 -> 0), and the third send meets
        // an empty balance.
        IronSourceAds.setChatCredit(app, 2);
        SantaChatActivity chat = openChat();
        TextView credit = chat.findViewById(R.id.tv_credit);
        assertEquals("2", credit.getText().toString());

        String reply = sendAndAwaitReply(chat, "Do your reindeer like carrots?");
        assertEquals(1, IronSourceAds.getChatCredit(app));
        // The first request carries the profile fields and only the new user message, as there is
        // no history yet.
        Map<String, String> first = server.requests.get(0);
        assertEquals("Mia", first.get("childName"));
        assertEquals("7", first.get("childAge"));
        assertEquals("Female", first.get("childGender"));
        assertEquals("Oslo", first.get("childCity"));
        assertEquals("drawing", first.get("childInterests"));
        assertEquals(Collections.singletonList("user: Do your reindeer like carrots?"), messages(first));
        assertTrue(reply, reply.startsWith("Ho ho ho, Mia!") && reply.contains("reindeer"));

        sendAndAwaitReply(chat, "What do the elves eat?");
        assertEquals(0, IronSourceAds.getChatCredit(app));
        assertEquals("0", credit.getText().toString());
        // The second request replays the earlier turn, the user's message and then Santa's reply,
        // before the new message.
        assertEquals(Arrays.asList("user: Do your reindeer like carrots?", "assistant: " + reply,
                "user: What do the elves eat?"), messages(server.requests.get(1)));

        // send is used rather than sendAndAwaitReply because with 0 credits no reply comes; the
        // credit dialog appears instead.
        send(chat, "One more question?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.credit_used_dialog_msg),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.tv_upgrade_now).performClick();
        // Upgrade opens the Purchase screen and closes the dialog; the request count staying at 2
        // shows the third message was never sent.
        assertNotNull(nextStarted(Purchase.class));
        assertFalse(dialog.isShowing());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void suggestionFillsTheInput() {
        SantaChatActivity chat = openChat();
        chat.findViewById(R.id.btn_suggestions).performClick();
        // Lets the bottom sheet show and its lists lay out, so view holders exist at the positions
        // clicked below.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView categories = sheet.findViewById(R.id.rv_categories);
        RecyclerView questions = sheet.findViewById(R.id.rv_questions);

        // The category at position 1 fills the question list; its first question must land in the
        // input field and close the sheet.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals("How do you visit so many houses?",
                ((EditText) chat.findViewById(R.id.et_userInput)).getText().toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void offlineSendShowsTheNoInternetDialog() {
        IronSourceAds.setChatCredit(app, 1);
        SantaChatActivity chat = openChat();
        // Clearing the active network makes the connectivity check fail before any credit is taken
        // or any request is made.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        send(chat, "Hello Santa");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        assertEquals(1, IronSourceAds.getChatCredit(app));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverErrorShowsTheErrorReply() throws Exception {
        IronSourceAds.setChatCredit(app, 1);
        // From here the server fails requests with status 500, which the screen turns into the
        // error reply text.
        server.failWith = 500;
        SantaChatActivity chat = openChat();

        assertEquals("Oops! Something went wrong", sendAndAwaitReply(chat, "Hello Santa"));
        // The send button is enabled again after the failure, so the user can try again.
        assertTrue(chat.findViewById(R.id.btn_sendChat).isEnabled());
        // The credit taken before sending is not given back.
        assertEquals(0, IronSourceAds.getChatCredit(app));
    }

    @Test
    public void historyIsTrimmedToTheCharacterLimit() throws Exception {
        IronSourceAds.setChatCredit(app, 3);
        SantaChatActivity chat = openChat();
        // Sizes against an 8000-character history limit: a is 5000, b is 2900, and c is exactly
        // 8000.
        String a = repeat('a', 5000), b = repeat('b', 2900), c = repeat('c', 8000);

        String replyA = sendAndAwaitReply(chat, a);
        // 2900 + the reply fit in 8000; adding the 5000 of a does not, so a and all before it stay out.
        sendAndAwaitReply(chat, b);
        assertEquals(Arrays.asList("assistant: " + replyA, "user: " + b), messages(server.requests.get(1)));
        // A message that alone reaches the limit goes without history.
        sendAndAwaitReply(chat, c);
        assertEquals(Collections.singletonList("user: " + c), messages(server.requests.get(2)));
    }

    @Test
    public void emptyMessagesAndPaidUsersTakeNoCredit() throws Exception {
        IronSourceAds.setChatCredit(app, 1);
        SantaChatActivity chat = openChat();

        // Whitespace-only input counts as empty: no credit is taken and nothing is sent.
        send(chat, "   ");
        assertEquals(1, IronSourceAds.getChatCredit(app));
        assertTrue(server.requests.isEmpty());

        // A purchased user sends without spending credit, so the balance stays at 1 while one
        // request goes out.
        IronSourceAds.setPurchased(app, true);
        sendAndAwaitReply(chat, "Hello Santa");
        assertEquals(1, IronSourceAds.getChatCredit(app));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void longPressCopiesTheUserMessage() throws Exception {
        IronSourceAds.setChatCredit(app, 1);
        SantaChatActivity chat = openChat();
        sendAndAwaitReply(chat, "Hello Santa");

        ((RecyclerView) chat.findViewById(R.id.rv_chatList)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Row 0 is the user's message, added before Santa's reply; a long press must put its text
        // on the clipboard.
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // A null clip yields null, so the assert fails with a message rather than a
        // NullPointerException.
        assertEquals("Hello Santa", clip == null ? null : clip.getItemAt(0).getText().toString());
    }

    @Test
    public void notificationQuestionShowsUnlessItIsAStockText() {
        // Either of the two stock notification texts opens the chat with an empty list; any other
        // question shows as the single item.
        assertEquals(0, chatFromNotification(app.getString(R.string.notification_message_free_user)));
        assertEquals(0, chatFromNotification(app.getString(R.string.notification_message_purchased_user)));
        assertEquals(1, chatFromNotification("Have you written your wish list?"));
    }

    /**
     * Opens the chat as home does after a notification tap, with the flag and question extras, and
     * returns how many items the chat list holds right after setup.
     */
    private int chatFromNotification(String question) {
        Intent intent = new Intent(app, SantaChatActivity.class)
                .putExtra(SantaHomeActivity.EXTRA_notificationClickHomeToChat, true)
                .putExtra(SantaHomeActivity.EXTRA_notificationQuestionsHomeToChat, question);
        SantaChatActivity chat = Robolectric.buildActivity(SantaChatActivity.class, intent).setup().get();
        return ((RecyclerView) chat.findViewById(R.id.rv_chatList)).getAdapter().getItemCount();
    }

    /**
     * Builds a string of count copies of ch, for the exact lengths the history test needs.
     */
    private static String repeat(char ch, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, ch);
        return new String(chars);
    }
}
