/*
 * Robolectric tests for the purchase path: how the launcher screen routes, what the Purchase
 * paywall shows (prices, plan buttons, links), its billing error dialog, and how IAPCheckNew turns
 * subscription pricing phases into ProductInfo fields. Before each test, setUp clears
 * IAPCheckNew's static client, flags and product collections. After each test, tearDown clears the
 * accounts seeded through PlayAccount, so neither a connected client nor an owned purchase carries
 * into the next test. Most tests first run the launcher through startFromSplash, which lets
 * billing connect; a Purchase built without that step shows the error dialog instead. Delayed work
 * runs only when idle advances the main looper's clock.
 */
package com.nt.santacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayAccount;
import com.android.billingclient.api.ProductDetails;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;

/** The paywall and the paid route from the launcher screen, against the billing stand-in (which answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * Application context, used to read and write the stored intro and purchase flags through
     * IronSourceAds.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before any activity is built, so each test begins with the intro flag already
        // stored.
        IronSourceAds.setIntroShown(app, true);
        // IAPCheckNew keeps its state in statics, which outlive an app start here.
        IAPCheckNew.billingClient = null;
        // Resetting the flags and emptying the product map and id lists makes each test fetch the
        // catalogue anew rather than read prices stored by an earlier test.
        IAPCheckNew.isFirstTimePurchase = true;
        IAPCheckNew.isInitPurchase = false;
        IAPCheckNew.productInfoMap.clear();
        IAPCheckNew.inAppProductIds.clear();
        IAPCheckNew.subsProductIds.clear();
    }

    @After
    public void tearDown() {
        // Without this, a purchase seeded by PlayAccount.own would make the next test take the
        // paid route.
        PlayAccount.clear();
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given number of seconds and runs every
        // task posted or delayed within that span; delayed navigation and price fetches run only
        // through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the app at its launcher screen and returns the screen it moves on to. */
    private Intent startFromSplash() {
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        idle(1);
        // Returns null if the launcher started nothing within that second.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void ownedSubscriptionRoutesFromSplashStraightHome() throws Exception {
        // An owned purchase of the Sub product (purchaseState 0), not yet acknowledged, seeded
        // before the launcher queries billing.
        PlayAccount.own("{\"productId\":\"" + IronSourceAds.Sub + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":0,\"acknowledged\":false}");

        Intent next = startFromSplash();

        assertEquals(SantaHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(IronSourceAds.isPurchased(app));
    }

    @Test
    public void paywallShowsCataloguePlansAndContinueLeavesUserUnpaid() {
        startFromSplash();
        Purchase purchase = Robolectric.buildActivity(Purchase.class).setup().get();
        // Three seconds of looper time let the launcher's and the paywall's billing queries
        // deliver prices.
        idle(3);

        assertEquals("$4.99", text(purchase, R.id.weekly_price));
        assertEquals("$19.99", text(purchase, R.id.lifetimePrice));
        assertEquals("3 Days FREE Trial", text(purchase, R.id.trialTextWeekly));
        assertEquals("Try for FREE", text(purchase, R.id.continuePurchaseBtn));
        // Picking the lifetime plan switches the button to the one-time wording; picking weekly
        // again restores the trial wording.
        purchase.findViewById(R.id.lifetime_layout).performClick();
        assertEquals("Purchase Now", text(purchase, R.id.continuePurchaseBtn));
        purchase.findViewById(R.id.weekly_layout).performClick();
        assertEquals("Try for FREE", text(purchase, R.id.continuePurchaseBtn));

        // Billing answers the flow with a cancel, which IAPCheckNew logs under its tag; the user
        // stays unpaid and the paywall stays open.
        purchase.findViewById(R.id.continuePurchaseBtn).performClick();
        idle(1);
        assertTrue(ShadowLog.getLogsForTag(IAPCheckNew.TAG).stream()
                .anyMatch(log -> log.msg.contains("USER_CANCELED")));
        assertFalse(IronSourceAds.isPurchased(app));
        assertFalse(purchase.isFinishing());

        // Each policy link starts WebViewActivity with the page address in the "url" extra.
        purchase.findViewById(R.id.privacyText).performClick();
        Intent privacy = shadowOf(purchase).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://policies.example/privacy-policy", privacy.getStringExtra("url"));
        purchase.findViewById(R.id.termsText).performClick();
        assertEquals("https://policies.example/termsconditions",
                shadowOf(purchase).getNextStartedActivity().getStringExtra("url"));

        purchase.findViewById(R.id.closePurchaseIV).performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void billingErrorDialogCancelClosesAndRetryFetchesPrices() {
        // Opened before any billing client is connected.
        Purchase first = Robolectric.buildActivity(Purchase.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Billing Error!", shadowOf(dialog).getTitle().toString());
        // Cancel closes the paywall once the looper runs. On a fresh paywall the positive button
        // retries, and after four seconds of looper time it shows the same catalogue prices.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertTrue(first.isFinishing());

        Purchase second = Robolectric.buildActivity(Purchase.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(4);
        assertEquals("$4.99", text(second, R.id.weekly_price));
        assertEquals("$19.99", text(second, R.id.lifetimePrice));
    }

    @Test
    public void priceRulesReadTrialPriceAndPeriodFromThePricingPhases() throws Exception {
        // A single-cycle finite first phase is a trial: its length in days, price and months from
        // the next phase.
        IAPCheckNew.ProductInfo trial = subscription("trial",
                "{\"billingPeriod\":\"P1W\",\"formattedPrice\":\"Free\",\"billingCycleCount\":1,\"recurrenceMode\":2},"
                + "{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"$9.99\",\"recurrenceMode\":1}");
        // P1W is one week, so trialDays is "7"; "$9.99" and the month count "1" are read from the
        // P1M phase that follows.
        assertEquals("7", trial.trialDays);
        assertEquals("$9.99", trial.price);
        assertEquals("1", trial.period);

        // A single phase that recurs without end (recurrenceMode 1) is no trial, so trialDays
        // stays null and P3M gives a period of "3".
        IAPCheckNew.ProductInfo monthly = subscription("monthly",
                "{\"billingPeriod\":\"P3M\",\"formattedPrice\":\"$19.99\",\"recurrenceMode\":1}");
        assertNull(monthly.trialDays);
        assertEquals("$19.99", monthly.price);
        assertEquals("3", monthly.period);

        // Only months are read, so a yearly plan gives "0".
        assertEquals("0", subscription("yearly",
                "{\"billingPeriod\":\"P1Y\",\"formattedPrice\":\"$49.99\",\"recurrenceMode\":1}").period);

        // getProductType looks the id up in productInfoMap, so it answers only for ids the helper
        // stored; "unknown" was never stored and gives null.
        assertEquals(BillingClient.ProductType.SUBS, IAPCheckNew.getProductType("trial"));
        assertEquals(BillingClient.ProductType.SUBS, IAPCheckNew.getProductType("monthly"));
        // A plan with no pricing phases fills neither field and so counts as one-time.
        subscription("empty", "");
        assertEquals(BillingClient.ProductType.INAPP, IAPCheckNew.getProductType("empty"));
        assertNull(IAPCheckNew.getProductType("unknown"));
    }

    /**
     * Builds ProductDetails from Play-style JSON with one offer holding the given phases, fills a
     * new ProductInfo through IAPCheckNew's private static processSubscriptionDetails, and stores
     * it under the id so getProductType can find it. An empty phases string gives an empty
     * pricingPhases array.
     */
    private static IAPCheckNew.ProductInfo subscription(String id, String phases) throws Exception {
        ProductDetails details = PlayAccount.productDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\","
                + "\"subscriptionOfferDetails\":[{\"offerToken\":\"offer\",\"pricingPhases\":[" + phases + "]}]}");
        IAPCheckNew.ProductInfo info = new IAPCheckNew.ProductInfo(details);
        Method process = IAPCheckNew.class.getDeclaredMethod("processSubscriptionDetails",
                ProductDetails.class, IAPCheckNew.ProductInfo.class);
        process.setAccessible(true);
        // A null target works because the method is static; reflection is needed because the
        // method is private.
        process.invoke(null, details, info);
        IAPCheckNew.productInfoMap.put(id, info);
        return info;
    }
}
