package com.nt.santacall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

/**
 * Settings screen opened from the home screen: share the app, the privacy policy and terms pages
 * (in WebViewActivity, as the paywall opens them), Play's subscription page and e-mail contact.
 */
public class settings extends BaseActivity {
    private static final String TAG = "settingsTAG";
    TextView back, shareApp, privacyPolicy, termsConditions, manageSubscription, contactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        back = findViewById(R.id.tv_back_settings);
        shareApp = findViewById(R.id.tv_shareApp);
        privacyPolicy = findViewById(R.id.tv_privacyPolicy);
        termsConditions = findViewById(R.id.tv_termsConditions);
        manageSubscription = findViewById(R.id.tv_manageSubscription);
        contactUs = findViewById(R.id.tv_contactUs);

        back.setOnClickListener(v -> finish());
        shareApp.setOnClickListener(v -> shareApp(settings.this));
        privacyPolicy.setOnClickListener(v -> openWebPage(IronSourceAds.PRIVACY_POLICY));
        termsConditions.setOnClickListener(v -> openWebPage(IronSourceAds.TERMS_CONDITIONS));
        manageSubscription.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(IronSourceAds.PLAYSTORE_SUBSCRIPTION_PAGE));
            startActivity(intent);
        });
        contactUs.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + IronSourceAds.Email));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Devices without a mail app have nothing to handle mailto.
                Log.e(TAG, "contactUs:<---No Mail App--->" + e.getMessage());
                Toast.makeText(settings.this, getString(R.string.no_mail_app), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(settings.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Opens the system share sheet with a text that links to this app's Play Store page. The
     * context must be an Activity, since no new-task flag is set.
     */
    public static void shareApp(Context context) {
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_message, link));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app_via)));
    }
}
