/*
 * Taps each settings row and checks the intent it starts: a share chooser, web pages with URLs
 * from IronSourceAds, the store subscription page and a mail draft, and finally the back row
 * closing the screen.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each settings row fires its intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the view and pops the started intent, so each call sees only the intent from its own
     * tap.
     */
    private static Intent tap(settings screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowsShareOpenPagesAndMail() {
        settings screen = Robolectric.buildActivity(settings.class).setup().get();

        Intent chooser = tap(screen, R.id.tv_shareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text links to this app's store listing by package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + screen.getPackageName()));

        Intent privacy = tap(screen, R.id.tv_privacyPolicy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(IronSourceAds.PRIVACY_POLICY, privacy.getStringExtra("url"));
        assertEquals(IronSourceAds.TERMS_CONDITIONS, tap(screen, R.id.tv_termsConditions).getStringExtra("url"));

        Intent subscription = tap(screen, R.id.tv_manageSubscription);
        assertEquals(Intent.ACTION_VIEW, subscription.getAction());
        assertEquals(IronSourceAds.PLAYSTORE_SUBSCRIPTION_PAGE, subscription.getDataString());

        Intent mail = tap(screen, R.id.tv_contactUs);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + IronSourceAds.Email, mail.getDataString());

        screen.findViewById(R.id.tv_back_settings).performClick();
        assertTrue(screen.isFinishing());
    }
}
