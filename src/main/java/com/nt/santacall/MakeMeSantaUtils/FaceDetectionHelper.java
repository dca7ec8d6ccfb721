/*
 * Checks a user photo for exactly one face with ML Kit, then sends a cropped copy of that face on
 * to MakeMeSantaActivity. Data moves from detectFace to cropToBBox, then to the gender dialog, and
 * on Save through moveToMakeMeSanta and getFileFromBitmap, which writes a PNG to the cache
 * directory. The new activity gets that file path and the chosen gender as intent extras. No face,
 * several faces, a box that runs off the image or a failed detection each end with a toast. The
 * context passed in must be an Activity, because moveToMakeMeSanta casts it.
 */
package com.nt.santacall.MakeMeSantaUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.nt.santacall.FirebaseConstants;
import com.nt.santacall.R;
import com.nt.santacall.SantaHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FaceDetectionHelper {

    private static final String TAG = "FaceDetectionHelperTAG";
    private final Context context;
    /**
     * Built once in the constructor and reused by every detectFace call on this helper.
     */
    FaceDetector faceDetector;
    MakeMeSantaActivity makeMeSantaActivity;
    SantaHomeActivity santaHomeActivity;

    public FaceDetectionHelper(Context context) {
        this.context = context;

        // Accurate mode favours precision over speed. In ML Kit, a minimum face size of 0.2 means
        // faces whose head is narrower than 20% of the image width are not reported.
        FaceDetectorOptions highAccuracyOpts = new FaceDetectorOptions.Builder().setPerformanceMode(
                FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE).setMinFaceSize(0.2f).build();
        faceDetector = FaceDetection.getClient(highAccuracyOpts);

        makeMeSantaActivity = MakeMeSantaActivity.getInstance(context);
        santaHomeActivity = SantaHomeActivity.getInstance(context);
    }

    //Detect single face from given image
    public void detectFace(Context context, Bitmap croppedBitmap) {

        // Null input returns quietly, with no toast.
        if (context == null || croppedBitmap == null) {
            return;
        }

        //create InputImage
        InputImage image = InputImage.fromBitmap(croppedBitmap, 0);
        try {
            //detect faces from image
            faceDetector.process(image).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                @Override
                public void onSuccess(List<Face> faces) {

                    Log.d(TAG, "onSuccess:<--Total Face Detected:- " + faces.size());

                    if (!faces.isEmpty()) {
                        // Only exactly one face goes on, so the loop below runs once.
                        if (faces.size() == 1) {
                            Log.d(TAG, "onSuccess:<---Single Face Detected--->");
                            Rect rect = null;
                            for (Face face : faces) {
                                rect = face.getBoundingBox();
                                // Returns null when the box is not fully inside the image, and
                                // that case falls to the toast below.
                                Bitmap cropToBoxImage = cropToBBox(context, croppedBitmap, rect);
                                try {
                                    if (cropToBoxImage != null) {
                                        showGenderSelectionDialog(context, cropToBoxImage);
                                        Log.d(TAG, "onSuccess:<---Face Detected Properly--->");
                                    } else {
                                        Log.d(TAG, "onSuccess:<---Face Not Detected Properly--->");
                                        Toast.makeText(context, "Face Not Detected Properly!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "<---Exception in Face Bounding Box--->: " + e.getMessage());
                                }
                            }

                        } else {
                            Log.d(TAG, "onSuccess: <---More than one face detected--->");
                            Toast.makeText(context, "Please select photo with single face", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.d(TAG, "onSuccess:<---No Face Detected--->");
                        Toast.makeText(context, "No face detected", Toast.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The exception is not logged here; the user only sees a generic toast.
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "detectFace:<---Exception---> " + e.getMessage());
        }

    }

    //crop image according to face detect
    private Bitmap cropToBBox(Context context, Bitmap image, Rect bbox) {
        if (context == null || image == null || bbox == null) {
            Log.e(TAG, "cropToBBox:<---Image & BBox is null--->");
            return null;
        }

        try {
            // A box must lie fully within the bitmap. A face whose box reaches past an edge is
            // rejected rather than clipped.
            if (bbox.left < 0 || bbox.top < 0 || bbox.left + bbox.width() > image.getWidth() || bbox.top + bbox.height() > image.getHeight()) {
                return null;
            }

            // Adds a 50-pixel margin on each side, clamped to the bitmap. Example: for a 400x300
            // image and box (30,40)-(230,260), x=0, y=0, width=min(400,280)-0=280 and
            // height=min(300,310)-0=300.
            int x = Math.max(0, bbox.left - 50);
            int y = Math.max(0, bbox.top - 50);
            int width = Math.min(image.getWidth(), bbox.right + 50) - x;
            int height = Math.min(image.getHeight(), bbox.bottom + 50) - y;

            // Any IllegalArgumentException from createBitmap ends in a toast and null.
            return Bitmap.createBitmap(image, x, y, width, height);
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, "Not able to detect face properly!", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "cropToBBox:<---Exception Crop Image---> " + e.getMessage());
            return null;
        }
    }

    //move to MakeMeSantaActivity with the cropped face image and selected gender
    private void moveToMakeMeSanta(Context context, Bitmap cropToBoxImage, String selectedGender) {
        if (context == null) return;
        if (cropToBoxImage == null) return;
        if (selectedGender == null) return;

        // Throws ClassCastException unless the context is an Activity.
        Activity activity = (Activity) context;
        // PlaceValue is a static field, so it stays set for any later reader in the process.
        FirebaseConstants.PlaceValue = "make_me_santa";
        FirebaseConstants.logHomeSectionClickEvent(activity);

        // getFileFromBitmap returns null when the cache file cannot be written.
        File croppedFile = getFileFromBitmap(context, cropToBoxImage);
        // On a write failure nothing is launched and no message is shown, yet the caller still
        // dismisses the dialog.
        if (croppedFile == null) return;

        Intent intent = new Intent(context, MakeMeSantaActivity.class);
        // Sends the file path rather than the bitmap, which keeps the bitmap out of the intent.
        // The extra keys must match what MakeMeSantaActivity reads.
        intent.putExtra("croppedImageFile", croppedFile.getAbsolutePath());
        intent.putExtra("userGender", selectedGender);
        context.startActivity(intent);
    }

    //Convert bitmap to File
    public File getFileFromBitmap(Context context, Bitmap cropToBoxImage) {
        if (context == null || cropToBoxImage == null) {
            Log.d(TAG, "getImageUri:<---Bitmap not found--->");
            return null;
        }

        // The name is fixed, so each call overwrites the same cache file and a later crop replaces
        // an earlier one.
        File file = new File(context.getCacheDir(), "filename");
        try {
            // A failure here is only logged; the FileOutputStream below creates the file anyway if
            // it is missing.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "getImageUri: " + e.getMessage());
        }

        //Convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality of 100. The whole encoded image is held
        // in memory before it is written.
        cropToBoxImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();


        //write the bytes in file
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapdata);
            fos.flush();
        } catch (Exception e) {
            Log.e(TAG, "getImageUri: " + e.getMessage());
            return null;
        }
        return file;
    }

    //gender selection dialog
    private void showGenderSelectionDialog(Context context, Bitmap cropToBoxImage) {
        if (context == null) return;

        // Only the Save path (after a choice) or the X button can close this dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_gender_makemesanta);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and taps outside the dialog do not close it.
        dialog.setCancelable(false);
        //Use these button for set/save gender of user
        TextView saveSelectedGender = dialog.findViewById(R.id.tv_saveGenderDialogBtn);
        ImageView closeDialogX = dialog.findViewById(R.id.iv_closeGenderDialog);
        ImageView ivMale_genderDialog = dialog.findViewById(R.id.ivMale_genderDialog);
        ImageView ivFemale_genderDialog = dialog.findViewById(R.id.ivFemale_genderDialog);
        TextView tvMale_genderDialog = dialog.findViewById(R.id.tvMale_genderDialog);
        TextView tvFemale_genderDialog = dialog.findViewById(R.id.tvFemale_genderDialog);

        // The choice is stored in the ImageViews' selected flags. These two listeners keep at most
        // one of them selected, and Save reads that state.
        ivMale_genderDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMale_genderDialog.setSelected(true);
                ivFemale_genderDialog.setSelected(false);
                tvMale_genderDialog.setTextColor(context.getResources().getColor(R.color.theme_Red));
                tvFemale_genderDialog.setTextColor(context.getResources().getColor(R.color.grey_chat_intro));
            }
        });
        ivFemale_genderDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFemale_genderDialog.setSelected(true);
                ivMale_genderDialog.setSelected(false);
                tvFemale_genderDialog.setTextColor(context.getResources().getColor(R.color.theme_Red));
                tvMale_genderDialog.setTextColor(context.getResources().getColor(R.color.grey_chat_intro));
            }
        });

        saveSelectedGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither image selected, a toast shows and the dialog stays open.
                if (ivMale_genderDialog.isSelected()) {
                    moveToMakeMeSanta(context, cropToBoxImage, "Male");
                    dialog.dismiss();
                } else if (ivFemale_genderDialog.isSelected()) {
                    moveToMakeMeSanta(context, cropToBoxImage, "Female");
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Please select gender", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closing drops the cropped face; nothing is written or launched.
        closeDialogX.setOnClickListener(v -> dialog.dismiss());

        // Shown on top of whatever the context's window holds. No result comes back to detectFace;
        // everything after this happens in the click listeners.
        dialog.show();
    }
}
