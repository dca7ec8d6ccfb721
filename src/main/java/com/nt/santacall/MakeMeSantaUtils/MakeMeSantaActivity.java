/*
 * Turns a cropped photo into a Santa-styled image for users who have purchased, and lets them save
 * or share the result. onCreate reads the cropped image path and gender from the launching intent
 * and wires the buttons. On each resume, onResume picks one of three paths: show the blurred
 * locked preview, post the photo once to the generation service, or block with a no-connection
 * dialog. uploadImage sends a multipart POST, then loads the returned image with Glide on the UI
 * thread. Save and share both capture the parent layout through ViewScreenshot and pass the bitmap
 * to takeSSandSaveShareIt, and a static loader dialog spans the request.
 */
package com.nt.santacall.MakeMeSantaUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nt.santacall.BaseActivity;
import com.nt.santacall.FirebaseConstants;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.Purchase;
import com.nt.santacall.R;
import com.nt.santacall.SantaHomeActivity;
import com.nt.santacall.loader.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeMeSantaActivity extends BaseActivity implements IronSourceAds.IronSourceAdCallback {
    private static final String TAG = "MakeMeSantaActivityTAG";
    /**
     * The endpoint comes from the JVM system property santacall.photo.url when it is set,
     * otherwise from the built-in default, and it is read once when the class loads.
     */
    public static final String API_makeMeSanta = System.getProperty("santacall.photo.url", "https://photo-api.example/generate");
    /**
     * Rebuilt on every uploadImage call with 90-second connect, write and read timeouts.
     */
    private OkHttpClient client;  // To handle image uploads
    private ImageView ivUserImage, ivUserOriginalImage, ivBackArrow, imgCrownLarge;
    private LinearLayout llBannerIronSourceMakeSanta;
    private ConstraintLayout parentLayout;
    private TextView tvSaveImage, tvShareImage;
    private IronSourceAds ironSourceAdsInstance;
    /**
     * Decoded from the cropped file in onCreate and shown beside the generated image; it stays
     * null when the path extra is missing or the file does not exist.
     */
    private Bitmap cropToBoxBitmap;
    private String croppedImageFilePath, selectedGender;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Derived from selectedGender on every resume and passed to the upload to pick the prompt id.
     */
    boolean isGenderMale = false;
    /**
     * Set as soon as an upload starts and never cleared, so later resumes, such as returning from
     * the share chooser, do not send the photo again.
     */
    private boolean isApiCalled = false;
    /**
     * Holds only the no-connection dialog; showErrorDialog keeps its dialog in a local variable,
     * so dismissConnectionDialog never closes error dialogs.
     */
    private AlertDialog alertDialog;
    /**
     * Static, so startLoader and dismissLoader share it across instances; each startLoader call
     * replaces the reference with a new dialog.
     */
    static loader mLoader;
    private static MakeMeSantaActivity instance;

    /**
     * Returns the activity recorded by the most recent onCreate; the context argument is not read,
     * and only when nothing is recorded does it build an object with the plain constructor.
     */
    public static MakeMeSantaActivity getInstance(Context context) {
        if (instance == null) {
            synchronized (SantaHomeActivity.class) { // For thread safety
                if (instance == null) {
                    instance = new MakeMeSantaActivity();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
        setContentView(R.layout.activity_make_me_santa);
        // Recorded here so getInstance returns the live activity; onDestroy clears it only while
        // it still points to this one.
        instance=this;
        parentLayout = findViewById(R.id.cl_parent_makeMeSanta);
        llBannerIronSourceMakeSanta = findViewById(R.id.ll_banner_ironSource_makeSanta);
        ivUserImage = findViewById(R.id.iv_userImage);
        ivUserOriginalImage = findViewById(R.id.iv_userOriginalImage);
        ivBackArrow = findViewById(R.id.iv_backArrow);
        imgCrownLarge = findViewById(R.id.img_crown_large);
        tvSaveImage = findViewById(R.id.tv_save);
        tvShareImage = findViewById(R.id.tv_share);
        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        ironSourceAdsInstance.initIronSource(this);
        if (IronSourceAds.isPurchased(this)) {
            llBannerIronSourceMakeSanta.setVisibility(View.GONE);
        }
        sharedPreferences = getSharedPreferences("santaCallSharedPref", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Both values come from the launching intent; onResume calls equalsIgnoreCase on the
        // gender, so userGender is expected to be present.
        croppedImageFilePath = getIntent().getStringExtra("croppedImageFile");
        selectedGender = getIntent().getStringExtra("userGender");
        Log.d(TAG, "onCreate:<---Cropped Image Uri---> " + croppedImageFilePath);
        Log.d(TAG, "onCreate:<---User Selected Gender---> " + selectedGender);

        if (croppedImageFilePath != null) {
            File imgFile = new  File(croppedImageFilePath);
            if(imgFile.exists()){
                cropToBoxBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }else{
                Log.d(TAG, "onCreate:<---File not Found--->");
            }
        }

        ivBackArrow.setOnClickListener(view -> finish());

        // For non-purchasers, tapping the blurred preview opens the purchase screen; coming back
        // runs onResume again, which starts the upload once the purchase is recorded.
        ivUserImage.setOnClickListener(view -> {
            if (!IronSourceAds.isPurchased(MakeMeSantaActivity.this)) {
                FirebaseConstants.PlaceValue = "makemesanta_crown";
                startActivity(new Intent(MakeMeSantaActivity.this, Purchase.class));
            }
        });

        // Hides the three controls so they are left out of the capture, waits 300 ms so the layout
        // can redraw without them, then captures parentLayout and shares it as task 1; success,
        // failure and exceptions all make the controls visible again.
        tvShareImage.setOnClickListener(v -> {
            tvSaveImage.setVisibility(View.INVISIBLE);
            tvShareImage.setVisibility(View.INVISIBLE);
            ivBackArrow.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                try {
                    new ViewScreenshot().take(parentLayout, MakeMeSantaActivity.this, new ViewScreenshot.PostTake() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            takeSSandSaveShareIt(bitmap, 1);
                            ivBackArrow.setVisibility(View.VISIBLE);
                            tvSaveImage.setVisibility(View.VISIBLE);
                            tvShareImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int error) {
                            ivBackArrow.setVisibility(View.VISIBLE);
                            tvSaveImage.setVisibility(View.VISIBLE);
                            tvShareImage.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ivBackArrow.setVisibility(View.VISIBLE);
                    tvSaveImage.setVisibility(View.VISIBLE);
                    tvShareImage.setVisibility(View.VISIBLE);
                    Toast.makeText(MakeMeSantaActivity.this, "Image Processing Failed", Toast.LENGTH_SHORT).show();
                }

            }, 300);
        });

        // Same capture flow as sharing, but with task 0, which writes the image to the gallery.
        tvSaveImage.setOnClickListener(view -> {
            ivBackArrow.setVisibility(View.INVISIBLE);
            tvSaveImage.setVisibility(View.INVISIBLE);
            tvShareImage.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                try {
                    new ViewScreenshot().take(parentLayout, MakeMeSantaActivity.this, new ViewScreenshot.PostTake() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            takeSSandSaveShareIt(bitmap, 0);
                            ivBackArrow.setVisibility(View.VISIBLE);
                            tvSaveImage.setVisibility(View.VISIBLE);
                            tvShareImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int error) {
                            ivBackArrow.setVisibility(View.VISIBLE);
                            tvSaveImage.setVisibility(View.VISIBLE);
                            tvShareImage.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ivBackArrow.setVisibility(View.VISIBLE);
                    tvSaveImage.setVisibility(View.VISIBLE);
                    tvShareImage.setVisibility(View.VISIBLE);
                    Toast.makeText(MakeMeSantaActivity.this, "Image Processing Failed", Toast.LENGTH_SHORT).show();
                }
            }, 300);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any value other than female counts as male: "MALE" and "other" both give true, while
        // "Female" gives false.
        if (selectedGender.equalsIgnoreCase("male")) {
            isGenderMale = true;
        } else {
            isGenderMale = !selectedGender.equalsIgnoreCase("female");
        }
        // The banner is requested again on every resume because onPause destroys it.
        if (!IronSourceAds.isPurchased(MakeMeSantaActivity.this)) {
            ironSourceAdsInstance.showBannerAdIronSource(this, llBannerIronSourceMakeSanta);
        } else {
            llBannerIronSourceMakeSanta.setVisibility(View.GONE);
        }
        // Non-purchasers see only the blurred placeholder with the crown, save and share stay
        // disabled, and nothing is uploaded.
        if (!IronSourceAds.isPurchased(this)) {
            ivUserImage.setImageResource(R.drawable.img_blur_santa);
            imgCrownLarge.setVisibility(View.VISIBLE);
            tvSaveImage.setEnabled(false);
            tvShareImage.setEnabled(false);
        } else {
            imgCrownLarge.setVisibility(View.GONE);
            if (isDeviceOnline(MakeMeSantaActivity.this)) {
                // A no-connection dialog left from an earlier offline resume is closed before the
                // one-time upload begins.
                if (!isApiCalled) {
                    dismissConnectionDialog(MakeMeSantaActivity.this);
                    handleImageUpload(isGenderMale);
                }
            } else {
                // Offline purchasers get a non-cancelable dialog whose OK closes the screen. If a
                // later resume finds the device online, it dismisses that dialog first; one from
                // an earlier offline resume is dismissed before the new one shows.
                dismissConnectionDialog(MakeMeSantaActivity.this);
                showConnectionDialog(MakeMeSantaActivity.this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with showBannerAdIronSource in onResume, which rebuilds the banner on each return.
        ironSourceAdsInstance.destroyIronSource(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field must not keep this finished activity; a newer one may already hold it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onIronSourceAdEnd() {

    }

    /**
     * Puts the blurred placeholder into the result view while the request runs, then uploads; when
     * the path is null or the file is gone, only a log line is written and no loader appears.
     */
    private void handleImageUpload(boolean isMale) {
        Log.d(TAG, "handleImageUpload:<---Image fetched 1st time--->");
        File file = croppedImageFilePath != null ? new File(croppedImageFilePath) : null;
        if (file != null && file.exists()) {
            Glide.with(MakeMeSantaActivity.this).load(R.drawable.img_blur_santa).placeholder(R.drawable.img_blur_santa).into(ivUserImage);
            uploadImage(MakeMeSantaActivity.this, file, isMale);
        } else {
            Log.d(TAG, "handleImageUpload:<---Cropped Image File Not Found--->");
        }
    }

    /**
     * Shows the loader and marks the upload as started before any network work. It then posts the
     * photo as form field "file" together with a fixed negative prompt, the gender prompt id and
     * the IronSourceAds unique id as tempId. View changes in the callbacks are wrapped in
     * runOnUiThread because OkHttp calls them off the main thread. Each failure path disables save
     * and share and logs an analytics event carrying the message and HTTP code, or code 0 when no
     * response arrived.
     */
    public void uploadImage(Context context, File imageFile, boolean isMale) {
        Activity activity = (Activity) context;
        String uniqueID = IronSourceAds.getUniqueID(this);
        startLoader(activity);
        isApiCalled = true;
        // isMale true sends santa_male; false sends santa_female.
        String promptId = "santa_female";
        if (isMale) {
            promptId = "santa_male";
        } else {
            promptId = "santa_female";
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)  // Increase read timeout
                .build();

        RequestBody imageRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/*"), imageFile))
                .addFormDataPart("negative_prompt", "nsfw, lowres, bad anatomy, bad hands, text, error, missing fingers, extra digit, fewer digits, cropped, worst quality, low quality, normal quality, jpeg artifacts, signature, watermark, username, blurry")
                .addFormDataPart("prompt_id", promptId)
                .addFormDataPart("tempId", uniqueID)
                .build();

        // Create a POST request
        Request request = new Request.Builder()
                .url(API_makeMeSanta)
                .post(imageRequestBody)
                .build();

        // enqueue returns at once, so the activity may be finishing when a callback runs;
        // dismissLoader checks for that before touching the dialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:<---MakeSantaFailed--->" + e);
                dismissLoader(activity);
                showErrorDialog(MakeMeSantaActivity.this);
                activity.runOnUiThread(() -> {
                    tvSaveImage.setEnabled(false);
                    tvShareImage.setEnabled(false);
                    ivUserOriginalImage.setVisibility(View.GONE);
                });
                FirebaseConstants.logMakeMeSantaAPIFailedEvent(MakeMeSantaActivity.this, e.getMessage(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "onResponse:<---ResponseCode--->" + response.code());
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. "result" is expected to hold a string
                        // Glide can load, such as an image URL, and a non-JSON body or a missing
                        // key raises JSONException, which takes the error path.
                        String jsonResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.d(TAG, "onResponse:<---JsonResponse---> " + jsonObject);
                        String imageResult = jsonObject.getString("result");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseConstants.logMakeMeSantaAPISuccessEvent(MakeMeSantaActivity.this);
                                // The original crop goes into the small view, which stays hidden
                                // until the generated image is ready so both appear together.
                                Glide.with(context).load(cropToBoxBitmap).placeholder(R.drawable.img_blur_santa).into(ivUserOriginalImage);
                                Glide.with(context).load(imageResult).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        dismissLoader(activity);
                                        ivUserOriginalImage.setVisibility(View.INVISIBLE);
                                        Toast.makeText(MakeMeSantaActivity.this, "Image Processing Failed", Toast.LENGTH_SHORT).show();
                                        // Returning false lets Glide carry on with its normal
                                        // handling of the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        dismissLoader(activity);
                                        ivUserOriginalImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                }).placeholder(R.drawable.img_blur_santa).into(ivUserImage);

                                // Enabled as soon as the load is requested, before Glide reports
                                // success or failure.
                                tvSaveImage.setEnabled(true);
                                tvShareImage.setEnabled(true);
                            }
                        });

                    } catch (IOException e) {
                        Log.e(TAG, "onResponse:<---Exception--->" + e.getMessage());
                        dismissLoader(activity);
                        showErrorDialog(MakeMeSantaActivity.this);
                        activity.runOnUiThread(() -> {
                            ivUserOriginalImage.setVisibility(View.GONE);
                            tvSaveImage.setEnabled(false);
                            tvShareImage.setEnabled(false);
                        });
                        FirebaseConstants.logMakeMeSantaAPIFailedEvent(MakeMeSantaActivity.this, response.message(), response.code());
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse:<---JsonException--->" + e.getMessage());
                        dismissLoader(activity);
                        showErrorDialog(MakeMeSantaActivity.this);
                        activity.runOnUiThread(() -> {
                            ivUserOriginalImage.setVisibility(View.GONE);
                            tvSaveImage.setEnabled(false);
                            tvShareImage.setEnabled(false);
                        });
                        FirebaseConstants.logMakeMeSantaAPIFailedEvent(MakeMeSantaActivity.this, response.message(), response.code());
                    }
                } else {
                    // Unsuccessful responses are closed here because their body is never read.
                    response.close();
                    FirebaseConstants.logMakeMeSantaAPIFailedEvent(MakeMeSantaActivity.this, response.message(), response.code());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoader(activity);
                            showErrorDialog(MakeMeSantaActivity.this);
                            ivUserOriginalImage.setVisibility(View.GONE);
                            tvSaveImage.setEnabled(false);
                            tvShareImage.setEnabled(false);
                        }
                    });
                }
            }
        });
    }

    private void takeSSandSaveShareIt(Bitmap bitmap, int whichTask) {
        // The timestamp name keeps saved copies apart, for example santaCall_1234567890.jpg; task
        // 0 saves, task 1 shares, and any other value does nothing.
        String randomImageName = "santaCall_" + System.currentTimeMillis() + ".jpg";
        if (whichTask == 0) { //here Whichtask == 0 means Save Image
            try {
                OutputStream fos;
                Uri tempUri = null;
                String filename = randomImageName;
                // From Android 10 on, the image is inserted through MediaStore under DCIM with no
                // file path; older versions write straight into the public DCIM folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    tempUri = imageUri;
                    // requireNonNull turns a failed insert into an exception, which the catch
                    // below reports with the failure toast.
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + filename);
                    Uri imageUri = Uri.fromFile(imagePath);
                    tempUri = imageUri;
                    fos = new FileOutputStream(imagePath);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos).close();
                Toast.makeText(MakeMeSantaActivity.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
                // Asks the media scanner to index the new image so gallery apps list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tempUri);
                sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                Toast.makeText(MakeMeSantaActivity.this, "Image Processing Failed", Toast.LENGTH_SHORT).show();
            }
        } else if (whichTask == 1) { //to share image
            // Sharing reuses one file in the app's internal files/share folder and deletes the
            // previous copy first, so only the latest shared image is kept.
            File imagePath = new File(getFilesDir(), "share");
            if (!imagePath.isDirectory() && !imagePath.exists()) {
                imagePath.mkdirs();
            }
            File newFile = new File(imagePath, "santaCall_share.jpg");

            if (newFile.exists()) {
                newFile.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                // FileProvider exposes the private file as a content URI under the authority
                // packageName + ".provider", and the read-grant flag lets the chosen app open it.
                Uri contentUri = FileProvider.getUriForFile(MakeMeSantaActivity.this, getApplicationContext().getPackageName() + ".provider", newFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(MakeMeSantaActivity.this, "Image Processing Failed", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds the dialog on the UI thread so OkHttp callbacks can call it directly; the dialog
     * cannot be cancelled, and OK closes this screen.
     */
    private void showErrorDialog(Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("Error!").setCancelable(false).setMessage("Something went wrong while generating the image. Try using another image after some time.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
                alertDialog.show();
            }
        });
    }

    /**
     * Creates a fresh non-cancelable loader with a transparent window background; a null activity
     * leaves mLoader unchanged.
     */
    public static void startLoader(Activity mActivity) {
        if (mActivity != null) {
            mLoader = new loader(mActivity);
            mLoader.setCancelable(false);
            mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoader.show();
        }
    }

    /**
     * Skips dismissal when the activity is finishing or destroyed, or when no loader is showing.
     */
    public static void dismissLoader(Activity mActivity) {
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (MakeMeSantaActivity.mLoader != null && MakeMeSantaActivity.mLoader.isShowing()) {
                MakeMeSantaActivity.mLoader.dismiss();
            }
        }
    }

    /**
     * Reports false when there is no active network, when that network is not connected, or when
     * the lookup throws.
     */
    private boolean isDeviceOnline(Context context) {
        boolean isConnect = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null) {
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                isConnect = netInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnect;
    }

    /**
     * Keeps the dialog in alertDialog so dismissConnectionDialog can close it later; the dialog is
     * built on this activity, and the context argument is not read.
     */
    private void showConnectionDialog(Context context) {
        alertDialog = new AlertDialog.Builder(this).setTitle("No Internet Connection").setCancelable(false).setMessage("You need to be connected to internet to use this feature.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MakeMeSantaActivity.this.finish();
            }
        }).show();
    }

    /**
     * Does nothing when no dialog was ever shown or the one shown is already gone.
     */
    private void dismissConnectionDialog(Context context) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

}
