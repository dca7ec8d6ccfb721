/*
 * Builds SantaHomeActivity and checks which activity each card and button starts, the photo-source
 * picker behind Make me Santa, and the daily chat credits granted on resume. The notification
 * permission is granted first so that the home screen's request ends at once.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.SantaChatUtils.ChatIntro.ChatIntroActivity;
import com.nt.santacall.SantaChatUtils.SantaChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's cards and buttons, and the daily free chat credits. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Clicks the view and pops the next started activity; if the click started nothing, this
     * throws a NullPointerException.
     */
    private static String tap(SantaHomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cardsAndButtonsOpenTheirScreens() {
        SantaHomeActivity home = Robolectric.buildActivity(SantaHomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), tap(home, R.id.cv_callFromSanta));
        // Without the profile-screen flag the chat card opens the intro; once the flag is set it
        // opens the chat directly.
        assertEquals(ChatIntroActivity.class.getName(), tap(home, R.id.cv_chatWithSanta));
        IronSourceAds.setProfileScreenShown(app, true);
        assertEquals(SantaChatActivity.class.getName(), tap(home, R.id.cv_chatWithSanta));
        assertEquals(settings.class.getName(), tap(home, R.id.img_settings));
        assertEquals(Purchase.class.getName(), tap(home, R.id.tv_purchaseIcon));

        home.findViewById(R.id.cv_makeMeSanta).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // Item 1 of the picker is "Gallery", the index MakeMeSantaTest clicks to pick a photo.
        assertEquals("Gallery", picker.getListView().getAdapter().getItem(1));
    }

    @Test
    public void freeChatCreditsComeOncePerDay() {
        ActivityController<SantaHomeActivity> home = Robolectric.buildActivity(SantaHomeActivity.class).setup();
        // The first resume grants 5 credits.
        assertEquals(5, IronSourceAds.getChatCredit(app));
        home.pause().resume(); // same day: nothing more
        assertEquals(5, IronSourceAds.getChatCredit(app));

        // Moving the last login back a full 24 hours makes the next resume count as a new day,
        // which adds 5 credits for a total of 10.
        IronSourceAds.setLastLogin(app, System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        home.pause().resume(); // a new day
        assertEquals(10, IronSourceAds.getChatCredit(app));
    }
}
