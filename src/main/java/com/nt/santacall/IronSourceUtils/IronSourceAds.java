/*
 * Wraps the LevelPlay mediation SDK for banner and interstitial ads. It also gates premium
 * features behind a watch-an-ad or purchase dialog, and stores app settings in one private
 * SharedPreferences file. A single instance, created by getInstance from an Activity, starts the
 * SDK, and a successful start loads the first interstitial. showInterstitialAdIronSource shows a
 * ready interstitial after a one-second loader. Every outcome reaches the static
 * IronSourceAdCallback, plus a RewardCallBack when the request came from the dialog's Watch Ad
 * button, and the purchased flag read by isPurchased skips ad loading and showing.
 */
package com.nt.santacall.IronSourceUtils;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.nt.santacall.AudioListModel;
import com.nt.santacall.FirebaseConstants;
import com.nt.santacall.Purchase;
import com.nt.santacall.VideoListModel;
import com.nt.santacall.loader.loader;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.Arrays;
import java.util.List;

public class IronSourceAds {
    /**
     * App key handed to LevelPlayInitRequest.Builder when the SDK is started in initIronSource.
     */
    private  static final String Advertisement_key = "YOUR_LEVELPLAY_APP_KEY";
    /**
     * Ad unit for which every loadInterstitialAdIronSource call builds a fresh
     * LevelPlayInterstitialAd.
     */
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Ad unit for the banner views that showBannerAdIronSource creates.
     */
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    public static final String PRIVACY_POLICY = "https://policies.example/privacy-policy";
    public static final String Email = "contact@example.com";
    public static boolean isTestModeOn;
    private static final String TAG = "IronSourceAdsTAG";

    /**
     * Most preference helpers below reassign these before use, so they only ever hold whatever the
     * last helper opened.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    /**
     * The interstitial built by the latest loadInterstitialAdIronSource call, with only that
     * call's listener attached. It is static so showPurchaseDialog can test isAdReady without
     * holding an instance.
     */
    private static LevelPlayInterstitialAd mLevelPlayInterstitialAd;

    /**
     * Loader dialog shown during the one-second wait before an interstitial; only the most
     * recently started one is kept for dismissLoader.
     */
    static loader mLoader;
    public static boolean isPurchaseShown = false;
    /**
     * Current banner view, null before the first showBannerAdIronSource call and again after
     * destroyIronSource.
     */
    private LevelPlayBannerAdView mLevelPlayBannerAd;

    public static final String PLAYSTORE_SUBSCRIPTION_PAGE = "https://play.google.com/store/account/subscriptions";

    public static final String TERMS_CONDITIONS = "https://policies.example/termsconditions";
    public static String SKU="com.nt.santacall.removeads";
    public static String Sub="com.nt.santacall.weekly";

    /**
     * Lazily built singleton; once it exists, later getInstance calls ignore their context
     * argument.
     */
    private static IronSourceAds instance;
    /**
     * Receiver of the reward outcome, taken from the activity only while isForReward is true.
     */
    private RewardCallBack rewardCallBack;
    /**
     * Layout the current banner was added to, kept so destroyIronSource and a failed banner load
     * can empty it.
     */
    LinearLayout linearLayout;

    /**
     * The context must be an Activity because it is cast before the SDK is started; any other
     * Context fails here with ClassCastException.
     */
    private IronSourceAds(Context context) {
        initIronSource((Activity) context);
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test keeps two threads that both saw null from both constructing. Only the first
     * caller's context is used to start the SDK.
     */
    public static IronSourceAds getInstance(Context context) {
        if (instance == null) {
            synchronized (IronSourceAds.class) {
                if (instance == null) {
                    instance = new IronSourceAds(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts LevelPlay with banner and interstitial listed as legacy formats. Init failure is only
     * logged, so no interstitial exists until a later show, dialog or close path calls
     * loadInterstitialAdIronSource.
     */
    public void initIronSource(Activity context) {
        if (context == null) {
            return;
        }

        try {
            List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.BANNER, LevelPlay.AdFormat.INTERSTITIAL);
            LevelPlay.init(context, new LevelPlayInitRequest.Builder(Advertisement_key)
                    .withLegacyAdFormats(legacyAdFormats)
                    .build(), new LevelPlayInitListener() {
                @Override
                public void onInitFailed(@NonNull LevelPlayInitError levelPlayInitError) {
                    Log.d(TAG, "onInitFailed:<---IronSource Init Failed--->" + levelPlayInitError);
                }

                @Override
                public void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration) {
                    Activity activity = context;
                    Log.d(TAG, "onInitSuccess:<---IronSource Init Success--->" + levelPlayConfiguration);
                    // The first interstitial load is posted to the activity's UI thread instead of
                    // running in the listener's own thread.
                    activity.runOnUiThread(() -> loadInterstitialAdIronSource(activity));
                }
            });
        } catch (Exception e) {
            // Exceptions from building the request or calling init are caught and logged here, so
            // a failed start never reaches the caller.
            Log.e(TAG, "initIronSource:<---Exception--->" + e.getMessage());
        }
    }

    //methods for IRON SOURCE BANNER AD  Start
    public void resumeIronSourceAutoRefresh(Context context) {
        // Resuming does nothing when the context is null or no banner has been created yet; a
        // non-Activity context fails at the cast.
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        if (mLevelPlayBannerAd == null) {
            return;
        }
        Log.d(TAG, "resumeIronSource:<---IronSource Resume AutoRefresh--->");
        mLevelPlayBannerAd.resumeAutoRefresh();

    }


    /**
     * Counterpart of resume with the same guards: it does nothing until showBannerAdIronSource has
     * created a banner.
     */
    public void pauseIronSourceAutoRefresh(Context context) {
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        if (mLevelPlayBannerAd == null) {
            return;
        }
        Log.d(TAG, "pauseIronSource:<---IronSource Pause AutoRefresh--->");
        mLevelPlayBannerAd.pauseAutoRefresh();

    }

    /**
     * Destroys the banner, empties its layout and clears the field, so a second call returns at
     * the null check without touching the layout.
     */
    public void destroyIronSource(Context context) {
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        if (mLevelPlayBannerAd == null) {
            return;
        }
        Log.d(TAG, "destroyIronSource:<---IronSource Destroy--->");
        mLevelPlayBannerAd.destroy();
        if(linearLayout !=null){
            linearLayout.removeAllViews();
        }
        mLevelPlayBannerAd = null;
    }

    /**
     * Builds a standard-size banner for BANNER_AD_UNIT_ID inside the given layout, which must be
     * non-null because addView is called on it.
     */
    public void showBannerAdIronSource(Activity activity, LinearLayout linearLayout) {
        if (activity == null) {
            return;
        }
        LevelPlayBannerAdView.Config miniBannerConfig = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(LevelPlayAdSize.BANNER)
                .build();

        // A new banner view is made and added on every call, after any earlier one is destroyed.
        // The layout is kept so destroyIronSource and a load failure can empty it.
        destroyIronSource(activity);
        mLevelPlayBannerAd = new LevelPlayBannerAdView(activity, BANNER_AD_UNIT_ID, miniBannerConfig);
        IronSourceAds.this.linearLayout = linearLayout;
        linearLayout.addView(mLevelPlayBannerAd);

        if (mLevelPlayBannerAd != null) {
            mLevelPlayBannerAd.setBannerListener(new LevelPlayBannerAdViewListener() {
                @Override
                public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
                    Log.d(TAG, "onBannerAdLoaded:<---IronSource BannerAd Loaded--->");
                }

                @Override
                public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
                    Log.d(TAG, "onBannerAdLoadFailed:<---IronSource BannerAd loadFailed--->\n" + levelPlayAdError);
                    // A failed load removes the views from the layout field as it stands when the
                    // callback fires, on the UI thread, leaving the slot empty instead of showing
                    // a blank banner.
                    activity.runOnUiThread(IronSourceAds.this.linearLayout::removeAllViews);
                }

                @Override
                public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdDisplayed(adInfo);
                    Log.d(TAG, "onAdDisplayed:<---IronSource BannerAd Displayed---> ");
                }

                @Override
                public void onAdDisplayFailed(@NonNull LevelPlayAdInfo adInfo, @NonNull LevelPlayAdError error) {
                    LevelPlayBannerAdViewListener.super.onAdDisplayFailed(adInfo, error);
                    Log.d(TAG, "onAdDisplayFailed:<---IronSource BannerAd DisplayFailed---> " + error);
                }

                @Override
                public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
                    LevelPlayBannerAdViewListener.super.onAdClicked(levelPlayAdInfo);
                    Log.d(TAG, "onBannerAdClicked:<---IronSource BannerAd Clicked--->");
                }

                @Override
                public void onAdExpanded(@NonNull LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdExpanded(adInfo);
                    Log.d(TAG, "onAdExpanded:<---IronSource BannerAd Presented---> ");

                }

                @Override
                public void onAdCollapsed(@NonNull LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdCollapsed(adInfo);
                    Log.d(TAG, "onAdCollapsed:<---IronSource BannerAd Dismissed---> ");
                }

                @Override
                public void onAdLeftApplication(@NonNull LevelPlayAdInfo adInfo) {
                    LevelPlayBannerAdViewListener.super.onAdLeftApplication(adInfo);
                    Log.d(TAG, "onBannerAdLeftApplication:<---IronSource BannerAd LeftApp--->");

                }
            });
        }
        // For a purchased user the view is still added to the layout, but no ad request is made,
        // so it stays empty.
        if (!isPurchased(activity)) {
            mLevelPlayBannerAd.loadAd();
        }
    }
    //methods for IRON SOURCE BANNER AD  End

    //methods for IRON SOURCE Rewarded Interstitial AD  Start
    public static IronSourceAdCallback ironSourceAdCallback;

    /**
     * Set true by the purchase dialog's Watch Ad button. While it is true, load and show also take
     * the activity as RewardCallBack, and it goes back to false once a reward result has been
     * delivered.
     */
    boolean isForReward = false;

    /**
     * Called when an interstitial flow ends, whether the ad closed, was skipped for a purchased
     * user, was not ready or failed to display.
     */
    public interface IronSourceAdCallback {
        void onIronSourceAdEnd();
    }

    /**
     * Gets true only after a shown interstitial closes, and false when the ad was skipped, not
     * ready or failed to display.
     */
    public interface RewardCallBack {
        void onRewardCallBack(boolean isRewarded);
    }


    /**
     * The activity must implement IronSourceAdCallback, and also RewardCallBack when isForReward
     * is set, because both are plain casts. Each call also makes this activity the static
     * end-of-ad receiver, replacing any earlier one.
     */
    public void showInterstitialAdIronSource(Activity activity) {
        if (activity == null) {
            return;
        }
        ironSourceAdCallback = (IronSourceAdCallback) activity;
        if (isForReward)
            rewardCallBack = (RewardCallBack) activity;

        // Example: a purchased user with isForReward true gets onIronSourceAdEnd, then
        // onRewardCallBack(false), the flag is cleared, and no loader or ad appears.
        if (isPurchased(activity)) {

            if (ironSourceAdCallback != null)
                ironSourceAdCallback.onIronSourceAdEnd();


            if (isForReward && rewardCallBack != null) {
                rewardCallBack.onRewardCallBack(false);
                isForReward = false;
            }


            return;
        }
        startLoader(activity);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; the body runs 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing or destroyed after the delay, nothing below runs,
                // so neither callback fires for this request.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    dismissLoader(activity);

                    // A ready ad is shown here, and its listener reports the result later through
                    // onAdClosed or onAdDisplayFailed.
                    if (mLevelPlayInterstitialAd != null && mLevelPlayInterstitialAd.isAdReady()) {
                        Log.d(TAG, "showInterstitialAdIronSource: <--- Ad ready ---> ");
                        mLevelPlayInterstitialAd.showAd(activity);
                    } else {
                        Log.d(TAG, "showInterstitialAdIronSource:<---Ad showing---> ");
                        // When no ad is ready, a new load starts for next time and the caller is
                        // told at once that the flow ended without a reward.
                        loadInterstitialAdIronSource(activity);

                        if (ironSourceAdCallback != null)
                            ironSourceAdCallback.onIronSourceAdEnd();
                        if (isForReward && rewardCallBack != null) {
                            rewardCallBack.onRewardCallBack(false);
                            isForReward = false;
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Replaces the interstitial object, attaches a listener bound to this activity and starts
     * loading it. Successful SDK start, each close, each display failure, a not-ready show and a
     * not-ready purchase dialog all call this, so a loaded ad is normally waiting.
     */
    public void loadInterstitialAdIronSource(Activity activity) {
        if (activity == null) {
            return;
        }
        ironSourceAdCallback = (IronSourceAdCallback) activity;

        if (isForReward)
            rewardCallBack = (RewardCallBack) activity;

        // Analytics is initialised for this activity before any of the listener's
        // logAdvertiseEvent calls can fire.
        FirebaseConstants.initAnalytics(activity);
        mLevelPlayInterstitialAd = new LevelPlayInterstitialAd(INTERSTITIAL_AD_UNIT_ID);

        mLevelPlayInterstitialAd.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(LevelPlayAdInfo iSDemandOnlyInterstitialAdInfo) {
                Log.d(TAG, "onAdLoaded:<---IronSource interstitialAd Loaded--->");
            }

            @Override
            public void onAdLoadFailed(LevelPlayAdError iSDemandOnlyInterstitialAdError) {
                Log.d(TAG, "onAdLoadFailed:<---IronSource interstitialAd Failed--->\n" + iSDemandOnlyInterstitialAdError);
                // A load failure only logs event code 3 and starts no retry; the next load comes
                // from a later show, dialog or close path.
                FirebaseConstants.logAdvertiseEvent(activity, 3);

            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo iSDemandOnlyInterstitialAdInfo) {
                Log.d(TAG, "onAdDisplayed:<---IronSource interstitialAd Shown Successfully--->");
            }


            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
                LevelPlayInterstitialAdListener.super.onAdClicked(adInfo);
                Log.d(TAG, "onAdClicked:<---IronSource interstitialAd clicked--->" );
            }

            @Override
            public void onAdClosed(@NonNull LevelPlayAdInfo iSDemandOnlyInterstitialAdInfo) {
                LevelPlayInterstitialAdListener.super.onAdClosed(iSDemandOnlyInterstitialAdInfo);
                Log.d(TAG, "onAdClosed:<---IronSource interstitialAd closed--->" + iSDemandOnlyInterstitialAdInfo);
                // On close the end callback runs first, then the reward result true if one was
                // requested, then a reload and event code 1.
                if (ironSourceAdCallback != null)
                    ironSourceAdCallback.onIronSourceAdEnd();
                if (isForReward && rewardCallBack != null) {
                    rewardCallBack.onRewardCallBack(true);
                    isForReward = false;
                }
                // The reload replaces mLevelPlayInterstitialAd, so the ad object that just closed
                // is never shown again.
                loadInterstitialAdIronSource(activity);
                FirebaseConstants.logAdvertiseEvent(activity, 1);

            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdError iSDemandOnlyInterstitialAdError, @NonNull LevelPlayAdInfo iSDemandOnlyInterstitialAdInfo) {
                LevelPlayInterstitialAdListener.super.onAdDisplayFailed(iSDemandOnlyInterstitialAdError, iSDemandOnlyInterstitialAdInfo);
                Log.d(TAG, "onAdDisplayFailed:<---IronSource interstitialAd onAdDisplayFailed--->\n" + iSDemandOnlyInterstitialAdError);
                // On display failure the end callback runs with reward false, a reload starts, and
                // event code 2 is logged.
                if (ironSourceAdCallback != null)
                    ironSourceAdCallback.onIronSourceAdEnd();
                if (isForReward && rewardCallBack != null) {
                    rewardCallBack.onRewardCallBack(false);
                    isForReward = false;
                }
                loadInterstitialAdIronSource(activity);

                FirebaseConstants.logAdvertiseEvent(activity, 2);

            }


            @Override
            public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
                LevelPlayInterstitialAdListener.super.onAdInfoChanged(adInfo);
            }

        });

        if (mLevelPlayInterstitialAd != null) {
            Log.d(TAG, "loadInterstitialAdIronSource:<---LoadAd for interstitial---> ");
            mLevelPlayInterstitialAd.loadAd();
        }
    }

    //methods for IRON SOURCE Rewarded Interstitial AD  End
    static AlertDialog alertDialog;

    /**
     * Dismisses any earlier dialog so alertDialog tracks at most one. With no ready interstitial,
     * the user goes straight to the Purchase screen with place stored in
     * FirebaseConstants.PlaceValue, and a load starts so Watch Ad can be offered next time.
     * Otherwise it offers Cancel, Get Premium and Watch Ad.
     */
    public static void showPurchaseDialog(Activity activity, String place) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }



        if (mLevelPlayInterstitialAd == null || !mLevelPlayInterstitialAd.isAdReady()) {
            FirebaseConstants.PlaceValue = place;
            activity.startActivity(new Intent(activity, Purchase.class));
            getInstance(activity).loadInterstitialAdIronSource(activity);
            return;
        }


        // setCancelable(false) means back and outside taps do nothing, so only one of the three
        // buttons closes the dialog.
        alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage("This feature is only available to premium users. Watch an ad or upgrade to premium to access it.")
                .setCancelable(false)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("Get Premium", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The place is recorded before the Purchase screen starts, matching the
                        // no-ad branch above.
                        FirebaseConstants.PlaceValue = place;
                        activity.startActivity(new Intent(activity, Purchase.class));
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Watch Ad", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Watch Ad sets the reward flag before showing, so the activity must also
                        // implement RewardCallBack for the cast in showInterstitialAdIronSource.
                        IronSourceAds instance = IronSourceAds.getInstance(activity);
                        instance.isForReward = true;
                        instance.showInterstitialAdIronSource(activity);
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * Plain acknowledgement dialog; it is not stored in alertDialog, so showPurchaseDialog never
     * dismisses it.
     */
    public static void showRewardFailDialog(Activity context) {
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }

        new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage("There is an error while loading ad. Please try again later.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Unlock flags are keyed by the video URI itself, in the same preferences file as every other
     * setting, and a URI never set reads as locked.
     */
    public static void setVideoUnlock(Context context, String videoUri, boolean isUnlocked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("santaCallSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(videoUri, isUnlocked);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isVideoUnlock call straight after already sees the new value.
        editor.apply();
    }

    public static boolean isVideoUnlock(Context context, String videoUri) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("santaCallSharedPref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(videoUri, false);
    }

    public static void setUniqueID(Context context, String uniqueID) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("uniqueID", uniqueID);
        editor.apply();
    }

    public static String getUniqueID(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("uniqueID", "");
    }

    /**
     * This flag is read by isPurchased on every ad path: banners skip loadAd, and interstitial
     * requests end at once with reward false.
     */
    public static void setPurchased(Context context, boolean isPurchased) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isPurchasedAdvertisement", isPurchased);
        editor.apply();
    }

    public static boolean isPurchased(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isPurchasedAdvertisement", false);
    }

    /**
     * Despite its parameter name, this only writes isIntroShown; the purchase flag is left
     * untouched.
     */
    public static void setIntroShown(Context context, boolean isPurchased) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isIntroShown", isPurchased);
        editor.apply();
    }

    public static boolean getIntroShown(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isIntroShown", false);
    }

    /**
     * Likewise this only writes isProfileScreenShown, whatever the parameter is called.
     */
    public static void setProfileScreenShown(Context context, boolean isPurchased) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isProfileScreenShown", isPurchased);
        editor.apply();
    }

    public static boolean getProfileScreenShown(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isProfileScreenShown", false);
    }

    /**
     * The timestamp is stored as a long, and getLastLogin returns 0 when nothing was saved.
     */
    public static void setLastLogin(Context context, long timestamp) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putLong("last_login", timestamp);
        editor.apply();
    }

    public static long getLastLogin(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getLong("last_login", 0);
    }

    /**
     * credits and used_credits are separate keys, and neither setter changes the other.
     */
    public static void setChatCredit(Context context, int credits) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("credits", credits);
        editor.apply();
    }

    public static int getChatCredit(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("credits", 0);
    }

    public static void setUsedCredits(Context context, int used_credits) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("used_credits", used_credits);
        editor.apply();
    }

    public static int getUsedCredits(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("used_credits", 0);
    }

    public static void setNotificationSchedule(Context context, boolean isScheduled) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("notificationScheduled", isScheduled);
        editor.apply();
    }

    public static boolean isNotificationSchedule(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("notificationScheduled", false);
    }

    public static void setOnceOpened(Context context, boolean isOpened) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isOnceOpened", isOpened);
        editor.apply();
    }

    public static boolean getOnceOpened(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isOnceOpened", false);
    }

    public static void saveAudioSelectionId(Context context, int id) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("savedAudioId", id);
        editor.apply();
    }

    /**
     * Returns -1 when no audio selection was saved; the int is boxed, so the result is never null.
     */
    public static Integer getAudioSelectionId(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("savedAudioId", -1);
    }

    public static void saveVideoSelectionId(Context context, int id) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("savedVideoId", id);
        editor.apply();
    }

    public static Integer getVideoSelectionId(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("savedVideoId", -1);
    }

    public static void saveRadioSelectionId(Context context, int id) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("savedRadioId", id);
        editor.apply();
    }

    /**
     * Unlike audio and video, the radio selection defaults to 1 rather than -1.
     */
    public static Integer getRadioSelectionId(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("savedRadioId", 1);
    }

    public static boolean isReviewGiven(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isReviewGiven", false);
    }

    public static void setReviewPref(Context context, boolean isGiven) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isReviewGiven", isGiven);
        editor.apply();
    }

    public static boolean isAppShared(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAppSharingDone", false);
    }

    public static void setSharingPref(Context context, boolean isGiven) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putBoolean("isAppSharingDone", isGiven);
        editor.apply();
    }

    /**
     * Returns -1 when no timer has been saved.
     */
    public static int getSelectedTimer(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("timerForCall", -1);
    }

    public static void saveTimerInShared(Context context, int timerCount) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("timerForCall", timerCount);
        editor.apply();
    }
    /**
     * The value passed as photoUri is stored under the selected video name key.
     */
    public static void saveSelectedVideoName(Context context, String photoUri) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("savedSelectedVideoName", photoUri);
        editor.apply();
    }

    public static String getSelectedVideoName(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("savedSelectedVideoName", "");
    }


    /**
     * Gson serialises the whole model into one string under selectedModel, and getModelFromPref
     * parses it back by field name.
     */
    public static void saveModelInPref(Context context, VideoListModel model) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        editor = sharedPreferences.edit();
        editor.putString("selectedModel", json);
        editor.apply();
    }

    public static VideoListModel getModelFromPref(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("selectedModel", "");
        return gson.fromJson(json, VideoListModel.class);
    }


    /**
     * Audio models use their own key, so saving one never overwrites the saved video model.
     */
    public static void saveAudioModelInPref(Context context, AudioListModel model) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        editor = sharedPreferences.edit();
        editor.putString("selectedAudioModel", json);
        editor.apply();
    }

    public static AudioListModel getAudioModelFromPref(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("selectedAudioModel", "");
        return gson.fromJson(json, AudioListModel.class);
    }

    //User Signup Info Start
    public static void setUserName(Context context, String childName) {
        // Signup data is stored under child-prefixed keys such as childName, next to the other
        // settings in the same file.
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("childName", childName);
        editor.apply();
    }

    public static String getUserName(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("childName", "");
    }

    public static void setUserGender(Context context, String childGender) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("childGender", childGender);
        editor.apply();
    }

    public static String getUserGender(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("childGender", "");
    }

    public static void setUserAge(Context context, int childAge) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("childAge", childAge);
        editor.apply();
    }

    /**
     * Age reads as 12 when none was saved.
     */
    public static int getUserAge(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getInt("childAge", 12);
    }

    public static void setUserCity(Context context, String childCity) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("childCity", childCity);
        editor.apply();
    }

    public static String getUserCity(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("childCity", "");
    }

    public static void setUserInterests(Context context, String childInterests) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("childInterests", childInterests);
        editor.apply();
    }

    public static String getUserInterests(Context context) {
        sharedPreferences = context.getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        return sharedPreferences.getString("childInterests", "");
    }
    //User Signup Info End


    //Start Loader
    public static void startLoader(Activity context) {
        // Each call builds and shows a new non-cancellable loader with a transparent window
        // background; the field keeps only the newest, which dismissLoader closes.
        if (context == null) {
            return;
        }
        mLoader = new loader(context);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mLoader.show();
    }

    /**
     * Returns early when the activity is finishing or destroyed, and dismisses only a loader still
     * showing, so repeated calls do nothing further.
     */
    public static void dismissLoader(Activity context) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

}
