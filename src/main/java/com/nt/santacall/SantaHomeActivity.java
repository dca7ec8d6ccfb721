/*
 * Runs the home screen, with three entry cards: a Santa call, a Santa chat, and a photo flow. In
 * the photo flow, a camera shot or gallery pick is cropped square by UCrop into files/image.jpg
 * and then decoded and handed to FaceDetectionHelper. Every resume shows or hides the banner
 * according to purchase state and tops up chat credits once per new calendar day. Every pause
 * calls destroyIronSource and reschedules six one-per-day credit notification alarms. A launch
 * flagged as coming from a credit notification is forwarded straight to SantaChatActivity with its
 * question. The static instance and preference fields are shared with callers of getInstance.
 */
package com.nt.santacall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.MakeMeSantaUtils.FaceDetectionHelper;
import com.nt.santacall.SantaChatUtils.ChatIntro.ChatIntroActivity;
import com.nt.santacall.SantaChatUtils.NotificationReceiver;
import com.nt.santacall.SantaChatUtils.SantaChatActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

/**
 * Implements the IronSource ad-end callback, but onIronSourceAdEnd does nothing on this screen.
 */
public class SantaHomeActivity extends BaseActivity implements IronSourceAds.IronSourceAdCallback {

    CardView cvSantaCall, cvSantaChat, cvMakeMeSanta;
    ConstraintLayout clSantaHomeMain;
    TextView tvPurchaseIcon;
    ImageView imgSetting;
    private static final String TAG = "SantaHomeActivityTAG";
    private LinearLayout llBannerIronSourceHome;
    /**
     * Written by createImageFile just before the camera launches, and read back in
     * onActivityResult as the crop source; it starts as an empty string.
     */
    public String currentPhotoPath = "";
    FaceDetectionHelper faceDetectionHelper;
    private IronSourceAds ironSourceAdsInstance;
    /**
     * The last file made by createImageFile; it always has the same name, so each capture
     * overwrites the previous one.
     */
    File image;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public static final String EXTRA_GENDER = "userGender";
    public static final String EXTRA_CROPPED_FILE = "croppedImageFile";
    /**
     * Extra keys used when forwarding to SantaChatActivity; the incoming extras read in onCreate
     * use different, SplashToMain-suffixed keys.
     */
    public static final String EXTRA_notificationClickHomeToChat = "isNotification_mainToChat_MainToChat";
    public static final String EXTRA_notificationQuestionsHomeToChat = "notification_clicked_question_MainToChat";


    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int GALLERY_REQUEST_CODE = 102;

    /**
     * Registered in init, which runs from onCreate, because result launchers must be registered
     * before the activity is started.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    /**
     * Static state shared with getInstance; onCreate overwrites all three with this activity and
     * its preferences.
     */
    private static SantaHomeActivity instance;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Static flags set elsewhere; onResume needs both true before it re-asks for notification
     * permission, then clears both so that happens once.
     */
    public static boolean isPurchaseShowFirstTime;
    public static boolean isPurchaseShowed;


    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 100;
    public static final int DAILY_FREE_CREDIT = 5;
    private static final int REQUIRED_CREDIT_USAGE = 0;

    public static final String PREF_CREDITS = "credits";
    public static final String PREF_NAME = "santaCallSharedPref";

    // Initialize the singleton
    public static SantaHomeActivity getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once a holder exists, and the
        // inner test stops two threads from both creating one. Preferences are loaded here only
        // when this call creates the holder, otherwise the existing ones are returned untouched.
        if (instance == null) {
            synchronized (SantaHomeActivity.class) {
                if (instance == null) {
                    instance = new SantaHomeActivity();
                    sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set the content view
        setContentView(R.layout.activity_santa_home);
        // Lets getInstance return the live activity instead of building a separate holder.
        instance = this;
        cvSantaCall = findViewById(R.id.cv_callFromSanta);
        cvSantaChat = findViewById(R.id.cv_chatWithSanta);
        cvMakeMeSanta = findViewById(R.id.cv_makeMeSanta);
        clSantaHomeMain = findViewById(R.id.cl_santaHomeMain);
        imgSetting = findViewById(R.id.img_settings);
        tvPurchaseIcon = findViewById(R.id.tv_purchaseIcon);
        llBannerIronSourceHome = findViewById(R.id.ll_banner_ironSource_homeScreen);
        // Rebinds the shared preferences and editor to this activity's context, replacing any set
        // up by getInstance.
        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        faceDetectionHelper = new FaceDetectionHelper(SantaHomeActivity.this);

        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        ironSourceAdsInstance.initIronSource(this);
        // generateUUID writes a fresh ID only when the stored one is missing or empty, so the ID
        // stays the same across launches.
        String existingUniqueID = IronSourceAds.getUniqueID(this);
        generateUUID(this, existingUniqueID);

        // These extras must be read before init, because init uses them to decide whether to
        // forward to chat at once.
        isCreditNotificationClicked = getIntent().getBooleanExtra("isNotification_mainToChat_SplashToMain", false);
        notificationQuestions = getIntent().getStringExtra("notification_clicked_question_SplashToMain");

        Log.d(TAG, "onCreate:<---is Credit Notification Clicked--->" + isCreditNotificationClicked);
        Log.d(TAG, "onCreate:<---is Notification Clicked Question--->" + notificationQuestions);

        init();
        // Loading the interstitial now gives it time to be ready before it is shown.
        ironSourceAdsInstance.loadInterstitialAdIronSource(this); //Preload Interstitial Ad

        // Purchased users get neither the purchase button nor the banner container; onResume
        // repeats this because purchase state can change while the user is away.
        if (!IronSourceAds.isPurchased(this)){
            tvPurchaseIcon.setVisibility(View.VISIBLE);
        }else {
            tvPurchaseIcon.setVisibility(View.GONE);
            llBannerIronSourceHome.setVisibility(View.GONE);
        }
    }

    private boolean isCreditNotificationClicked = false;
    private String notificationQuestions;

    private void init(){
        // A notification launch opens chat on top of this screen and skips the notification
        // permission prompt, which the user has evidently already allowed.
        if (isCreditNotificationClicked) {
            Intent intent = new Intent(this, SantaChatActivity.class);
            intent.putExtra(EXTRA_notificationClickHomeToChat, isCreditNotificationClicked);
            intent.putExtra(EXTRA_notificationQuestionsHomeToChat, notificationQuestions);
            startActivity(intent);
            isCreditNotificationClicked = false; // Reset the flag
        } else {
            askNotificationPermission();
        }

        cvSantaCall.setOnClickListener(v -> {
            FirebaseConstants.PlaceValue = "call_from_santa";
            FirebaseConstants.logHomeSectionClickEvent(this);
            startActivity(new Intent(this, MainActivity.class));
        });

        cvSantaChat.setOnClickListener(v -> {
            // Until the profile screen flag is set, chat goes through ChatIntroActivity; the
            // analytics event is logged only on the direct chat path.
            if (IronSourceAds.getProfileScreenShown(this)){
                FirebaseConstants.PlaceValue = "chat_with_santa";
                FirebaseConstants.logHomeSectionClickEvent(this);
                startActivity(new Intent(this,SantaChatActivity.class));
            }else {
                startActivity(new Intent(this,ChatIntroActivity.class));
            }
        });

        cvMakeMeSanta.setOnClickListener(v -> {
            pickImage();
        });

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SantaHomeActivity.this, settings.class));
            }
        });

        tvPurchaseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IronSourceAds.isPurchased(SantaHomeActivity.this)) {
                    FirebaseConstants.PlaceValue = "home_top_button";
                    startActivity(new Intent(SantaHomeActivity.this, Purchase.class));
                }
            }
        });

        // The picker hands back null when the user backs out without choosing. The crop output is
        // always files/image.jpg, the same target as the camera path, so each new crop replaces
        // the last.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            Log.d(TAG, "registerForActivityResult:<---Selected Gallery Image URI--->" + uri);
            Uri destinationUri = Uri.fromFile(new File(SantaHomeActivity.this.getFilesDir(), "image.jpg"));
            // Handle the returned Uri
            if (uri != null && destinationUri != null) {
                try {
                    // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP, where
                    // both the gallery and camera paths meet.
                    UCrop.of(uri, destinationUri)
                            .withMaxResultSize(1024, 1024) // cap the output size
                            .withAspectRatio(1, 1) // square crop
                            .start(SantaHomeActivity.this);
                } catch (Exception e) {
                    Log.e(TAG, "registerForActivityResult: UCrop Exception - " + e.getMessage());
                }
            } else {
                Log.e(TAG, "registerForActivityResult: Selected Image URI or Destination is null");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so that a purchase made on the Purchase screen hides the
        // banner as soon as the user returns.
        if (!IronSourceAds.isPurchased(this)) {
            ironSourceAdsInstance.showBannerAdIronSource(this, llBannerIronSourceHome); //Show IronSource Banner Ad
        }else {
            llBannerIronSourceHome.setVisibility(View.GONE);
            tvPurchaseIcon.setVisibility(View.GONE);
        }
        // Runs on every resume but only adds credits when isNewDay sees a later day than the
        // stored last login.
        updateUserCredits();
        if (isPurchaseShowFirstTime && isPurchaseShowed){
            isPurchaseShowFirstTime = false;
            isPurchaseShowed = false;
            askNotificationPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rescheduling on every pause restarts the six-day window from the last time the user
        // left; leaving at 09:00 sets alarms at 09:00 on each of the next six days.
        ironSourceAdsInstance.destroyIronSource(this); // Destroy IronSource Ad
        scheduleDailyCreditNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getInstance builds a new holder once this activity is gone, so the static field does
        // not keep it; a newer activity may already hold it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onIronSourceAdEnd() {
    }

    public void pickImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item index 0 is Camera, 1 is Gallery and 2 is Cancel; setCancelable(false) means the
        // dialog closes only through one of these items.
        builder.setTitle("Select Action").setCancelable(false).setItems(new String[]{"Camera", "Gallery", "Cancel"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                    try {
                        // On a device with no camera at all, this only logs and the user sees
                        // nothing.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            checkCameraPermission();
                        } else {
                            Log.d(TAG, "cameraButtonClick: <---Camera Not Available--->");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onClick:<---Camera Opening Exception--->");
                    }
                } else if (which == 1) {
                    dialog.dismiss();
                    checkGalleryPermission();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    private void checkCameraPermission() {
        // If permission is granted the camera opens, and a denial does nothing. In the rationale
        // case the request is cancelled, and the app details settings screen opens if a rationale
        // still applies.
        Dexter.withContext(this).withPermission(android.Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        openCamera();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Cancelling the token ends Dexter's pending request, so the system dialog
                        // is not shown again here.
                        permissionToken.cancelPermissionRequest();
                        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA);
                        if (shouldShowRequestPermissionRationale) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }).check();
    }

    private void checkGalleryPermission() {
        // The system photo picker needs no storage permission, so the gallery path opens it
        // directly.
        openGallery();
    }

    private void openCamera() {
        try {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // Get URI using FileProvider
                Uri photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", photoFile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera app writes the full-size photo into that URI
                // instead of returning a thumbnail, and the flag grants that app access to the
                // URI.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns files/images/JPEG_temp.jpg, creating the folder when it is absent, and
     * records the absolute path in currentPhotoPath for onActivityResult.
     */
    private File createImageFile() {
        // Get the app's private files directory
        File storageDir = new File(SantaHomeActivity.this.getFilesDir(), "images");

        // Ensure the directory exists
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Create a file inside the private directory
        image = new File(storageDir, "JPEG_temp.jpg");

        // Save the absolute path of the file
        currentPhotoPath = image.getAbsolutePath();
        Log.d(TAG, "createImageFile:--->" + currentPhotoPath);
        return image;
    }

    private void openGallery() {
        // ImageOnly limits the picker to images, and the chosen URI arrives in the callback
        // registered in init.
        pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    /**
     * Queries the IDs of every image in the shared MediaStore collection. More than one row gives
     * a toast and null, zero rows fail moveToFirst and give null, and exactly one row gives that
     * image's content URI. For example, a library of 40 images gives a toast and null.
     */
    private Uri selectImageFromMedia() {
        Uri contentUri = null;
        String[] projection = {MediaStore.Images.Media._ID};

        // Try with resources to ensure cursor is closed properly
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            if (cursor != null && cursor.getCount() > 1) {
                Toast.makeText(this, "Please select only one photo.", Toast.LENGTH_LONG).show();
            } else if (cursor != null && (cursor.moveToFirst())) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                long imageId = cursor.getLong(idIndex);
                contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
            }
        } catch (Exception e) {
            Log.e("Error retrieving image", " Details: selectImageFromMedia: " + e.getMessage());
        }

        return contentUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri destinationUri = null;

        // Any result that is not OK, such as a cancelled camera or crop, falls through to the log
        // in the else branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                Log.d(TAG, "onActivityResult: RequestCode Matched - Camera");

                // Crop the captured photo
                if (currentPhotoPath != null) {
                    try {

                        // The camera result intent is not used; the photo is read from the path
                        // recorded by createImageFile before launch.
                        Uri sourceUri = Uri.fromFile(new File(currentPhotoPath));
                        destinationUri = Uri.fromFile(new File(this.getFilesDir(), "image.jpg"));

                        Log.d(TAG, "onActivityResult: <---SourceImageURI---> " + currentPhotoPath);
                        Log.d(TAG, "onActivityResult: <---DestinationImageURI---> " + destinationUri);

                        // Same settings as the gallery path: a square crop capped at 1024 by 1024
                        // pixels, written to files/image.jpg.
                        UCrop.of(sourceUri, destinationUri).withMaxResultSize(1024, 1024).withAspectRatio(1, 1).start(SantaHomeActivity.this);

                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: UCrop Exception - " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "onActivityResult:<---Selected Image URI or Destination is null--->");
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Handle cropped image here
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    try {
                        Log.d(TAG, "onActivityResult:<---Cropped Image URI---> " + resultUri);
                        // The cropped file is decoded into a full bitmap and handed to
                        // FaceDetectionHelper together with this activity.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        faceDetectionHelper.detectFace(this, bitmap);
                    } catch (IOException e) {
                        Log.e(TAG, "onActivityResult: Exception Gallery Image URI - " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "onActivityResult: Crop result URI is null");
                }
            }
        } else {
            Log.d(TAG, "onActivityResult: Result not OK or RequestCode Not Matched");
        }
    }

    private void askNotificationPermission() {
        // Only needed on API level 33 (TIRAMISU) and above
        if (Build.VERSION.SDK_INT >= 33) {
            // All three callbacks are empty, so the answer only matters later, when
            // scheduleDailyCreditNotification checks whether the permission is granted.
            Dexter.withContext(SantaHomeActivity.this)
                    .withPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                       PermissionToken token) {
                        }
                    }).check();
        }
    }

    //    Schedule Daily Credit Notification
    public void scheduleDailyCreditNotification(Context activity) {
        // With no context, nothing is logged and no alarms are set.
        if (activity == null) {
            return;
        }

        try {
            // The logged event codes are 1 for granted on Android 13 or later, 2 for not granted
            // there, and 3 for older versions. A context that is not an Activity makes the cast
            // throw, and the catch below then logs it and sets no alarms.
            if (Build.VERSION.SDK_INT >= 33) {//For Android 13
                // Check for notification permission
                int notiPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS);
                if (notiPermission == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "scheduleDailyCreditNotification:<---Notification Permission Granted---> ");
                    FirebaseConstants.logCreditNotificationEvent((Activity) activity, 1);
                    setCreditNotification(activity);
                } else {
                    FirebaseConstants.logCreditNotificationEvent((Activity) activity, 2);
                    Log.d(TAG, "scheduleDailyCreditNotification:<---Notification Permission not Available---> ");
                }
            } else {//Below Android 13
                FirebaseConstants.logCreditNotificationEvent((Activity) activity, 3);
                setCreditNotification(activity);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleDailyCreditNotification:<---Exception---> " + e.getMessage());
        }
    }

    /**
     * Static, and it clears the six alarm slots before refilling them, so repeated calls leave
     * exactly one set of six alarms.
     */
    public static void setCreditNotification(Context activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        cancelExistingNotification(activity); // Cancel any previous notification

        long currentTimeMillis = System.currentTimeMillis();
        // Six alarms with request codes 1 to 6, firing once each, one to six days out. The
        // matching loop in cancelExistingNotification must use the same range, or stale alarms
        // survive.
        for (int i = 1; i <= 6; i++) {
            // 86400 seconds times i times 1000L gives whole days in milliseconds, computed as a
            // long. For example, i = 3 puts its firing 259,200,000 ms from now.
            long triggerTime = currentTimeMillis + (86400 * i * 1000L); // i days from now
            Intent intent = new Intent(activity, NotificationReceiver.class);
            // Carries the day number, from 1 to 6, to NotificationReceiver.
            intent.putExtra("day", i);
            // FLAG_IMMUTABLE meets the rule that PendingIntents state their mutability from API
            // 31, and FLAG_UPDATE_CURRENT refreshes the day extra on a reused PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code i keeps six distinct PendingIntents; with one shared code the same
            // intent would collapse into a single alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i, intent, flags);
            if (alarmManager != null) {
                // set() is inexact from API 19, so the system may deliver each alarm somewhat late
                // to batch wakeups.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
            // Writes the same true value on every pass to record that notifications are scheduled.
            IronSourceAds.setNotificationSchedule(activity, true);
        }
        Log.d(TAG, "scheduleNotifications: Scheduled for next days");
    }

    public static void cancelExistingNotification(Context activity) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 6; i++) {
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // The request code and NotificationReceiver component must match those used when
            // scheduling, since extras are ignored when PendingIntents are matched.
            // FLAG_CANCEL_CURRENT drops any existing PendingIntent before the alarm is cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i, new Intent(activity, NotificationReceiver.class), flags);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
        Log.d(TAG, "cancelScheduledNotifications: Previous notification canceled.");
    }


    // Updates user credits, adds the daily free credits
    private void updateUserCredits() {
        int credits = IronSourceAds.getChatCredit(this);
        long currentTime = System.currentTimeMillis();
        long lastLoginTime = IronSourceAds.getLastLogin(this);

        // For example, a last login on day 100 with 3 credits, resumed on day 101, stores 8
        // credits. Storing the new login time means a second resume on the same day adds nothing.
        if (isNewDay(lastLoginTime)) {
            credits += DAILY_FREE_CREDIT; // Add the free chat credits for the day
            IronSourceAds.setChatCredit(this, credits);
            IronSourceAds.setLastLogin(this, currentTime);
        }
    }

    // Method to check if it's a new day (midnight)
    private boolean isNewDay(long lastLoginTime) {
        Calendar lastLoginCalendar = Calendar.getInstance();
        lastLoginCalendar.setTimeInMillis(lastLoginTime);
        Calendar currentCalendar = Calendar.getInstance();

        // Compares calendar fields in the device's default time zone, not elapsed hours. A last
        // login on 31 December and a resume on 1 January pass through the year test.
        return currentCalendar.get(Calendar.YEAR) > lastLoginCalendar.get(Calendar.YEAR) || currentCalendar.get(Calendar.DAY_OF_YEAR) > lastLoginCalendar.get(Calendar.DAY_OF_YEAR);
    }

    private void generateUUID(Context context, String uniqueID) {
        // Only a missing or empty ID is replaced, with a random UUID; an existing ID is never
        // overwritten.
        if (uniqueID == null || uniqueID.isEmpty()) {
            String newUniqueID = UUID.randomUUID().toString();
            IronSourceAds.setUniqueID(context, newUniqueID);
        }
    }
}
