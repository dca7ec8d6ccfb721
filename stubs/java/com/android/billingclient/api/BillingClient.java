// Stands in here for Google Play Billing's client: the Play Store's billing service cannot run on this machine.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers as the Play Store would for an account that has bought nothing: products come from the
 * catalogue billing-catalogue.json on the class path, and every purchase flow ends with the user
 * backing out. All answers arrive on the main thread, after the call returns.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    static final String CATALOGUE = "billing-catalogue.json";

    /**
     * The Play account's purchases. Nothing in this stand-in adds to it (no flow completes a
     * purchase); only test code of this package adds to it.
     */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, unlike Play Billing, which throws
         * IllegalArgumentException; a null listener fails only later, inside launchBillingFlow's
         * posted callback.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike Play, where setup can
     * fail or the connection can drop; ready stays true from then on.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        mainHandler.post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            if (!ready) {
                responseListener.onQueryPurchasesResponse(disconnected(), purchases);
                return;
            }
            // Only purchases in ownedPurchases whose product id is also in the catalogue with the
            // requested type come back; Play needs no catalogue for this.
            List<ProductDetails> catalogue = readCatalogue();
            for (Purchase purchase : ownedPurchases) {
                for (ProductDetails details : catalogue) {
                    if (purchase.getProducts().contains(details.getProductId())
                            && details.getProductType().equals(params.getProductType())) {
                        purchases.add(purchase);
                        break;
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (!ready) {
                responseListener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(found));
                return;
            }
            List<ProductDetails> catalogue = readCatalogue();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (ProductDetails details : catalogue) {
                    if (details.getProductId().equals(product.getProductId())
                            && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                    }
                }
            }
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
        });
    }

    /**
     * The purchase screen opens and the user leaves it without paying, so the listener hears
     * USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        mainHandler.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Any non-empty token gets OK, even one of no owned purchase, and no purchase becomes
        // acknowledged here; Play checks the token with its servers.
        mainHandler.post(() -> {
            if (!ready) {
                responseListener.onAcknowledgePurchaseResponse(disconnected());
            } else if (params.getPurchaseToken() == null || params.getPurchaseToken().isEmpty()) {
                responseListener.onAcknowledgePurchaseResponse(
                        new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token."));
            } else {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static List<ProductDetails> readCatalogue() {
        List<ProductDetails> catalogue = new ArrayList<>();
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream(CATALOGUE)) {
            if (in == null) return catalogue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            JSONArray products = new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
            for (int i = 0; i < products.length(); i++) {
                catalogue.add(new ProductDetails(products.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable billing catalogue " + CATALOGUE, e);
        }
        return catalogue;
    }
}
