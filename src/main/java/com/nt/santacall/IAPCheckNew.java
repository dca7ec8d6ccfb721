/*
 * Wraps Google Play Billing in static methods and state shared by the whole app, for two jobs:
 * checking at start-up whether the user already owns the one-time product or subscription, and
 * loading prices to show and buy. startIAPCheck builds and connects the client through
 * initPurchase, then queries owned in-app items and then subscriptions, sets the purchased flag
 * and calls IAPCheckCallback once through dismissLoader. queryPurchaseDetails chains in-app and
 * then subscription detail queries into productInfoMap and calls DetailsFetchCallback. It needs
 * billingClient from initPurchase first. handlePurchaseClickEvent launches the purchase, and the
 * update listener acknowledges it through handlePurchase.
 */
package com.nt.santacall;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IAPCheckNew {

    public final static String TAG = "IAPCheckTAG";
    /**
     * Replaced each time initPurchase runs; every query and acknowledgement goes through the
     * latest instance.
     */
    static BillingClient billingClient;
    public static boolean isFirstTimePurchase = true;
    /**
     * Set by casting the activity passed to startIAPCheck, so that activity must implement
     * IAPCheckCallback or the cast throws.
     */
    public static IAPCheckCallback iapCheckCallback;
    /**
     * When true, purchase results also log success or failure analytics; set on each purchase
     * click.
     */
    static boolean isFromPurchaseScreen;
    /**
     * Set true only once product details arrive; until then a purchase click builds and connects a
     * new billing client first.
     */
    public static boolean isInitPurchase;
    /**
     * Keyed by product ID; filled by queryProductDetails and read when pricing is shown or a
     * purchase is launched.
     */
    public static Map<String, ProductInfo> productInfoMap = new HashMap<>();
    /**
     * Guard for dismissLoader: set true just before the end callback should fire, then cleared by
     * dismissLoader so the callback runs once per check.
     */
    public static boolean iapFinished = false;

    /**
     * False while the in-app purchase query is in flight, true once the subscription query has
     * been issued; it picks which step follows a response.
     */
    public static boolean subChecked;
    public static ArrayList<String> inAppProductIds = new ArrayList<>();
    public static ArrayList<String> subsProductIds = new ArrayList<>();
    /**
     * Same two-step role as subChecked, for the product detail queries.
     */
    public static boolean subDetailsFetched;
    public static boolean isFromSplash, isSplashComplete;
    public static Runnable runnable;
    public static Handler handler;
    public static DetailsFetchCallback detailsFetchCallback;

    /**
     * The activity must implement IAPCheckCallback. The purchased flag is cleared up front
     * (subsProductIds is never empty after the add), so the final flag reflects only what this
     * check finds. Offline, the check ends at once through dismissLoader.
     */
    public static void startIAPCheck(Activity activity, boolean isSplash) {
        FirebaseConstants.initAnalytics(activity);
        iapCheckCallback = (IAPCheckCallback) activity;
        isFromSplash = isSplash;

        inAppProductIds.add(IronSourceAds.SKU);
        subsProductIds.add(IronSourceAds.Sub);
        if (!subsProductIds.isEmpty()) IronSourceAds.setPurchased(activity, false);

        if (isDeviceOnline(activity)) initPurchase(activity);
        else {
            FirebaseConstants.logIAPCheckEvents(4, activity);
            iapFinished = true;
            dismissLoader(activity);
        }
    }

    /**
     * Returns false when no network is active or the system lookup throws, so any failure is
     * treated as offline.
     */
    public static boolean isDeviceOnline(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                Log.d(TAG, "isDeviceOnlineInSplash: <-- Network Type --> " + connectivityManager.getActiveNetworkInfo().getType());
                isOnline = connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    /**
     * Also called again from handlePurchaseClickEvent when details were never loaded. Pending
     * purchases are enabled for one-time products only. On successful setup it starts the
     * owned-purchase query; on setup failure or disconnect it ends the check so the start-up
     * screen is not left waiting.
     */
    public static void initPurchase(final Activity context) {
        Log.d(TAG, "initPurchase:<---Purchase Init--->");

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build();

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<com.android.billingclient.api.Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();

                // Results from a launched billing flow arrive here. Each purchase goes to
                // handlePurchase, which acknowledges it, and the purchased flag is set only after
                // that acknowledgement succeeds.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    Log.e(TAG, "purchaseUpdateListener-- purchases-- " + purchases.toString());
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        handlePurchase(purchase, context);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(TAG, "purchaseUpdateListener-- USER_CANCELED-- ");
                    if (isFromPurchaseScreen) {
                        FirebaseConstants.logPurchaseFailEvent(context);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.e(TAG, "purchaseUpdateListener-- ITEM_ALREADY_OWNED-- ");
                    IronSourceAds.setPurchased(context, true);
                    if (Purchase.pnt != null && !Purchase.pnt.isFinishing() && !Purchase.pnt.isDestroyed())
                        Purchase.pnt.finish();
                } else {
                    Log.e(TAG, "purchaseUpdateListener-- OTHER-- " + billingResult.getResponseCode());
                    if (isFromPurchaseScreen) {
                        FirebaseConstants.logPurchaseFailEvent(context);
                    }
                }
            }
        };
        //Creating billingClient Object
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished:Billing Setup Success");
                // Code 1 marks a successful setup in analytics and code 2 a failed one; the
                // disconnect path below also logs 2.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FirebaseConstants.logBillingClientEvents(context, 1);
                    isAlreadyPurchaseQuery(context);
                } else {
                    FirebaseConstants.logBillingClientEvents(context, 2);
                    iapFinished = true;
                    dismissLoader(context);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected:Billing Service Disconnected");
                FirebaseConstants.logBillingClientEvents(context, 2);
                iapFinished = true;
                dismissLoader(context);
            }
        });
    }


    /**
     * Does nothing if the client is not ready yet. Resetting subChecked makes the chain below run
     * in-app first and then subscriptions.
     */
    public static void isAlreadyPurchaseQuery(final Activity context) {
        if (billingClient.isReady()) {
            subChecked = false;
            queryPurchases(BillingClient.ProductType.INAPP, context);
        }
    }

    /**
     * Calls itself once: the in-app response sees subChecked false, sets it and queries SUBS; the
     * SUBS response then ends the check. For example, an owned in-app item sets the flag on the
     * first response, the SUBS response finds nothing, and the check logs event 1 and calls
     * dismissLoader.
     */
    private static void queryPurchases(String productType, final Activity context) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                        Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> " + purchases);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
                            // Every purchase is acknowledged whatever its product; only the first
                            // product ID of each purchase is matched against the known lists.
                            for (com.android.billingclient.api.Purchase purchase : purchases) {
                                handlePurchase(purchase, context);

                                if (productType.equals(BillingClient.ProductType.INAPP) &&
                                        inAppProductIds.contains(purchase.getProducts().get(0)) &&
                                        purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                                    IronSourceAds.setPurchased(context, true);
                                    Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> One-Time Purchased");
                                } else if (productType.equals(BillingClient.ProductType.SUBS) &&
                                        subsProductIds.contains(purchase.getProducts().get(0)) &&
                                        purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                                    IronSourceAds.setPurchased(context, true);
                                    Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> Subscribed");
                                }
                            }
                        }

                        if (!subChecked) {
                            subChecked = true;
                            queryPurchases(BillingClient.ProductType.SUBS, context);
                        } else {
                            // Both types have been checked here, so the flag is final; event 1
                            // means purchased and event 2 means not purchased.
                            iapFinished = true;
                            if (!IronSourceAds.isPurchased(context)) {
                                IronSourceAds.setPurchased(context, false);
                                FirebaseConstants.logIAPCheckEvents(2, context);
                                Log.d(TAG, "onQueryPurchasesResponse: <---Query Purchase Result---> Not purchased");
                            } else {
                                IronSourceAds.setPurchased(context, true);
                                FirebaseConstants.logIAPCheckEvents(1, context);
                            }
                            dismissLoader(context);
                        }
                    }
                }
        );
    }


    /**
     * The activity must implement DetailsFetchCallback. billingClient must already exist, so
     * startIAPCheck or initPurchase has to run first.
     */
    public static void queryPurchaseDetails(Activity activity) {
        detailsFetchCallback = (DetailsFetchCallback) activity;
        subDetailsFetched = false;
        queryProductDetails(inAppProductIds, BillingClient.ProductType.INAPP);
        Log.d(TAG, "queryPurchaseDetails: <--- INAPP details fetching started --->");
    }

    /**
     * An empty ID list skips the network call but still moves the chain along: the in-app step
     * goes on to subscriptions, and the subscription step finishes.
     */
    private static void queryProductDetails(ArrayList<String> productIds, String productType) {
        if (productIds.isEmpty()) {
            Log.d(TAG, "queryProductDetails: <--- " + productType + " type IDs are empty --->");
            if (!subDetailsFetched) {
                subDetailsFetched = true;
                queryProductDetails(subsProductIds, BillingClient.ProductType.SUBS);
            } else {
                onProductDetailsQueryFinished();
            }
            return;
        }

        ImmutableList.Builder<QueryProductDetailsParams.Product> productListBuilder = ImmutableList.builder();

        for (String productId : productIds) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();
            productListBuilder.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productListBuilder.build())
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                // On an error or an empty list nothing is stored, but the chain still moves on, so
                // the finish check still runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    for (ProductDetails productDetails : productDetailsList) {
                        ProductInfo productInfo = new ProductInfo(productDetails);

                        if (productType.equals(BillingClient.ProductType.INAPP)) {
                            OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                            // For a one-time product the price is its formatted one-time price;
                            // requireNonNull throws if Play returns no one-time offer.
                            productInfo.price = Objects.requireNonNull(oneTimePurchaseOfferDetails).getFormattedPrice();
                        } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                            processSubscriptionDetails(productDetails, productInfo);
                        }

                        productInfoMap.put(productDetails.getProductId(), productInfo);
                    }
                }

                Log.d(TAG, "onProductDetailsResponse: <--- Details fetched for: " + productType + " --->");

                if (!subDetailsFetched) {
                    subDetailsFetched = true;
                    queryProductDetails(subsProductIds, BillingClient.ProductType.SUBS);
                } else {
                    onProductDetailsQueryFinished();
                }
            }
        });
    }

    /**
     * Reads only the first offer's pricing phases. A first phase that bills once with finite
     * recurrence counts as a free or intro trial: for phases P3D then P1M, trialDays becomes "3",
     * and price and period come from the second phase, giving period "1". Otherwise the first
     * phase gives the price and period directly.
     */
    private static void processSubscriptionDetails(ProductDetails productDetails, ProductInfo productInfo) {
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            List<PricingPhase> pricingPhases = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();

            if (!pricingPhases.isEmpty()) {
                PricingPhase pricingPhase = pricingPhases.get(0);
                String billingPeriod = pricingPhase.getBillingPeriod();
                int billingCycleCount = pricingPhase.getBillingCycleCount();
                int recurrenceMode = pricingPhase.getRecurrenceMode();

                if (billingCycleCount == 1 && recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                    productInfo.trialDays = parsePeriodToDays(billingPeriod);
                    if (pricingPhases.size() > 1) {
                        PricingPhase secondPricingPhase = pricingPhases.get(1);
                        productInfo.price = secondPricingPhase.getFormattedPrice();
                        productInfo.period = parseBillingPeriod(secondPricingPhase.getBillingPeriod());
                    }
                } else {
                    productInfo.price = pricingPhase.getFormattedPrice();
                    productInfo.period = parseBillingPeriod(billingPeriod);
                }
            }
        }
    }

    /**
     * Below API 26, java.time is missing, so the ThreeTen backport parses the ISO-8601 period
     * instead. Only the days part is returned, as a string: "P7D" gives "7".
     */
    private static String parsePeriodToDays(String period) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? String.valueOf(Period.parse(period).getDays())
                : String.valueOf(org.threeten.bp.Period.parse(period).getDays());
    }

    /**
     * Returns only the months part as a string, for example "P3M" gives "3", with the same
     * API-level split as parsePeriodToDays.
     */
    private static String parseBillingPeriod(String billingPeriod) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? String.valueOf(Period.parse(billingPeriod).getMonths())
                : String.valueOf(org.threeten.bp.Period.parse(billingPeriod).getMonths());
    }


    /**
     * The callback fires when every ID of either list has details. An empty list counts as
     * complete, since containsAll of nothing is true. If neither list is complete, no callback is
     * sent.
     */
    public static void onProductDetailsQueryFinished() {
        if (productInfoMap.keySet().containsAll(inAppProductIds) || productInfoMap.keySet().containsAll(subsProductIds)) {
            Log.d(TAG, "onProductDetailsQueryFinished: <--- got both details --->");
            isInitPurchase = true;
            detailsFetchCallback.onDetailsFetchFinished();
        }
    }


    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are acknowledged;
     * pending or already acknowledged ones are left alone. The success listener sets the purchased
     * flag and closes the purchase screen.
     */
    private static void handlePurchase(com.android.billingclient.api.Purchase purchase, final Activity context) {
        FirebaseConstants.initAnalytics(context);
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "onAcknowledgePurchaseResponse-- Success-- ");
                    IronSourceAds.setPurchased(context, true);
                    if (isFromPurchaseScreen) {
                        FirebaseConstants.logPurchaseSuccessEvent(context);
                    }
                    if (Purchase.pnt != null && !Purchase.pnt.isFinishing() && !Purchase.pnt.isDestroyed())
                        Purchase.pnt.finish();
                }
                Log.d(TAG, "onAcknowledgePurchaseResponse-- code-- " + billingResult.getResponseCode());
            }
        };

        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }
        }
    }

    /**
     * Needs details for productId in productInfoMap, and those come only from
     * queryPurchaseDetails. If the ID is missing, or the device is offline, the user sees a toast
     * and no flow starts.
     */
    public static void handlePurchaseClickEvent(Activity activity,  boolean isFromPurchase, String productId) {
        isFromPurchaseScreen = isFromPurchase;
        if (isDeviceOnline(activity)) {
            // This rebuilds and reconnects the client, but launchBillingFlow below is called right
            // away, before that new connection reports setup.
            if (!isInitPurchase) initPurchase(activity);

            ProductInfo productInfo = productInfoMap.get(productId);
            if (productInfo != null && productInfo.productDetails != null) {
                String productType = getProductType(productId);

                if (productType == null) {
                    Toast.makeText(activity, "Billing Failed!", Toast.LENGTH_SHORT).show();
                    return;
                }

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = null;

                if (productType.equals(BillingClient.ProductType.INAPP)) {
                    productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productInfo.productDetails)
                                    .build());
                } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                    productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productInfo.productDetails)
                                    .setOfferToken(getOfferTokenForSubscription(productInfo.productDetails))
                                    .build());
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                Toast.makeText(activity, "Billing Failed!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Please check your internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty string when the product has no subscription offers.
     */
    private static String getOfferTokenForSubscription(ProductDetails productDetails) {
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            return productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        return "";
    }

    /**
     * Derives the type from what queryProductDetails stored: only subscription processing sets
     * trialDays or period, so both null means INAPP. It returns null for an unknown ID.
     */
    public static String getProductType(String productId) {
        ProductInfo productInfo = productInfoMap.get(productId);
        if (productInfo != null) {
            if (productInfo.trialDays == null && productInfo.period == null) {
                return BillingClient.ProductType.INAPP;
            }
            return BillingClient.ProductType.SUBS;
        }
        return null;
    }


    /**
     * The activity parameter is not read. The flag check means the end callback fires once even if
     * a failure path and the query chain both reach here.
     */
    public static void dismissLoader(Activity context) {
        if (iapFinished) {
            iapFinished = false;
            iapCheckCallback.onIAPCheckEnd();
        }
    }

    interface ProductDetailsCallback {
        void onResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    public interface IAPCheckCallback {
        void onIAPCheckEnd();
    }

    public interface DetailsFetchCallback {
        void onDetailsFetchFinished();
    }

    /**
     * Holds one product's details and display values. trialDays is a day count and period a month
     * count, both as strings; price is the store's formatted price with currency.
     */
    public static class ProductInfo {
        public ProductDetails productDetails;
        public String trialDays;
        public String period;
        public String price;

        public ProductInfo(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }
    }

}
