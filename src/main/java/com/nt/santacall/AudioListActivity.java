/*
 * Lists the app's clips from the bundled JSON asset, marks which are already stored under the
 * app's Santa_call/Videos folder, and hands each row's download requests to VideoDownloader. The
 * activity and AudioListAdapter share one ArrayList of AudioListModel. onResume refills that list,
 * so rows reflect files saved while the screen was away. onVideoDownload stores the model and
 * target path in fields, and onDownloadComplete reads them back. Reward results arrive through
 * onRewardCallBack, which unlocks the clip whose name the adapter left in rewardAudioName.
 */
package com.nt.santacall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.nt.santacall.IronSourceUtils.IronSourceAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioListActivity extends BaseActivity implements AudioListAdapter.OnAudioPlayClickListener, DownloadCallback, IronSourceAds.IronSourceAdCallback, IronSourceAds.RewardCallBack {
    RecyclerView listRecyclerView;
    ImageView back_button;
    /**
     * directory is the Santa_call folder under the app's external Downloads directory; file is its
     * Videos subfolder, where every clip is stored as songName + songId + ".mp4".
     */
    File file, directory;
    String FileName;
    LinearLayout banner_lo_audio_list;
    ArrayList<AudioListModel> audioListModels = new ArrayList<>();
    AudioListAdapter audioListAdapter;
    ProgressDialog progressDialog;
    AudioListModel audioListModel;
    AlertDialog alertDialog;
    String video_url;
    private IronSourceAds ironSourceAdsInstance;

    /**
     * Set by AudioListAdapter.promptForPurchase before the purchase dialog opens, and cleared to
     * "" after every reward result.
     */
    public static String rewardAudioName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_list);

        back_button = findViewById(R.id.audio_back_button);
        listRecyclerView = findViewById(R.id.item_list_recyclerview);
        banner_lo_audio_list = findViewById(R.id.ll_banner_ironSource_audioVideoList);
        progressDialog = new ProgressDialog(this);
        // Stops the adapter's static player before finishing, so a clip does not keep playing
        // after the screen closes.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AudioListAdapter.pauseStopMediaPlayer();
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);
        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        ironSourceAdsInstance.initIronSource(this);
        // Buyers never see the banner area; onResume repeats this check because purchase state can
        // change while the screen is paused.
        if (IronSourceAds.isPurchased(this)) {
            banner_lo_audio_list.setVisibility(View.GONE);
        }
        directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        if (!directory.exists()) {
            directory.mkdir();
        }

        // Video Files Directory inside the Santa_call directory
        file = new File(directory + File.separator + "Videos");

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the on-screen back button through the dispatcher so it runs the same
                // stop-and-finish callback as the system back gesture.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Checks whether the bundled clip was already copied. If it was not, it is written from
        // the raw resource into Videos under the name+id+.mp4 form that the list looks for.
        File f = new File("/storage/emulated/0/Android/data/com.nt.santacall" +
                "/files/Download/Santa_call/Videos/" + "Merry Christmas1.mp4");
        if (!f.exists()) {
            try {
                    File folder = new File(file.getAbsolutePath());
                    // mkdirs returns false for an existing folder, so isDirectory covers that
                    // case. On a copy error the partial file is deleted, and the row then shows as
                    // not downloaded.
                    if (folder.mkdirs() || folder.isDirectory()) {
                        CopyRAWtoSDCard(R.raw.merry_christmas1, file.getAbsolutePath() + File.separator + "Merry Christmas1.mp4");
                    }
            } catch (Exception e) {
                new File(file, "Merry Christmas1.mp4").delete();
            }
        }
        audioListAdapter = new AudioListAdapter(this, this, audioListModels, this);
        listRecyclerView.setAdapter(audioListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume rather than once in onCreate, so a file downloaded
        // or deleted in the meantime changes the row's download state. If the asset cannot be read
        // or parsed, the previous rows stay as they were.
        String jsonFileString = loadJSONFromAsset();
        if (jsonFileString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonFileString);
                updateRvWithJson(jsonArray);
            } catch (JSONException e) { }
        }
        if (!IronSourceAds.isPurchased(this)) {
            ironSourceAdsInstance.showBannerAdIronSource(this, banner_lo_audio_list);
        } else {
            banner_lo_audio_list.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the banner call in onResume, so the ad SDK is set up again each time the
        // screen comes back.
        ironSourceAdsInstance.destroyIronSource(this);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. The finally block closes both streams
     * even when a write throws. The IOException still reaches the caller in onCreate, which
     * deletes the partial file.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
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


    private void updateRvWithJson(JSONArray jsonArray) {

        // The adapter holds this same ArrayList, so clearing and re-adding here changes what it
        // displays.
        audioListModels.clear();
        audioListAdapter.notifyDataSetChanged();
        for (int i = 0; i < jsonArray.length(); i++) {
            boolean isDown = false;
            String path = "";
            try {
                // Rows are 1-based in file names: the third entry (i = 2) named "A" is looked up
                // as Videos/A3.mp4. When that file exists, its path becomes audioPathInternal and
                // the row starts as downloaded.
                if (new File(file.getAbsolutePath() + File.separator + jsonArray.getJSONObject(i).get("name")+ (i+1) + ".mp4").exists()) {
                    path = file.getAbsolutePath() + File.separator + jsonArray.getJSONObject(i).get("name")+ (i+1) + ".mp4";
                    isDown = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AudioListModel audioListModel = null;
            // Buyers get every row unlocked. Otherwise a row is locked unless its "isLocked" value
            // is exactly the string "0".
            if (IronSourceAds.isPurchased(this)) {
                try {
                    audioListModel = new AudioListModel(i + 1, jsonArray.getJSONObject(i).getString("name"), path,  jsonArray.getJSONObject(i).getString("video_url"), false, false, isDown);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    audioListModel = new AudioListModel(i + 1, jsonArray.getJSONObject(i).getString("name"), path,  jsonArray.getJSONObject(i).getString("video_url"), !jsonArray.getJSONObject(i).getString("isLocked").equals("0"), false, isDown);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("TAG", path);
            audioListModels.add(audioListModel);
        }
    }


    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. It
     * returns null on IOException, which onResume treats as "no data".
     */
    public String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = getAssets().open("audio_video_data.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Returns false when there is no active network or when the lookup throws. Otherwise it
     * returns whether the active network reports itself connected.
     */
    private boolean isDeviceOnline(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                return connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }


    @Override
    public void onVideoDownload(AudioListModel audioListModel1) {
        audioListModel = audioListModel1;
        // The target path uses the same name + id + ".mp4" form as updateRvWithJson. Song id 4
        // named "A" goes to Videos/A4.mp4. onDownloadComplete reads audioListModel and FileName,
        // so these fields describe the most recent request.
        FileName = file.getAbsolutePath() + File.separator + audioListModel.getSongName() + audioListModel.getSongId() + ".mp4";
        if (isDeviceOnline(this)) {
            new VideoDownloader(this, this, this). downloadVideo(audioListModel.getAudioUrl(), FileName);
        } else {
            showDownloadErrorDialog(false);
        }
    }

    @Override
    public void onIronSourceAdEnd() { }

    /**
     * Returns early while a previous error dialog is still showing, so repeated failures show one
     * dialog instead of a stack of them.
     */
    private void showDownloadErrorDialog(boolean isTimeout) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        if (isTimeout) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Request Timeout!")
                    .setMessage("Your download request is taking longer than expected. Please check your internet connection and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Download Error!")
                    .setMessage("Something Went Wrong. Please Check your internet & try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onDownloadComplete(boolean success, boolean timeout) {
        if (success) {
            // songId is the row index plus one, as assigned in updateRvWithJson, so songId - 1 is
            // the adapter position to refresh. Id 4 refreshes position 3.
            audioListModel.setAudioPathInternal(FileName);
            audioListModel.setDown(true);
            audioListAdapter.notifyItemChanged(audioListModel.getSongId() - 1);
        } else {
            showDownloadErrorDialog(timeout);
        }
    }

    @Override
    public void onRewardCallBack(boolean isRewarded) {
        Log.d("VideoListTAG", "onRewardCallBack: <--- isRewarded ---> " + isRewarded);
        // Posts the work to the UI thread because it touches the adapter and may show a dialog.
        // rewardAudioName is reset after either outcome, so a later reward cannot unlock a stale
        // name.
        runOnUiThread(() -> {
            if (isRewarded) {
                IronSourceAds.setVideoUnlock(AudioListActivity.this, rewardAudioName, true);
                audioListAdapter.notifyDataSetChanged();
            } else {
                IronSourceAds.showRewardFailDialog(AudioListActivity.this);
            }
            rewardAudioName = "";
        });
    }
}
