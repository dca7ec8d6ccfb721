/*
 * Drives the screen where the user picks a picture or video clip for Santa and a delay, then
 * starts the call screen after that delay. onCreate wires the views, restores the saved timer, and
 * registers the camera and photo-picker result handlers. It also makes sure a bundled default clip
 * is in app storage, then writes default audio and video models into splash's shared static fields
 * and into preferences through IronSourceAds. onResume redraws the picture and clip label from the
 * persisted radio selection, may prompt for a review or a share after a finished call, and shows a
 * banner unless the app is purchased. Scheduling checks permissions and that the clip file exists,
 * then either shows an interstitial, whose end callback continues, or opens call_mediator_activity
 * directly with the chosen delay.
 */
package com.nt.santacall;

import static com.nt.santacall.IronSourceUtils.IronSourceAds.isReviewGiven;
import static com.nt.santacall.settings.shareApp;
import static com.nt.santacall.splash.currentSelectedID;
import static com.nt.santacall.splash.isCallFinished;
import static com.nt.santacall.splash.reviewShareCounter;
import static com.nt.santacall.splash.savedAudioListModel;
import static com.nt.santacall.splash.savedModelInSplash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nt.santacall.GlideHelper.GlideApp;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the ad callback so that, when an interstitial shown from the schedule button ends,
 * onIronSourceAdEnd can continue to the call screen with the same delay.
 */
public class MainActivity extends BaseActivity implements IronSourceAds.IronSourceAdCallback {

    private static final String TAG = "MainActivityTAG";
    ImageView backArrow, phIc, audioVideoChangeableIcon;
    TextView tvPurchaseIcon, selected_clip_tv, phText;
    CircleImageView circularImageView;
    RadioGroup radioGroup_change_mode;
    RadioButton rb_audio, rb_video;
    Button schedule_call;
    private LinearLayout banner_layout;
    RelativeLayout select_audioVideo_Tv;
    private IronSourceAds ironSourceAdsInstance;
    /**
     * Tells the two result handlers which source was launched: 0 for the camera and 1 for the
     * photo picker. Each handler ignores a result when the value does not match its own source.
     */
    int cameraOrGal;

    PowerSpinnerView timerSpinner;
    /**
     * Spinner items, filled from timerArray in initialisation, so each spinner position matches
     * the same index in timerInMs.
     */
    private final ArrayList<String> timerItemList = new ArrayList<>();
    /**
     * Delay in milliseconds for the next call, where -1 means none chosen. initialisation sets it
     * to the first entry before applying any saved value, so it is non-negative after onCreate.
     */
    int currentSelectedTime = -1;
    /**
     * Parallel to timerArray, so entry i is the delay for label i; for example, index 4 is 60000
     * ms for "After 1 minute". Both arrays hold 11 entries, and the spinner listener indexes this
     * array by spinner position, so the two must keep the same length and order.
     */
    int[] timerInMs = {3000, 5000, 10000, 30000, 60000, 180000, 300000, 600000, 1800000, 3600000, 7200000};
    String[] timerArray = {"After 3 seconds", "After 5 seconds", "After 10 seconds", "After 30 seconds", "After 1 minute", "After 3 minute", "After 5 minute", "After 10 minute", "After 30 minute", "After 1 hour", "After 2 hour"};

    /**
     * Launcher for the camera capture intent. The camera writes the picture straight to the
     * profile file, so the handler reads dest_photo_uri instead of data from the result.
     */
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Static, so the output URI set in openCameraToCaptureImage is still reachable from the result
     * callback. The gallery callback overwrites it with the picked item.
     */
    public static Uri dest_photo_uri;
    public String currentPhotoPath = "";
    /**
     * Single worker thread that runs profile image writes and the follow-up Glide hop in the order
     * they are submitted. It is shut down in onDestroy.
     */
    private ExecutorService executor;
    AudioListModel audioListModel;

    /**
     * Photo picker launcher, limited to images by openGalleryToTakeImage.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before setContentView. The ad singleton is initialised before
        // initialisation, so onResume and the click handlers find an instance. For buyers, the
        // purchase check hides both the upgrade label and the banner container.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        ironSourceAdsInstance.initIronSource(this);
        initialisation();
        if (!IronSourceAds.isPurchased(this)) {
            tvPurchaseIcon.setVisibility(View.VISIBLE);
        } else {
            tvPurchaseIcon.setVisibility(View.GONE);
            banner_layout.setVisibility(View.GONE);
        }
        clickListeners();
    }

    /**
     * Initialise all views and variables
     */
    File directory, file, image, imageFile;
    /**
     * Order matters here: the clip label is filled from the splash models before those models are
     * replaced further down with the bundled defaults. The label therefore shows what was in
     * memory on entry, while the models and preferences end up on the default clip.
     */
    private void initialisation() {

//Initialise views and variables
        backArrow = findViewById(R.id.img_backArrow);
        tvPurchaseIcon = findViewById(R.id.tv_purchaseIcon);
        circularImageView = findViewById(R.id.circularImageView);
        timerSpinner = findViewById(R.id.timer_spinner);
        audioVideoChangeableIcon = findViewById(R.id.audio_image_icon);
        radioGroup_change_mode = findViewById(R.id.radioGroup_call_mode);
        rb_audio = findViewById(R.id.radiobutton_audio_selection);
        rb_video = findViewById(R.id.radiobutton_video_selection);
        schedule_call = findViewById(R.id.schedule_call_button);
        banner_layout = findViewById(R.id.ll_banner_ironSource_main);
        selected_clip_tv = findViewById(R.id.selected_clip_tv);
        select_audioVideo_Tv = findViewById(R.id.relativeLayout_audiovideo);
        phText = findViewById(R.id.img_ph_txt);
        phIc = findViewById(R.id.img_ph_ic);
        // Created before any picker can return, because saveAndSetImage and saveImageFile submit
        // work to it.
        executor = Executors.newSingleThreadExecutor();

        // All files live in Santa_call under the app's external Downloads folder: clips go in
        // Videos, and the profile picture goes in Profile through getFilename.
        directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        file = new File(directory + File.separator + "Videos");
        imageFile = new File(directory + File.separator + "Images");

        timerItemList.addAll(Arrays.asList(timerArray));
        timerSpinner.setItems(timerItemList);
        // Index 0 (3 seconds) is the fallback when no saved timer matches.
        timerSpinner.selectItemByIndex(0);
        currentSelectedTime = timerInMs[0];
        // Restores the persisted delay only if it equals a listed value. For example, a saved
        // 60000 matches index 4 and selects "After 1 minute", while any value not in the list
        // keeps 3000 ms. The spinner listener is registered later in clickListeners, so these
        // selections do not re-save the timer.
        int savedTimer = IronSourceAds.getSelectedTimer(this);
        for (int i = 0; i < timerInMs.length; i++) {
            if (timerInMs[i] == savedTimer) {
                currentSelectedTime = savedTimer;
                timerSpinner.selectItemByIndex(i);
            }
        }

// For Capturing image from camera
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (cameraOrGal == 0) {
                        try {
                            saveAndSetImage(dest_photo_uri);
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult:<---Exception---> " + e.getMessage());
                        }
                    }
                }
            }
        });

        // The lambda parameter shadows the static field, hence the this. qualifier when storing
        // the picked URI. A null URI means the picker was closed without a choice, and nothing
        // changes.
        pickMedia = registerForActivityResult(new PickVisualMedia(), dest_photo_uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
                if (dest_photo_uri != null) {
                    if (cameraOrGal == 1) {
                        this.dest_photo_uri = dest_photo_uri;
                        Log.d(TAG, "Gallery Image<---URI--->"+dest_photo_uri);
                        try {
                            saveAndSetImage(this.dest_photo_uri);
                        } catch (Exception e) {
                            Log.e(TAG, "initialisation:<---Exception---> "+e.getMessage());
                        }
                    } else {
                        Log.d(TAG, "<---No Gallery Image Selected--->");
                    }
                }
            });

        // Radio id 0 is audio mode and 1 is video mode, the same values that setDataToFields and
        // the radio listener persist.
        if (IronSourceAds.getRadioSelectionId(this)==0) {
            if (savedAudioListModel!=null) {
                selected_clip_tv.setText(savedAudioListModel.getSongName());
            }
        } else if (IronSourceAds.getRadioSelectionId(this)==1) {
            if (savedModelInSplash!=null) {
                selected_clip_tv.setText(savedModelInSplash.getVideoSongName());
            }
        }

//----- IMPLEMENT DEFAULT AUDIO/VIDEO IN SHARED PREFERENCE ---//

        directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        // Makes sure Santa_call exists before the default clip is copied into its Videos
        // subfolder.
        if (!directory.exists()) {
            directory.mkdir();
        }
        file = new File(directory+File.separator+"Videos");
        File copiedDefaultVideo = new File("/storage/emulated/0/Android/data/com.nt.santacall/files/Download/Santa_call/Videos/Merry Christmas1.mp4");
        if (!copiedDefaultVideo.exists()) {
            try {
                File videoDir = new File(file.getAbsolutePath());
                // mkdirs returns false when the folder already exists, so isDirectory lets an
                // existing folder through. Copy failures are only printed.
                if (videoDir.mkdirs() || videoDir.isDirectory()) {
                    CopyRAWtoSDCard(R.raw.merry_christmas1, file.getAbsolutePath() + File.separator + "Merry Christmas1.mp4");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stays null when the copied clip is missing, so the default models below can carry a null
        // path.
        String defaultVideoPath = null;

        try {
            File defaultVideoFile = new File(file.getAbsolutePath()+File.separator+"Merry Christmas1.mp4");
            if (defaultVideoFile.exists()) {
                defaultVideoPath = file.getAbsolutePath()+File.separator+"Merry Christmas1.mp4";
            }
        } catch (Exception e) {}

        // Every onCreate replaces the shared splash models with the bundled default and persists
        // its ids and name. The schedule button builds the file name from name plus id, so "Merry
        // Christmas" and id 1 give "Merry Christmas1.mp4", the file copied above.
        splash.savedAudioListModel = new AudioListModel(1, "Merry Christmas", defaultVideoPath, "", false, false, true);
        splash.savedModelInSplash = new VideoListModel(1, "Merry Christmas", defaultVideoPath, "", false, "https://media.example/3438b60f-e909-4c5a-9244-0e4754877ec8.png", "", true);
        IronSourceAds.saveAudioModelInPref(this, splash.savedAudioListModel);
        IronSourceAds.saveAudioSelectionId(this, splash.savedAudioListModel.getSongId());
        IronSourceAds.saveVideoSelectionId(this, splash.savedModelInSplash.getVideoSongId());
        IronSourceAds.saveSelectedVideoName(this, splash.savedModelInSplash.getVideoSongName());
    }

    /**
     * Decodes the picked image and saves it in the background as the profile image, then shows it
     * through Glide once the save is done, so the view updates even if decoding fails.
     */
    private void saveAndSetImage(Uri photo_uri) {
        // A null URI does nothing. Decoding runs on the calling UI thread before the save is
        // queued, and a decoding exception is only logged.
        if (photo_uri!=null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photo_uri);
                if (bitmap != null)
                    saveImageFile(bitmap);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult:<---Bitmap Exception---> " +e.getMessage());
            }
            // Queued behind the save on its single-thread executor, so Glide reads the file only
            // after a save to the same file has rewritten it; the load itself runs on the UI thread.
            executor.execute(() -> runOnUiThread(() -> GlideApp.with(MainActivity.this).asBitmap()
                    .error(R.drawable.santa_thumb_home)
                    .placeholder(R.drawable.santa_thumb_home).load(photo_uri).addListener(new RequestListener<Bitmap>() {
                        // Returning false lets Glide handle the failure itself by showing the
                        // error drawable.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            circularImageView.setImageBitmap(resource);
                            phText.setVisibility(View.GONE);
                            phIc.setVisibility(View.GONE);
                            Log.d(TAG, "onResourceReady: <--- resource is ready ---> ");
                            return true;
                        }
                    }).into(circularImageView)));
        }
    }

    /**
     * Setup Click listeners
     */
    private void clickListeners() {
        // Opens the purchase screen only for non-buyers, recording the entry point in
        // FirebaseConstants.PlaceValue first.
        tvPurchaseIcon.setOnClickListener(view -> {
            if (!IronSourceAds.isPurchased(MainActivity.this)) {
                FirebaseConstants.PlaceValue = "santa_call_top";
                Intent intent = new Intent(this, Purchase.class);
                startActivity(intent);
            }
        });

        // Mirrors setDataToFields for a switch the user makes. Audio mode shows the saved profile
        // picture or a camera prompt, and video mode shows the clip's thumbnail. Each branch
        // records the mode in currentSelectedID and in preferences, which the picture and clip
        // click handlers read back.
        radioGroup_change_mode.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rb_audio.getId()) {
                // getFilename creates the Profile folder as a side effect, so the existence check
                // alone decides between the picture and the prompt.
                if (new File(getFilename()).exists()) {
                    try {
                        circularImageView.setImageURI(Uri.fromFile(new File(getFilename())));
                    } catch (Exception e) {
                        Log.e(TAG, "onCheckedChanged:<---Exception---> " +e.getMessage());
                    }
                    phText.setVisibility(View.GONE);
                    phIc.setVisibility(View.GONE);
                } else {
                    circularImageView.setImageResource(R.drawable.bg_home_round);
                    phText.setVisibility(View.VISIBLE);
                    phIc.setVisibility(View.VISIBLE);
                    phText.setText("Select Santa \n Image");
                    phIc.setImageResource(R.drawable.camera_icon_grey);
                }
                audioVideoChangeableIcon.setImageResource(R.drawable.select_audio_icon);
                if (savedAudioListModel!=null) {
                    selected_clip_tv.setText(savedAudioListModel.getSongName());
                } else {
                    selected_clip_tv.setText("Merry Christmas");
                }
                currentSelectedID = 0;
                IronSourceAds.saveRadioSelectionId(this, 0);
            }
            else if (i == rb_video.getId()) {
                audioVideoChangeableIcon.setImageResource(R.drawable.select_video_icon);
                if (savedModelInSplash!=null) {
                    selected_clip_tv.setText(IronSourceAds.getSelectedVideoName(this));
                    // The thumbnail is a remote URL, so it is requested only while a network is
                    // active; offline it falls back to the local Santa drawable.
                    if (isDeviceOnline(this)) {
                        GlideApp.with(MainActivity.this).asBitmap()
                                .load(savedModelInSplash.getImageUrl()).placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                        circularImageView.setElevation(50);
                        phText.setVisibility(View.GONE);
                        phIc.setVisibility(View.GONE);
                    } else {
                        GlideApp.with(MainActivity.this).asBitmap().load(R.drawable.santa_thumb_home).placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                        phText.setVisibility(View.GONE);
                        phIc.setVisibility(View.GONE);
                    }
                } else {
                    selected_clip_tv.setText("Merry Christmas");
                    GlideApp.with(this).asBitmap().load(R.drawable.bg_home_round).placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                    circularImageView.setElevation(50);
                    phText.setVisibility(View.VISIBLE);
                    phIc.setVisibility(View.VISIBLE);
                    phText.setText("Select Santa \n Video Clip");
                    phIc.setImageResource(R.drawable.video_icon_grey);
                    selected_clip_tv.setHint("Select Santa Video Clip");
                }
                currentSelectedID = 1;
                IronSourceAds.saveRadioSelectionId(this, 1);
            }
        });

        // newIndex indexes timerInMs directly, relying on the spinner items coming from the
        // parallel timerArray. The choice is saved so the next onCreate restores it.
        timerSpinner.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<Object>) (oldIndex, oldItem, newIndex, newItem) -> {
            currentSelectedTime = timerInMs[newIndex];
            IronSourceAds.saveTimerInShared(this, currentSelectedTime);
        });

        // Does nothing when the persisted radio id is -1. In audio mode the user picks camera or
        // gallery; in video mode a tap on the picture opens the video list instead.
        circularImageView.setOnClickListener(view -> {
            if (IronSourceAds.getRadioSelectionId(this)!=-1) {
                if (IronSourceAds.getRadioSelectionId(this)==0) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("Select Action").setItems(new String[]{"Camera", "Gallery"},
                            (dialog, which) -> {
                                if (which == 0) {
                                    // Only the camera path asks for a runtime permission; the
                                    // gallery path launches the system photo picker with no
                                    // request.
                                    Dexter.withContext(MainActivity.this).withPermission(Manifest.permission.CAMERA).withListener(
                                            new PermissionListener() {
                                                @Override
                                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                                    openCameraToCaptureImage();
                                                }

                                                @Override
                                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                                }

                                                @Override
                                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                                    // Cancelling the token ends this request. When
                                                    // Android says a rationale should be shown, the user
                                                    // is sent to the app's settings page to grant the
                                                    // permission there.
                                                    token.cancelPermissionRequest();
                                                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                        i.setData(uri);
                                                        startActivity(i);
                                                    }
                                                }
                                            }
                                    ).check();
                                }
                                else if(which==1){
                                    openGalleryToTakeImage();
                                }
                            }).show();
                }
                else if (IronSourceAds.getRadioSelectionId(this)==1) {
                    moveToVideoActivity();
                }
            }
        });

        // Checks run in order: a delay must be set, the clip label must have text, the required
        // permissions must be granted, and the clip file must exist. Only then is an interstitial
        // shown or the call screen opened.
        schedule_call.setOnClickListener(view -> {
            if (currentSelectedTime!=-1) {
                if (selected_clip_tv.getText()!= null) {
                    if (selected_clip_tv.getText().toString().equals("") || selected_clip_tv.getText().toString().isEmpty()) {}
                    else {
                        // Video mode. Up to Android 10 (API 29), storage read access is requested
                        // together with the camera; newer versions ask only for the camera.
                        if (currentSelectedID==1) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                Dexter.withContext(MainActivity.this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport permissionList) {
                                        if (permissionList.areAllPermissionsGranted()) {
                                            if (savedModelInSplash!=null) {
                                                // Looks for the clip name followed by its id, so
                                                // "Merry Christmas" with id 1 gives Videos/Merry
                                                // Christmas1.mp4. If the file is absent, the user is
                                                // told to download it first.
                                                File videofile = new File(file.getAbsolutePath()+File.separator+savedModelInSplash.getVideoSongName()+savedModelInSplash.getVideoSongId()+".mp4");
                                                if (videofile.exists()) {
                                                    // Users already recorded as having reviewed see an
                                                    // interstitial, and navigation is left to
                                                    // onIronSourceAdEnd; everyone else goes to the call
                                                    // screen directly.
                                                    if (isReviewGiven(MainActivity.this)) {
                                                        ironSourceAdsInstance.showInterstitialAdIronSource(MainActivity.this);
                                                    }
                                                    else {
                                                        moveToAudioOrVideoAct(MainActivity.this, currentSelectedTime);
                                                    }
                                                }
                                                else {
                                                    showDownloadVideoFirstDialog();
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission, PermissionToken token) {
                                        // Opens app settings for whichever of the two permissions
                                        // Android flags for a rationale, checking storage first.
                                        token.cancelPermissionRequest();
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            i.setData(uri);
                                            startActivity(i);
                                        }
                                        else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            i.setData(uri);
                                            startActivity(i);
                                        }
                                    }
                                }).check();
                            }
                            else {
                                // Same checks as the branch above for newer Android versions,
                                // where only the camera grant is needed.
                                Dexter.withContext(MainActivity.this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                        if (savedModelInSplash!=null) {
                                            File videofile = new File(file.getAbsolutePath()+File.separator+savedModelInSplash.getVideoSongName()+savedModelInSplash.getVideoSongId()+".mp4");
                                            if (videofile.exists()) {
                                                if (isReviewGiven(MainActivity.this)) {
                                                    ironSourceAdsInstance.showInterstitialAdIronSource(MainActivity.this);
                                                } else {
                                                    moveToAudioOrVideoAct(MainActivity.this, currentSelectedTime);
                                                }
                                            } else {
                                                showDownloadVideoFirstDialog();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse permission) {
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        token.cancelPermissionRequest();
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            i.setData(uri);
                                            startActivity(i);
                                        }
                                    }
                                }).check();
                            }
                        }
                        else {
                            // Audio mode. Its clip is also looked up in the Videos folder with the
                            // same name-plus-id rule. Storage read is requested only up to Android
                            // 10; newer versions skip permissions altogether.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                Dexter.withContext(MainActivity.this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse permission) {

                                        if (savedAudioListModel!=null) {
                                            File audiofile = new File(file.getAbsolutePath()+File.separator+savedAudioListModel.getSongName()+savedAudioListModel.getSongId()+".mp4");
                                            if (audiofile.exists()) {
                                                if (isReviewGiven(MainActivity.this)) {
                                                    ironSourceAdsInstance.showInterstitialAdIronSource(MainActivity.this);
                                                }
                                                else {
                                                    moveToAudioOrVideoAct(MainActivity.this, currentSelectedTime);
                                                }
                                            }
                                            else {
                                                showDownloadVideoFirstDialog();
                                            }
                                        }
                                    }
                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                    }
                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        token.cancelPermissionRequest();
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            i.setData(uri);
                                            startActivity(i);
                                        }
                                    }
                                }).check();
                            }
                            else {

                                if (savedAudioListModel!=null) {
                                    File audiofile = new File(file.getAbsolutePath()+File.separator+savedAudioListModel.getSongName()+savedAudioListModel.getSongId()+".mp4");
                                    if (audiofile.exists()) {
                                        if (isReviewGiven(MainActivity.this)) {
                                            ironSourceAdsInstance.showInterstitialAdIronSource(MainActivity.this);
                                        }
                                        else {
                                            moveToAudioOrVideoAct(MainActivity.this, currentSelectedTime);
                                        }
                                    }
                                    else {
                                        showDownloadVideoFirstDialog();
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Reached only when getText() returns null; the toast names the clip type for
                    // the current mode.
                    if (currentSelectedID==0) {
                        Toast.makeText(MainActivity.this, "Select Santa Audio Clip", Toast.LENGTH_SHORT).show();
                    }
                    else if (currentSelectedID==1) {
                        Toast.makeText(MainActivity.this, "Select Santa Video Clip", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                // Shown only while no delay has been set.
                Toast.makeText(MainActivity.this, "Select Time", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens the audio list with audioOrVideo 0 in audio mode and the video list in video mode,
        // based on the persisted radio id.
        select_audioVideo_Tv.setOnClickListener(view -> {
            if (IronSourceAds.getRadioSelectionId(this)==0) {
                moveToAudioVideoListActivity(0);
            }
            else if (IronSourceAds.getRadioSelectionId(this)==1) {
                moveToVideoActivity();
            }
        });

        backArrow.setOnClickListener(view -> MainActivity.this.finish());
    }

    @Override
    protected void onResume() {
        // Runs on return from the pickers, the lists and the call screen, so it redraws the
        // picture and clip from persisted state. The higher elevations keep the placeholder icon
        // and text above the round image.
        super.onResume();
        circularImageView.setElevation(50);
        phIc.setElevation(55);
        phText.setElevation(55);
        setDataToFields();
        // isCallFinished is consumed once per finished call. Tracing reviewShareCounter as this
        // class changes it: at 1 with no review, the review flow runs and its completion drops the
        // counter to 0. Once a review is recorded, each later finished call adds 1, and at 2 the
        // share dialog appears if the app was never shared.
        if (isCallFinished) {
            isCallFinished = false;
            if (!isReviewGiven(this)) {
                if (reviewShareCounter==1) {
                    askForReview();
                }
            }
            else {
                reviewShareCounter += 1;
            }
            if (!IronSourceAds.isAppShared(this)) {
                if (reviewShareCounter==2) {askForSharing();}
            }
        }
        // The banner is requested again on every resume because onPause calls destroyIronSource.
        if (!IronSourceAds.isPurchased(this)) {
            tvPurchaseIcon.setVisibility(View.VISIBLE);
            ironSourceAdsInstance.showBannerAdIronSource(this, banner_layout);
        } else {
            tvPurchaseIcon.setVisibility(View.GONE);
            banner_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the banner request in onResume.
        ironSourceAdsInstance.destroyIronSource(this);
    }

    /**
     * Streams the raw resource to path in 1024-byte chunks until read reports the end. The output
     * file is created or truncated, and both streams are closed in the finally block even if a
     * write throws.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        in = getResources().openRawResource(id);
        out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Rebuilds the picture, placeholder prompt, radio button and clip label from the persisted
     * radio id; any other id leaves the screen unchanged. It also re-saves the id and syncs
     * currentSelectedID, which the schedule button uses to choose between the audio and video
     * checks.
     */
    private void setDataToFields() {
        if (IronSourceAds.getRadioSelectionId(this)==0) {
            if (new File(getFilename()).exists()) {
                circularImageView.setImageURI(Uri.fromFile(new File(getFilename())));
                phText.setVisibility(View.GONE);
                phIc.setVisibility(View.GONE);
            } else {
                circularImageView.setImageResource(R.drawable.bg_home_round);
                phText.setVisibility(View.VISIBLE);
                phIc.setVisibility(View.VISIBLE);
                phText.setText("Select Santa \n Image");
                phIc.setImageResource(R.drawable.camera_icon_grey);
            }
            rb_audio.setSelected(true);
            // If the button was not already checked, this also fires the radio group listener from
            // clickListeners, which applies the same audio branch again.
            rb_audio.setChecked(true);
            audioVideoChangeableIcon.setImageResource(R.drawable.select_audio_icon);
            if (savedAudioListModel!=null) {
                selected_clip_tv.setText(savedAudioListModel.getSongName());
            }
            else {
                selected_clip_tv.setText("Merry Christmas");
            }
            currentSelectedID = 0;
            IronSourceAds.saveRadioSelectionId(this, 0);
        } else if (IronSourceAds.getRadioSelectionId(this)==1) {
            audioVideoChangeableIcon.setImageResource(R.drawable.select_video_icon);
            if (savedModelInSplash!=null) {
                rb_video.setSelected(true);
                rb_video.setChecked(true);
                // The label comes from the persisted video name rather than the model;
                // initialisation set that name to the default clip's name.
                selected_clip_tv.setText(IronSourceAds.getSelectedVideoName(this));
                if (isDeviceOnline(this)) {
                    GlideApp.with(MainActivity.this).asBitmap().load(savedModelInSplash.getImageUrl())
                            .placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                    circularImageView.setElevation(50);
                    phText.setVisibility(View.GONE);
                    phIc.setVisibility(View.GONE);

                } else {
                    GlideApp.with(MainActivity.this).asBitmap().load(R.drawable.santa_thumb_home)
                            .placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                    phText.setVisibility(View.GONE);
                    phIc.setVisibility(View.GONE);
                }
            } else {
                selected_clip_tv.setText("Merry Christmas");
                GlideApp.with(this).asBitmap().load(R.drawable.bg_home_round).placeholder(R.drawable.santa_thumb_home).into(circularImageView);
                circularImageView.setElevation(50);
                phText.setVisibility(View.VISIBLE);
                phIc.setVisibility(View.VISIBLE);
                phText.setText("Select Santa \n Video Clip");
                phIc.setImageResource(R.drawable.video_icon_grey);
                selected_clip_tv.setHint("Select Santa Video Clip");
            }
            currentSelectedID = 1;
            IronSourceAds.saveRadioSelectionId(this, 1);
        }
    }

    /**
     * Passes the mode in the audioOrVideo extra; this screen passes only 0.
     */
    private void moveToAudioVideoListActivity(int id) {
        Intent intent = new Intent(this, AudioListActivity.class);
        intent.putExtra("audioOrVideo", id);
        startActivity(intent);
    }

    private void moveToVideoActivity() {
        Intent intent = new Intent(this, VideoListActivity.class);
        startActivity(intent);
    }

    /**
     * Shown when the selected clip's file is not in the Videos folder; OK only dismisses it.
     */
    private void showDownloadVideoFirstDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Video Unavailable")
                .setMessage("Selected Video not Downloaded. Download it first")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the fixed profile picture path Santa_call/Profile/Santa.jpg, creating each folder
     * level in turn because mkdir does not create missing parents. The camera writes to this path,
     * saveImageFile overwrites it and the audio-mode view reads it.
     */
    private String getFilename() {
        if (!directory.exists()) {
            directory.mkdir();
        }
        File myDir = new File(directory+File.separator+"Profile");
        if (!myDir.exists())
            myDir.mkdir();
        return myDir.getAbsolutePath() + File.separator + "Santa.jpg";
    }

    private void moveToCallMediatorAct() {
        Intent intent =new Intent(this, call_mediator_activity.class);
        intent.putExtra("timerForCall", currentSelectedTime);
        intent.putExtra("isFromCallingAct", false);
        startActivity(intent);
    }

    private void openGalleryToTakeImage() {
        // Sets the source flag before launching so the picker callback accepts the result.
        cameraOrGal = 1;
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ImageOnly.INSTANCE)
                .build());
    }

    private void openCameraToCaptureImage() {
        // The camera writes the full image into the profile file through a FileProvider URI. The
        // URI's authority is the package name plus .provider, which has to match a provider the
        // app declares. Any exception, such as a missing camera app, shows a toast instead.
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(getFilename());
            dest_photo_uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            i.putExtra(MediaStore.EXTRA_OUTPUT,dest_photo_uri);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra("return data", true);
            cameraOrGal = 0;
            resultLauncher.launch(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "Camera not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveImageFile(Bitmap bitmap) {
        // Writes off the UI thread and only while the executor still accepts work, so a call after
        // shutdown in onDestroy is dropped without notice. The file is opened without append, so
        // each save replaces the previous picture.
        if (executor != null && !executor.isShutdown() && !executor.isTerminated())
            executor.execute(() -> {
                String sdcard = getFilename();
                FileOutputStream outData = null;
                try {
                    outData = new FileOutputStream(sdcard, false);
                    // Saved as PNG, a lossless format for which Android ignores the quality value
                    // 50.
                    bitmap.compress(Bitmap.CompressFormat.PNG,50,outData);
                    Log.d(TAG, "saveImageFile:<---BitmapImage Saved--->");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (outData!=null)
                            outData.close();
                    } catch (IOException io) {io.printStackTrace();}
                }
            });
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued saves finish but rejects new ones, which saveImageFile checks for.
        super.onDestroy();
        if (executor != null)
            executor.shutdown();
    }

    /**
     * Method for getting if device is online or not
     * @param context -> context
     * @return -> boolean: true is online, false is offline
     */
    public static boolean isDeviceOnline(Context context) {
        // Looks only at the active network. No active network, or any exception such as a missing
        // connectivity service, gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                return cm.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void askForReview() {
        // Requests review info from Play first and launches the in-app flow only if that succeeds.
        // A failed request changes nothing, so the prompt can return after the next finished call
        // while the counter is still 1. When the flow completes, the review is marked as given and
        // reviewShareCounter is lowered.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Log.d(TAG, "showRateApp: <-- Review Info --> "+reviewInfo);
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    Log.d(TAG, "showRateApp: <-- Flow Completed --> "+ task1.getResult());
                    IronSourceAds.setReviewPref(this, true);
                    reviewShareCounter--;
                });
            }
        });
    }

    private void askForSharing() {
        // The dialog cannot be cancelled by tapping outside it. Share Now records the share in
        // preferences before calling settings.shareApp, so the check in onResume stops prompting.
        // Cancel leaves the flag unset, so the prompt can return.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("We love you!").setMessage("Your simple share will move an inch closer towards our dream. Please share and support us")
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).setPositiveButton("Share Now", (dialog, which) -> {
            IronSourceAds.setSharingPref(this, true);
            shareApp(this);
        }).create().show();
    }

    //--------- Call From IronSource Interface ---------//
    @Override
    public void onIronSourceAdEnd() {
        // Continues the schedule flow after an interstitial ends, using currentSelectedTime as it
        // is at that moment.
        moveToAudioOrVideoAct(this, currentSelectedTime);
    }

    private void moveToAudioOrVideoAct(Activity activity, int timeInMs) {
        // Logs the call and its delay to analytics, then opens call_mediator_activity with
        // timerForCall in milliseconds and isFromCallingAct set to false.
        FirebaseConstants.initAnalytics(activity);
        FirebaseConstants.logCallEvent(activity, timeInMs);
        Intent intent =new Intent(activity, call_mediator_activity.class);
        intent.putExtra("timerForCall", timeInMs);
        intent.putExtra("isFromCallingAct", false);
        activity.startActivity(intent);
    }
}
