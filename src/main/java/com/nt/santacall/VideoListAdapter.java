/*
 * Shows the list of Santa video clips; each row has a thumbnail, a name, a selection mark and a
 * button whose icon reflects lock state and whether the clip's file is on disk. A tap passes a
 * lock check, then a storage permission check on Android 10 and earlier. It ends in the host's
 * onPlayClickListener (play or download), or, for a row tap on a downloaded clip, in saving that
 * clip as the chosen one and closing the activity. The expected file path is rebuilt from name and
 * id at each step. The chosen clip is shared through static fields of splash and through
 * preferences kept by IronSourceAds.
 */
package com.nt.santacall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nt.santacall.GlideHelper.GlideApp;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.myViewHolder> {
    /**
     * Zero-based list position of the stored chosen clip, recomputed in onCreateViewHolder as the
     * stored video id minus one.
     */
    int savedPosition;

    private static final String TAG = "videoAdapterTAG";
    /**
     * Scratch path shared by the icon and click methods; each one assigns it before reading, so a
     * value left by an earlier row is never used.
     */
    File fileName;
    /**
     * Position whose selection mark is shown; -1 matches no row, so nothing is marked until a
     * saved selection or a row tap sets it.
     */
    int lastSelectedPosition = -1;
    Context context;
    Activity activity;
    ArrayList<VideoListModel> videoListModelArrayList;
    onPlayClickListener playClickListener;
    File directory;
    File file, imageFile;

    public VideoListAdapter(Context context, Activity activity, ArrayList<VideoListModel> videoListModelArrayList, onPlayClickListener playClickListener) {
        this.context = context;
        this.activity = activity;
        this.videoListModelArrayList = videoListModelArrayList;
        this.playClickListener = playClickListener;
        // Folders sit in app-specific external storage under Downloads/Santa_call, with Videos and
        // Images subfolders.
        directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        file = new File(directory + File.separator + "Videos");
        imageFile = new File(directory + File.separator + "Images");
    }

    @NonNull
    @Override
    public VideoListAdapter.myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false);
        // Retrieve the saved position
        if (IronSourceAds.getVideoSelectionId(context) != -1) {
            savedPosition = IronSourceAds.getVideoSelectionId(context) - 1;
        } else {
            savedPosition = splash.selectedVideoSongId - 1;
        }

        // Set the lastSelectedPosition to the saved position
        if (IronSourceAds.getVideoSelectionId(context) != -1) {
            lastSelectedPosition = savedPosition;
        }

        Log.d(TAG, "onCreateViewHolder: " + savedPosition);

        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListAdapter.myViewHolder holder, int position) {
        VideoListModel model = videoListModelArrayList.get(position);
        // Rows are recycled, so the mark is set on every bind: true for one position, false for
        // the rest.
        holder.videoSong_selection_Iv.setSelected(position == lastSelectedPosition);
        holder.videoSongNameTv.setText(model.getVideoSongName());

        loadThumbnail(holder, model);
        updatePlayPauseIcon(holder, model);

        // Listeners are replaced on each bind so a recycled row acts on the model it now shows.
        holder.video_playPause.setOnClickListener(view -> handlePlayPauseClick(model));
        holder.video_main_layout.setOnClickListener(view -> handleMainLayoutClick(model, holder));
    }

    private void loadThumbnail(myViewHolder holder, VideoListModel model) {
        if (isDeviceOnline()) {
            // The bitmap is sized to the image view's current width and height; when offline no
            // request is made and the bundled placeholder is shown.
            GlideApp.with(context)
                    .asBitmap()
                    .load(model.getImageUrl())
                    .apply(new RequestOptions().override(holder.videoThumbnailImageView.getWidth(), holder.videoThumbnailImageView.getHeight()))
                    .into(holder.videoThumbnailImageView);
        } else {

            holder.videoThumbnailImageView.setImageResource(R.drawable.placeholder_thumb); // Offline fallback
        }
    }

    private void updatePlayPauseIcon(myViewHolder holder, VideoListModel model) {
        // Expected file is Videos/<name><id>.mp4, e.g. name Jingle and id 4 give Jingle4.mp4; both
        // click methods rebuild the same pattern, so all three must change together.
        fileName = new File(file.getAbsolutePath() + File.separator + model.getVideoSongName() + model.getVideoSongId() + ".mp4");

        // Lock wins over download state: a locked clip shows the purchase icon until IronSourceAds
        // reports it unlocked by name, even if the file exists; a zero-byte file counts as not
        // downloaded.
        if (model.isLocked() && !IronSourceAds.isVideoUnlock(context, model.getVideoSongName())) {
            holder.video_playPause.setImageResource(R.drawable.lock_purchase_icon);
        } else if (fileName.exists() && fileName.length() > 0) {
            holder.video_playPause.setImageResource(R.drawable.playpause);
        } else {
            holder.video_playPause.setImageResource(R.drawable.cloud_download);
        }
    }

    private void handlePlayPauseClick(VideoListModel model) {
        if (model.isLocked() && !IronSourceAds.isVideoUnlock(context, model.getVideoSongName())) {
            promptForPurchase(model);
        } else {
            handlePermissionIfNeeded(() -> {
                // Set before the branch, so it is recorded whether the clip then plays or starts
                // downloading.
                splash.playingVideoSongId = model.getVideoSongId();
                fileName = new File(file.getAbsolutePath() + File.separator + model.getVideoSongName() + model.getVideoSongId() + ".mp4");

                // Unlike the icon, this needs the model's isDownloaded flag as well as the file,
                // and it does not check the file size.
                if (fileName.exists() && model.isDownloaded()) {
                    playClickListener.onPlayClick(model);
                } else {
                    playClickListener.onVideoDownload(model);
                }
            });
        }
    }

    private void handleMainLayoutClick(VideoListModel model, myViewHolder holder) {
        if (model.isLocked() && !IronSourceAds.isVideoUnlock(context, model.getVideoSongName())) {
            promptForPurchase(model);
        } else {
            handlePermissionIfNeeded(() -> {
                fileName = new File(file.getAbsolutePath() + File.separator + model.getVideoSongName() + model.getVideoSongId() + ".mp4");

                if (fileName.exists() && model.isDownloaded()) {
                    // The mark moves to this row, the whole list redraws so the old mark clears,
                    // and the id, name and model are stored in splash statics and preferences
                    // before the activity closes.
                    lastSelectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    splash.selectedVideoSongId = model.getVideoSongId();
                    IronSourceAds.saveVideoSelectionId(context, model.getVideoSongId());
                    IronSourceAds.saveSelectedVideoName(context, model.getVideoSongName());
                    splash.savedModelInSplash = model;
                    IronSourceAds.saveModelInPref(context, model);
                    activity.finish(); // close activity
                } else {
                    showDownloadFirstAlert(context, model);
                }
            });
        }
    }

    /**
     * On Android 11 and later onGranted runs at once; on Android 10 and earlier it runs only after
     * Dexter reports READ_EXTERNAL_STORAGE granted, so a denial leaves the tap with no effect.
     */
    private void handlePermissionIfNeeded(Runnable onGranted) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Dexter.withContext(context)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            onGranted.run();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                PermissionRequest permission, PermissionToken token) {
                            // The pending request is cancelled, and the app's settings page opens
                            // only if the activity says a rationale should be shown; the action is
                            // not run on this path.
                            token.cancelPermissionRequest();
                            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }
                    }).check();
        } else {
            onGranted.run();
        }
    }

    private void promptForPurchase(VideoListModel model) {
        // The clip name goes into a static field of VideoListActivity before the dialog opens; the
        // dialog call itself gets only the activity and a fixed tag.
        VideoListActivity.rewardVideoName = model.getVideoSongName();
        IronSourceAds.showPurchaseDialog(activity, "video_list_dialog");
    }


    private boolean isDeviceOnline() {
        // Any failure, such as a missing service, is reported as offline.
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
             return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shown after a row tap on a clip not yet downloaded; Download reruns the play-button path,
     * which repeats the lock and permission checks and, with the file still absent or the flag
     * unset, calls onVideoDownload.
     */
    private void showDownloadFirstAlert(Context context, VideoListModel model) {
        new AlertDialog.Builder(context)
                .setTitle("Santa Call")
                .setMessage("Please download the video to select it.")
                .setPositiveButton("Download", (di, i) -> {
                    di.dismiss();
                    // auto-start download
                    handlePlayPauseClick(model);
                })
                .setNegativeButton("Cancel", (di, i) -> di.dismiss())
                .show();
    }


    @Override
    public int getItemCount() {
        return videoListModelArrayList.size();
    }

    /**
     * Implemented by the host: onPlayClick gets clips that have a file and the downloaded flag;
     * onVideoDownload gets the rest.
     */
    interface onPlayClickListener {
        void onPlayClick(VideoListModel model);

        void onVideoDownload(VideoListModel videoListModel);
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {
        ImageView videoSong_selection_Iv;
        TextView videoSongNameTv;
        FloatingActionButton video_playPause;
        CardView video_main_layout;
        ImageView videoThumbnailImageView;


        public myViewHolder(@NonNull View itemView) {
            super(itemView);
            videoSong_selection_Iv = itemView.findViewById(R.id.videoSongSelectionIV);
            video_playPause = itemView.findViewById(R.id.video_play_pause_fab);
            videoSongNameTv = itemView.findViewById(R.id.videoSongNameTv);
            video_main_layout = itemView.findViewById(R.id.video_raw_item_main_layout);
            videoThumbnailImageView = itemView.findViewById(R.id.video_thumbnail_imageView);
        }
    }
}
