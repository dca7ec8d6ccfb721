/*
 * Robolectric tests for the chat profile. The first test opens the chat intro from the home
 * screen's chat card and fills its five pages in order (name, gender, age, city, interests),
 * pressing the same button after each. It checks that the last press opens SantaChatActivity,
 * finishes the intro and stores every value through IronSourceAds. The second test seeds a profile
 * and one chat credit and edits every field in EditProfileActivity, opened from the chat screen.
 * It then sends a message to ChatTestSupport's local server and checks that the request carries
 * the edited profile.
 */
package com.nt.santacall.SantaChatUtils;

import static com.nt.santacall.SantaChatUtils.ChatTestSupport.messages;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.nextStarted;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.profile;
import static com.nt.santacall.SantaChatUtils.ChatTestSupport.sendAndAwaitReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.SantaChatUtils.ChatIntro.ChatIntroActivity;
import com.nt.santacall.SantaHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/** The five profile pages and editing the profile later. */
@RunWith(RobolectricTestRunner.class)
public class ChatProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fiveProfilePagesAreSavedAndTheLastOpensChat() {
        SantaHomeActivity home = Robolectric.buildActivity(SantaHomeActivity.class).setup().get();
        home.findViewById(R.id.cv_chatWithSanta).performClick();
        // nextStarted drops any other screens started before the intro, so the intent found is the
        // intro's own.
        Intent introIntent = nextStarted(ChatIntroActivity.class);
        assertNotNull(introIntent);
        ActivityController<ChatIntroActivity> controller = Robolectric.buildActivity(ChatIntroActivity.class, introIntent).setup();
        ChatIntroActivity intro = controller.get();
        TextView next = intro.findViewById(R.id.nextBtnChatIntro);

        ((EditText) intro.findViewById(R.id.et_userName)).setText("  Mia ");
        next.performClick();
        // Idling after each press lets the page change settle before the next page's view is used.
        ShadowLooper.idleMainLooper();
        intro.findViewById(R.id.iv_female).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        ((NumberPicker) intro.findViewById(R.id.agePicker)).setValue(5);
        next.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) intro.findViewById(R.id.et_userCity)).setText("Oslo");
        next.performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) intro.findViewById(R.id.et_userInterests)).setText("drawing and snow");
        // On the fifth page the button carries the chat wording instead of the plain next label.
        assertEquals(app.getString(R.string.chat_with_santa_now), next.getText().toString());
        next.performClick();
        // Running the intro through to destroy means anything it does on pause, stop or destroy
        // has also happened before the checks.
        controller.pause().stop().destroy();

        assertNotNull(nextStarted(SantaChatActivity.class));
        assertTrue(intro.isFinishing());
        assertTrue(IronSourceAds.getProfileScreenShown(app));
        assertEquals("Mia", IronSourceAds.getUserName(app));
        assertEquals("Female", IronSourceAds.getUserGender(app));
        assertEquals(5, IronSourceAds.getUserAge(app));
        assertEquals("Oslo", IronSourceAds.getUserCity(app));
        assertEquals("drawing and snow", IronSourceAds.getUserInterests(app));
    }

    @Test
    public void editedProfileIsWhatTheNextMessageSends() throws Exception {
        // The server takes the stub server's port and must be stopped in finally, or later tests
        // cannot bind that port.
        ChatTestSupport server = ChatTestSupport.startChatServer();
        try {
            profile(app, "Mia", "Female", 6, "Oslo", "drawing");
            // A credit balance of 1 is stored before the chat screen starts, for the one message
            // sent below.
            IronSourceAds.setChatCredit(app, 1);
            ActivityController<SantaChatActivity> chatController = Robolectric.buildActivity(SantaChatActivity.class).setup();
            chatController.get().findViewById(R.id.btn_editProfile).performClick();
            Intent editIntent = nextStarted(EditProfileActivity.class);
            assertNotNull(editIntent);
            // The chat screen is paused and stopped while the edit screen is in front, then
            // restarted and resumed after saving, as Android does when returning to it.
            chatController.pause().stop();

            EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
            // The edit screen opens filled with the stored profile.
            assertEquals("Mia", ((EditText) edit.findViewById(R.id.et_editName)).getText().toString());
            ((EditText) edit.findViewById(R.id.et_editName)).setText("Leo");
            edit.findViewById(R.id.rb_editMale).performClick();
            ((NumberPicker) edit.findViewById(R.id.editAgePicker)).setValue(8);
            ((EditText) edit.findViewById(R.id.et_editCity)).setText("Rome");
            ((EditText) edit.findViewById(R.id.et_editInterests)).setText("football");
            edit.findViewById(R.id.btn_saveProfile).performClick();
            assertTrue(edit.isFinishing());

            chatController.restart().resume();
            String reply = sendAndAwaitReply(chatController.get(), "Hello Santa");
            Map<String, String> request = server.requests.get(0);
            assertEquals("Leo", request.get("childName"));
            assertEquals("Male", request.get("childGender"));
            // The picker value 8 is expected to arrive as childAge "9", while name, gender, city
            // and interests go through as entered.
            assertEquals("9", request.get("childAge"));
            assertEquals("Rome", request.get("childCity"));
            assertEquals("football", request.get("childInterests"));
            // Only the new user line is sent as inputMessages, and the reply must greet the edited
            // name.
            assertEquals(Collections.singletonList("user: Hello Santa"), messages(request));
            assertTrue(reply, reply.startsWith("Ho ho ho, Leo!"));
        } finally {
            server.stop();
        }
    }
}
