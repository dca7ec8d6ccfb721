/*
 * Sends Firebase Analytics events for billing setup, purchase checks and screens, ads, scheduled
 * calls, home clicks and the chat and image-generation APIs. Each log method first refreshes the
 * shared static analytics handle from the given Activity, then fills a new Bundle using the key
 * and value constants defined here and logs it under a fixed event name. Integer codes from
 * callers choose which string value goes into the bundle. The purchase and home-click events copy
 * the mutable PlaceValue field, so callers set it before logging; logCallEvent reads the current
 * selection from splash.
 */
package com.nt.santacall;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseConstants {


    //Names Of Events
    public static final String BillingClientTAG = "BillingClient";
    public static final String IAPCheckTAG = "IAPCheck";
    public static final String PurchaseShownTAG = "PurchaseShown";
    public static final String PurchaseSuccessTAG = "PurchaseSuccess";
    public static final String PurchaseFailTAG = "PurchaseFail";
    public static final String AdvertiseTAG = "Advertise";
    public static final String AudioCallTAG = "AudioCall";
    public static final String VideoCallTAG = "VideoCall";
    public static final String HomeSectionClickTAG = "HomeSectionClick";
    public static final String ChatAPISuccessTAG = "ChatAPISuccess";
    public static final String ChatAPIFailedTAG = "ChatAPIFailed";
    public static final String CreditNotificationTAG = "CreditNotification";
    public static final String MakeMeSantaAPISuccessTAG = "MakeMeSantaAPISuccess";
    public static final String MakeMeSantaAPIFailedTAG = "MakeMeSantaAPIFailed";


    /**
     * Shared handle, reassigned by every log method through initAnalytics; it stays null until the
     * first such call, which the null checks below guard against.
     */
    public static FirebaseAnalytics analytics;

    //Initialize
    public static void initAnalytics(Activity activity) {
        // Called at the start of each log method, so the handle is always set from the Activity
        // passed to that call before an event is sent.
        analytics = FirebaseAnalytics.getInstance(activity);
    }



    //Keys of Events
    public static final String StatusKey = "Status";
    public static final String IAPCheckKey = "IAPStatus";
    public static final String PlaceKey = "Place";
    /**
     * Not final: callers store the current screen place here, and the purchase-shown,
     * purchase-success, purchase-fail and home-click events record whatever it holds when they
     * run.
     */
    public static String PlaceValue = "";
    public static final String AdStatusKey = "AdStatus";
    public static final String AudioCallKey = "AudioName";
    public static final String VideoCallKey = "VideoName";
    public static final String ScheduleTimeKey = "ScheduleTime";
    public static final String StatusCodeKey = "StatusCode";

    //Values
    public static final String initSuccessValue = "init_success";
    public static final String initFailedValue = "init_failed";

    public static final String purchasedValue = "purchased";
    public static final String notPurchasedValue = "not_purchased";
    public static final String failValue = "fail";
    public static final String noInternetValue = "no_internet";

    public static final String adShownValue = "ad_shown";
    public static final String adFailedToShow = "ad_failed_to_show";
    public static final String adNotLoadedValue = "ad_not_loaded";

    public static final String statusSuccessValue = "chat_success";

    public static final String permissionGrantValue = "permission_granted";
    public static final String permissionDenyValue = "permission_deny";
    public static final String permissionApi13Value = "granted_android13";

    public static final String makeMeSantaSuccessValue = "image_generate_success";




    //For Logging Billing Client Events
    public static void logBillingClientEvents(Activity activity, int event) {
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // Code 1 maps to init_success and 2 to init_failed; any other code still logs the
        // BillingClient event, but with no Status entry.
        if (event == 1) {
            bundle.putString(StatusKey, initSuccessValue);
        } else if (event == 2) {
            bundle.putString(StatusKey, initFailedValue);
        }
        // Logs without the null check used elsewhere, relying on the assignment initAnalytics made
        // just above.
        analytics.logEvent(BillingClientTAG, bundle);
    }


    //For Logging IAP Check Events
    public static void logIAPCheckEvents(int resultCode, Activity activity) {
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // Codes 1 to 4 map in order to purchased, not_purchased, fail and no_internet; for example
        // 3 sends IAPStatus=fail, and an unmatched code sends IAPCheck with an empty bundle.
        if (resultCode == 1) {
            bundle.putString(IAPCheckKey, purchasedValue);
        } else if (resultCode == 2) {
            bundle.putString(IAPCheckKey, notPurchasedValue);
        } else if (resultCode == 3) {
            bundle.putString(IAPCheckKey, failValue);
        } else if (resultCode == 4) {
            bundle.putString(IAPCheckKey, noInternetValue);
        }

        if (analytics != null) {
            analytics.logEvent(IAPCheckTAG, bundle);
        }
    }



    //For Logging PurchaseScreenShown Events
    public static void logPurchaseShownEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // The place is read at call time, so the value last written by any caller is the one
        // attached to this event.
        bundle.putString(PlaceKey, PlaceValue);
        if (analytics != null) {
            analytics.logEvent(PurchaseShownTAG, bundle);
        }
    }


    //For Logging PurchaseSuccess Events
    public static void logPurchaseSuccessEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(PlaceKey, PlaceValue);
        if (analytics != null) {
            analytics.logEvent(PurchaseSuccessTAG, bundle);
        }
    }


    //For Logging PurchaseFail Events
    public static void logPurchaseFailEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(PlaceKey, PlaceValue);
        if (analytics != null) {
            analytics.logEvent(PurchaseFailTAG, bundle);
        }
    }


    //For Logging Advertise Events
    public static void logAdvertiseEvent(Activity activity, int value){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // Value 1 records ad_shown, 2 ad_failed_to_show and 3 ad_not_loaded; other values log
        // Advertise with no AdStatus entry.
        if (value == 1) {
            bundle.putString(AdStatusKey, adShownValue);
        } else if (value == 2) {
            bundle.putString(AdStatusKey, adFailedToShow);
        } else if (value == 3) {
            bundle.putString(AdStatusKey, adNotLoadedValue);
        }
        if (analytics != null) {
            analytics.logEvent(AdvertiseTAG, bundle);
        }
    }


    //For Logging CallEvents
    public static void logCallEvent(Activity activity, int time){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // Selection 0 takes the audio branch and logs the saved audio model's song name; 1 takes
        // the video branch with the saved video model's name; any other ID sends nothing, though
        // initAnalytics has already run.
        if (splash.currentSelectedID == 0) {
            bundle.putString(AudioCallKey,splash.savedAudioListModel.getSongName());
            // The same ScheduleTime key carries the time as an int for both audio and video call
            // events.
            bundle.putInt(ScheduleTimeKey, time);
            if (analytics != null) {
                analytics.logEvent(AudioCallTAG,bundle);
            }
        }
        else if (splash.currentSelectedID == 1){
            bundle.putString(VideoCallKey,splash.savedModelInSplash.getVideoSongName());
            bundle.putInt(ScheduleTimeKey, time);
            if (analytics != null) {
                analytics.logEvent(VideoCallTAG,bundle);
            }
        }
    }


    //For Logging HomeSectionClick Events
    public static void logHomeSectionClickEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(PlaceKey, PlaceValue);
        if (analytics != null) {
            analytics.logEvent(HomeSectionClickTAG, bundle);
        }
    }


    //For Logging ChatAPISuccess Events
    public static void logChatAPISuccessEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(StatusKey, statusSuccessValue);
        if (analytics != null) {
            analytics.logEvent(ChatAPISuccessTAG, bundle);
        }
    }


    //For Logging ChatAPIFailed Events
    public static void logChatAPIFailedEvent(Activity activity, String response, int showMessageCode) {
        // Text longer than 100 characters is cut to its first 95; for example a 150-character
        // response is sent as 95 characters, while one of 96 to 100 characters is sent whole.
        if(response.length() > 100){
            response = response.substring(0, 95);
        }
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(StatusKey, response);
        // The message code travels as an int beside the response text so the two can be read
        // together.
        bundle.putInt(StatusCodeKey, showMessageCode);
        if (analytics != null) {
            analytics.logEvent(ChatAPIFailedTAG, bundle);
        }
    }


    //For Logging CreditNotification Event
    public static void logCreditNotificationEvent(Activity activity, int grantType) {
        String value = "";
        // 1 maps to permission_granted and 2 to permission_deny; every other value, including 0 or
        // negatives, falls through to granted_android13, so unlike the other coded methods this
        // one always sends a Status entry.
        if(grantType ==1){
            value = permissionGrantValue;
        }else if(grantType ==2){
            value = permissionDenyValue;
        }else {
            value = permissionApi13Value;
        }
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(StatusKey, value);
        if (analytics != null) {
            analytics.logEvent(CreditNotificationTAG, bundle);
        }
    }


    //For Logging ImageGenerate Success Event
    public static void logMakeMeSantaAPISuccessEvent(Activity activity){
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        // Always the same fixed success value, so this event carries no details of the generated
        // image.
        bundle.putString(StatusKey,makeMeSantaSuccessValue);
        if (analytics != null) {
            analytics.logEvent(MakeMeSantaAPISuccessTAG, bundle);
        }
    }


    //For Logging ImageGenerate Failed Event
    public static void logMakeMeSantaAPIFailedEvent(Activity activity, String responseBody, int showMessageCode) {
        // Same truncation rule as the chat failure event: bodies over 100 characters are shortened
        // to 95 before logging.
        if(responseBody.length() > 100){
            responseBody = responseBody.substring(0, 95);
        }
        initAnalytics(activity);
        Bundle bundle = new Bundle();
        bundle.putString(StatusKey, responseBody);
        // Stores the caller's message code under StatusCode next to the possibly shortened body.
        bundle.putInt(StatusCodeKey, showMessageCode);
        if (analytics != null) {
            analytics.logEvent(MakeMeSantaAPIFailedTAG, bundle);
        }
    }


}
