/*
 * Shows a paywall that offers a subscription product and a one-time product, lets the user pick
 * one and starts the purchase through IAPCheckNew. On creation it checks IAPCheckNew's shared
 * billing client. If prices were never loaded, it shows a loader and queries product details, and
 * the answer comes back through onDetailsFetchFinished. Otherwise managePrices reads the cached
 * productInfoMap straight away. Any billing failure opens a retry dialog that restarts the IAP
 * check, which reports back through onIAPCheckEnd and loops into the price check again.
 */
package com.nt.santacall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.loader.loader;

/**
 * Both callbacks switch to the UI thread with runOnUiThread before touching any views.
 */
public class Purchase extends BaseActivity implements IAPCheckNew.IAPCheckCallback, IAPCheckNew.DetailsFetchCallback {

    private static final String TAG = "PurchaseTAG";
    ImageView close;
    MaterialCardView weekly, lifetime;
    TextView weeklyPrice, lifetimePrice;
    TextView purchase;
    /**
     * Holds either IronSourceAds.Sub or IronSourceAds.SKU; the card listeners write it and the
     * purchase button reads it.
     */
    String selectedProductID;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    static Activity pnt;
    TextView terms,privacy;
    loader loader;
    TextView trialText;
    /**
     * Filled by managePrices from IAPCheckNew.productInfoMap.
     */
    IAPCheckNew.ProductInfo lifetimeInfo;
    IAPCheckNew.ProductInfo subInfo;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_purchase);
        // init must run before clickListeners, because the listeners use the views it looks up;
        // init also starts the price check.
        init();

        clickListeners();
        pnt = this;
        SantaHomeActivity.isPurchaseShowed = true;
    }

    private void init() {

        close = findViewById(R.id.closePurchaseIV);
        weekly = findViewById(R.id.weekly_layout);
        lifetime = findViewById(R.id.lifetime_layout);
        weeklyPrice = findViewById(R.id.weekly_price);
        lifetimePrice = findViewById(R.id.lifetimePrice);
        purchase = findViewById(R.id.continuePurchaseBtn);
        trialText = findViewById(R.id.trialTextWeekly);

        terms = findViewById(R.id.termsText);
        privacy = findViewById(R.id.privacyText);

        FirebaseConstants.initAnalytics(this);
        FirebaseConstants.logPurchaseShownEvent(this);

        // The weekly card is the default choice, and managePrices sets the button text to match
        // it.
        selectedProductID = IronSourceAds.Sub; // Default selection

        checkBillingClientForPrice();
    }

    public void checkBillingClientForPrice() {
        // Four cases: client not ready shows the alert; first fetch while online queries details;
        // first fetch while offline shows the alert; any later visit reuses the cached prices.
        if (IAPCheckNew.billingClient != null && IAPCheckNew.billingClient.isReady()) {
            if (IAPCheckNew.isFirstTimePurchase) {
                if (isDeviceOnline(Purchase.this)) {
                    startLoader(Purchase.this);
                    Log.d(TAG, "checkBillingClientForPrice:<---Price fetching started--->");
                    // The result arrives in onDetailsFetchFinished, which dismisses the loader and
                    // calls managePrices.
                    IAPCheckNew.queryPurchaseDetails(Purchase.this);
                } else {
                    showAlert();
                }
            } else {
                // Check Billing Prices from IAPCheckNew
                managePrices();
            }
        } else // Billing Client is not ready show error
            showAlert();
    }

    @SuppressLint("SetTextI18n")
    public void managePrices() {
        if (IAPCheckNew.isInitPurchase) {
            lifetimeInfo = IAPCheckNew.productInfoMap.get(IronSourceAds.SKU);
            subInfo = IAPCheckNew.productInfoMap.get(IronSourceAds.Sub);
            // Both products need a non-empty price; if either one is missing, no price is shown
            // and the error path runs.
            if (lifetimeInfo != null && subInfo != null && lifetimeInfo.price != null && subInfo.price != null && !lifetimeInfo.price.isEmpty() && !subInfo.price.isEmpty() ) {
                // Clearing the flag makes later checkBillingClientForPrice calls skip the network
                // query and reuse productInfoMap.
                IAPCheckNew.isFirstTimePurchase = false;

                lifetimePrice.setText(lifetimeInfo.price); // Set One Time Price
                weeklyPrice.setText(subInfo.price); // Set Weekly/Monthly Sub Price

                // For example, trialDays "3" gives "3 Days FREE Trial" and a "Try for FREE"
                // button; the weekly listener later finds the trial by searching for that phrase.
                if (subInfo.trialDays != null && !subInfo.trialDays.isEmpty()) {
                    trialText.setText(subInfo.trialDays + " Days FREE Trial"); // Set Short Description Accordingly
                    purchase.setText("Try for FREE");
                } else {
                    trialText.setText("Cancel Anytime"); // Set Short Description Accordingly
                    purchase.setText("Continue");
                }
            } else if (!isFinishing() && !isDestroyed()) { // IAP Error
                Log.e(TAG, "managePrices:<---IAP Error---> ");
                showAlert();
            }
        } else if (!isFinishing() && !isDestroyed()) { // IAP Error
            Log.e(TAG, "managePrices:<---IAP Error--->");
            showAlert();
        }
    }

    public void showAlert() {
        // The dialog can't be dismissed by tapping outside, so the user must choose Retry or close
        // the paywall with Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(Purchase.this)
                .setTitle("Billing Error!")
                .setMessage("We are unable to fetch billing details at this moment. Would you like to retry?\n\nCheck your internet connection before retrying.")
                .setNegativeButton("Cancel", (dialogInterface, i) -> {
                    finish();
                })
                .setPositiveButton("Retry", (dialogInterface, i) -> {
                    startLoader(Purchase.this);
                    // The check's completion arrives through onIAPCheckEnd, which dismisses this
                    // loader and then either rechecks the prices or closes the screen.
                    IAPCheckNew.startIAPCheck(Purchase.this, false);

                    dialogInterface.dismiss();
                })
                .setCancelable(false);
        builder.create().show();
    }

    public void startLoader(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // The field keeps only the newest loader, and that is the one dismissLoader closes.
            loader = new loader(activity);
            loader.setCancelable(false);
            loader.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loader.show();
        }

    }

    public void dismissLoader(Activity activity) {
        // Both the given activity and this one must still be alive, and the loader must be
        // showing.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !isFinishing() && !isDestroyed() && loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean isDeviceOnline(Context context) {
        // A missing active network or any exception counts as offline and returns false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getActiveNetworkInfo() != null) {
                Log.d(TAG, "isDeviceOnlineInSplash: <-- Network Type --> " + cm.getActiveNetworkInfo().getType());
                return cm.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @SuppressLint("SetTextI18n")
    public void clickListeners() {
        close.setOnClickListener(view -> {
            finish();
        });

        weekly.setOnClickListener(view -> {
            // The selected card gets a red stroke and the other card a white one.
            weekly.setStrokeColor(getResources().getColor(R.color.red_border));
            weekly.invalidate();
            lifetime.setStrokeColor(getResources().getColor(R.color.white));
            lifetime.invalidate();
            selectedProductID = IronSourceAds.Sub;
            // The button label comes from the trialText set by managePrices, so a weekly plan with
            // a trial reads "Try for FREE".
            if (trialText.getText().toString().contains("Days FREE Trial")) {
                purchase.setText("Try for FREE");
            } else {
                purchase.setText("Continue");
            }
        });

        lifetime.setOnClickListener(view -> {
            lifetime.setStrokeColor(getResources().getColor(R.color.red_border));
            lifetime.invalidate();
            weekly.setStrokeColor(getResources().getColor(R.color.white));
            weekly.invalidate();
            selectedProductID = IronSourceAds.SKU;
            purchase.setText("Purchase Now");
        });

        purchase.setOnClickListener(view -> {
            // In test mode the purchase is marked locally without billing and the paywall closes.
            if (IronSourceAds.isTestModeOn) {
                IronSourceAds.setPurchased(Purchase.this, true);
                finish();
            } else {
                IAPCheckNew.handlePurchaseClickEvent(Purchase.this, true, selectedProductID);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Policy pages open in WebViewActivity, which receives the address in the "url"
                // extra.
                Intent intent = new Intent(Purchase.this, WebViewActivity.class);
                String url = "https://policies.example/privacy-policy";
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Purchase.this, WebViewActivity.class);
                String url = "https://policies.example/termsconditions";
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onIAPCheckEnd() {
        runOnUiThread(()->{
            // Waits 1000 ms before dismissing the loader and acting on the result.
            new Handler().postDelayed(() -> {
                dismissLoader(Purchase.this);
                // If the check found a purchase, the paywall closes; otherwise prices are checked
                // again, which may fetch them or show the alert.
                if (!IronSourceAds.isPurchased(Purchase.this)) {
                    checkBillingClientForPrice();
                } else {
                    finish();
                }
            }, 1000);
        });
    }

    @Override
    public void onDetailsFetchFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the details fetch, managePrices either fills in the prices or shows the
                // retry alert again.
                new Handler().postDelayed(() -> {
                    dismissLoader(Purchase.this);
                    managePrices();
                }, 1000);
            }
        });
    }

}
