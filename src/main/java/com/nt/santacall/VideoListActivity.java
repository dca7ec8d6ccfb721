/*
 * Lists the videos described by the bundled JSON asset, plays downloaded ones in a fragment
 * overlay, downloads missing ones, and handles IronSource banner and reward ads. onCreate sets up
 * views, back handling, ads and the Santa_call/Videos folder, and copies one bundled raw video
 * there if it is absent. onResume rebuilds the list from audio_video_data.json and marks an entry
 * downloaded when a file named name + (index+1) + .mp4 exists in that folder. onVideoDownload
 * stores the chosen model and target path in fields that onDownloadComplete reads back, so one
 * download's result is tracked at a time.
 */
package com.nt.santacall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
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

public class VideoListActivity extends BaseActivity implements VideoListAdapter.onPlayClickListener , DownloadCallback, IronSourceAds.IronSourceAdCallback, IronSourceAds.RewardCallBack{

    RecyclerView video_rv;
    /**
     * Container for the player fragment; it is visible only while a video plays.
     */
    static FrameLayout frameLayout;
    File directory;
    /**
     * The Videos folder under the app's Santa_call download directory; downloaded and copied
     * videos are written here.
     */
    File file;
    File imageFile;
    VideoListAdapter VideoListAdapter;
    ArrayList<VideoListModel> temp_video_arrayList  ;
    String video_url;
    ProgressDialog progressDialog;
    /**
     * Target path of the current download, set in onVideoDownload and written into the model on
     * success.
     */
    String FileName;
    AlertDialog alertDialog;
    boolean videoSongsLocked[] = {false,true,true,true,true,true,true,true,true,true,true,true,true};
    boolean videoSongsLocked_afterPurchased[] = {false,false,false,false,false,false,false,false,false,false,false,false,false};
    VideoListModel videoListModel;
    int counter = 0;
    ImageView back_button;
    private IronSourceAds ironSourceAdsInstance;
    /**
     * Read by onRewardCallBack to choose which video to unlock, then cleared.
     */
    public static String rewardVideoName ="";
    LinearLayout banner_lo_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_list);
        frameLayout = findViewById(R.id.frame_layout_videoPlay);
        video_rv = findViewById(R.id.video_item_list_recyclerview);
        back_button = findViewById(R.id.video_back_button);
        banner_lo_video = findViewById(R.id.ll_banner_ironSource_VideoList);
        temp_video_arrayList = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        // While the player container has focus, back removes the player fragment and hides the
        // container instead of closing the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(! frameLayout.hasFocus())
                    finish();
                else {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.frame_layout_videoPlay)).commit();
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.GONE);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        ironSourceAdsInstance.initIronSource(VideoListActivity.this);
        // A purchased app never shows the banner.
        if (IronSourceAds.isPurchased(this))
            banner_lo_video.setVisibility(View.GONE);

        // mkdir creates only Santa_call; the Videos child is created below before the copy.
        directory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"Santa_call");
        if(!directory.exists()){
            directory.mkdir();
        }

        this.file = new File(directory + File.separator+"Videos");
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        VideoListAdapter =  new VideoListAdapter(this,this,temp_video_arrayList,this);
        video_rv.setAdapter(VideoListAdapter);
        // Checks an absolute path for the bundled clip, and the copy is written under the same
        // name into file, the Videos folder.
        if (!new File("/storage/emulated/0/Android/data/com.nt.santacall/files/Download/Santa_call/Videos/" +
                "Merry Christmas1.mp4").exists()){
            try {
                File dir = new File(file.getAbsolutePath());
                // mkdirs returns false when the folder already exists, so isDirectory lets the
                // copy go ahead in that case.
                if(dir.mkdirs() || dir.isDirectory()){
                    CopyRAWtoSDCard(R.raw.merry_christmas1,file.getAbsolutePath() + File.separator+"Merry Christmas1"+".mp4");
                }
            }
            catch (Exception ignored){
                // A partial copy would be listed as downloaded.
                new File(file, "Merry Christmas1.mp4").delete();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the list reflects files downloaded or removed since it was
        // last shown; a parse error leaves the list as it was.
        String jsonString = loadJSONFromAsset();
        if (jsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                Log.d("VideoJSONArrayTAG", "onResume: <RESUME ARRAY> "+jsonArray);
                updateRvWithJson(jsonArray);
            } catch (JSONException e) {
            }
        }
        // The banner is requested again on each resume because onPause calls destroyIronSource.
        if (!IronSourceAds.isPurchased(this)) {
            ironSourceAdsInstance.showBannerAdIronSource(VideoListActivity.this,banner_lo_video);
        } else {
            banner_lo_video.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        ironSourceAdsInstance.destroyIronSource(this);
    }
    @Override
    public void onIronSourceAdEnd() {

    }

    /**
     * Copies a raw resource to path in 1,024-byte chunks. Both streams are closed even if a write
     * fails, and the IOException reaches the caller, whose catch deletes the partial file.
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



    /**
     * Builds one model per JSON entry with id i+1. Example: an entry named X at index 2 maps to
     * X3.mp4 in the Videos folder. If that file exists, the model is marked downloaded with it as
     * the internal path; otherwise the path is empty.
     */
    private void updateRvWithJson(JSONArray jsonArray) {
        temp_video_arrayList.clear();
        VideoListAdapter.notifyDataSetChanged();
        boolean downloadStatus = false;
        String videoUrl = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (new File(file.getAbsolutePath()+File.separator+jsonArray.getJSONObject(i).get("name")+
                        ((i+1))+".mp4").exists()){
                    downloadStatus = true;
                    videoUrl = file.getAbsolutePath()+File.separator+jsonArray.getJSONObject(i).get("name")+
                            ((i+1))+".mp4";
                }
                else {
                    downloadStatus = false;
                    videoUrl = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                downloadStatus = false;
                videoUrl = "";
            }
            VideoListModel videoListModel  =null;
            // When purchased, every entry is unlocked; otherwise any isLocked value other than "0"
            // locks it.
            if (IronSourceAds.isPurchased(this)){
                try {
                    videoListModel = new VideoListModel(i+1, jsonArray.getJSONObject(i).getString("name"),
                            videoUrl, jsonArray.getJSONObject(i).getString("video_url"), false, jsonArray.getJSONObject(i).getString("thumbnail_url"), null, downloadStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else {
                try {
                    videoListModel = new VideoListModel(i+1, jsonArray.getJSONObject(i).getString("name"),
                            videoUrl, jsonArray.getJSONObject(i).getString("video_url"), !jsonArray.getJSONObject(i).getString("isLocked").equals("0"), jsonArray.getJSONObject(i).getString("thumbnail_url"), null, downloadStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("TAG", videoUrl);
            // A model that failed to build is added as null, so later entries keep position i.
            temp_video_arrayList.add(videoListModel);

        }
    }

    @Override
    public void onPlayClick(VideoListModel videoListModel) {
        getFragmentToPlay(videoListModel);
    }

    private void getFragmentToPlay(VideoListModel videoListModel) {
        // The player takes its source from the videoUri argument, which is the internal path set
        // by updateRvWithJson or onDownloadComplete.
        Fragment videoPlayerFragment = new videoplayerfragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoUri", videoListModel.getVideoPathInternal());
        videoPlayerFragment.setArguments(bundle);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.setElevation(2.1311658E09F);
        // get the FragmentManager and start a transaction
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_videoPlay, videoPlayerFragment).commit();
    }

    @Override
    public void onVideoDownload(VideoListModel videoListModel) {
        this.videoListModel = videoListModel;

        // Uses the same name+id+.mp4 scheme as updateRvWithJson, so a finished download is found
        // again on the next resume.
        FileName = file.getAbsolutePath() + File.separator +videoListModel.getVideoSongName()+videoListModel.getVideoSongId()+ ".mp4";

        if (isDeviceOnline(VideoListActivity.this)){
            // A new downloader for each request; this activity serves as context, dialog host and
            // callback.
            VideoDownloader videoDownloader = new VideoDownloader(this, this, this);
            videoDownloader.downloadVideo(videoListModel.getVideoUrl(), FileName);
        }
        else
            showDownloadErrorDialog(false);
    }

    @Override
    public void onDownloadComplete(boolean success, boolean timeout) {
        // notifyItemChanged uses id-1 because ids are list position + 1; the stored model is
        // cleared after a success.
        if (success){
            videoListModel.setVideoPathInternal(FileName);
            videoListModel.setDownloaded(true);
            splash.playingVideoSongId = videoListModel.getVideoSongId();
            VideoListAdapter.notifyItemChanged(videoListModel.getVideoSongId()-1);
            videoListModel = null;
        }
        else {
            showDownloadErrorDialog(timeout);
        }
    }

    private void showDownloadErrorDialog(boolean isTimeout) {
        // At most one error dialog is shown; further failures while one is open are dropped.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        if (isTimeout) {
            alertDialog = new AlertDialog.Builder(VideoListActivity.this)
                    .setTitle("Request Timeout!")
                    .setMessage("Your download request is taking longer than expected. Please check your internet connection and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            alertDialog = new AlertDialog.Builder(VideoListActivity.this)
                    .setTitle("Download Error!")
                    .setMessage("Something Went Wrong. Please Check your internet & try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Sizes the buffer from available() and reads it in one call, decoding as UTF-8; returns null
     * if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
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
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws.
     */
    private boolean isDeviceOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if(networkInfo != null) {
                return networkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void onRewardCallBack(boolean isRewarded) {
        Log.d("VideoListTAG", "onRewardCallBack: <--- isRewarded ---> "+isRewarded);
        // Runs on the UI thread because it updates the adapter and may show a dialog.
        runOnUiThread(()->{
            if (isRewarded){
                IronSourceAds.setVideoUnlock(VideoListActivity.this,rewardVideoName,true);
                VideoListAdapter.notifyDataSetChanged();
            }
            else
                IronSourceAds.showRewardFailDialog(VideoListActivity.this);
            // Cleared whether or not the reward was granted, so a stale name is not unlocked by a
            // later callback.
            rewardVideoName = "";
        });
    }
}
