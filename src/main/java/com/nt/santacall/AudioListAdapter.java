/*
 * Binds AudioListModel rows to cards that show a lock, play or download icon, chosen from the
 * row's lock state and whether its file exists in Santa_call/Videos. Tapping a card selects a
 * downloaded clip: it saves the clip to preferences and to static fields on splash, then closes
 * the host activity. The play button toggles preview playback through one static MediaPlayer, or
 * asks the OnAudioPlayClickListener to download a missing file. Locked rows open the purchase
 * dialog instead and leave their name in AudioListActivity.rewardAudioName. On SDK 29 and below,
 * both actions first pass a READ_EXTERNAL_STORAGE check.
 */
package com.nt.santacall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nt.santacall.IronSourceUtils.IronSourceAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.myViewHolder> {
    private static final String TAG = "AV_RecyclerAdapterTAG";
    /**
     * Both positions are 0-based, derived from 1-based song ids. -1 means no selection.
     */
    private int savedPosition = -1, lastSelectedPosition = -1;
    private final ArrayList<AudioListModel> audioListModelList;
    private final Context context;
    private final Activity activity;
    private final File file, directory;
    /**
     * Static so that AudioListActivity can stop playback through pauseStopMediaPlayer without
     * holding an adapter reference. At most one player exists at a time, because every start first
     * calls pauseStopMediaPlayer.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Adapter position of the row whose button shows as playing, or -1 for none.
     */
    private int mCurrentPlayingPosition = -1;
    private final OnAudioPlayClickListener onPlayClickListener;


    public AudioListAdapter(Context context, Activity activity, ArrayList<AudioListModel> audioListModelList, OnAudioPlayClickListener onPlayClickListener) {
        this.context = context;
        this.activity = activity;
        this.audioListModelList = audioListModelList;
        this.onPlayClickListener = onPlayClickListener;
        directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Santa_call");
        file = new File(directory + File.separator + "Videos");
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audio_list, parent, false);
        // The id saved in preferences wins over splash.selectedSongId. Saved id 3 gives
        // savedPosition 2, and that row shows as selected. lastSelectedPosition is only set from
        // the saved id, so without one no row is highlighted.
        if (IronSourceAds.getAudioSelectionId(context) != -1) {
            savedPosition = IronSourceAds.getAudioSelectionId(context) - 1;
        } else {
            savedPosition = splash.selectedSongId - 1;
        }

        if (IronSourceAds.getAudioSelectionId(context) != -1) {
            lastSelectedPosition = savedPosition;
        }

        Log.d(TAG, "onCreateViewHolder: " + savedPosition);

        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int position) {
        AudioListModel audioListModel = audioListModelList.get(position);
        // Rebuilt for every bind with the same name + id + ".mp4" form the activity uses. The
        // listeners below capture this file and the bind-time position.
        String fileName = this.file.getAbsolutePath() + File.separator + audioListModel.getSongName() + audioListModel.getSongId() + ".mp4";
        File file = new File(fileName);
        holder.songNameTv.setText(audioListModel.getSongName());
        holder.song_selection_Iv.setSelected(position == lastSelectedPosition);
        holder.playPause.setSelected(position == mCurrentPlayingPosition);

        updatePlayPauseIcon(holder, audioListModel, file);

        holder.main_layout.setOnClickListener(v -> handleAudioSelection(audioListModel, holder, position, file));
        holder.playPause.setOnClickListener(v -> handlePlayPauseClick(audioListModel, holder, position, file));
    }

    private void updatePlayPauseIcon(@NonNull myViewHolder holder, @NonNull AudioListModel audioListModel, File fileName) {
        // The lock test comes first, so a locked row shows the lock even when its file is present.
        // A zero-length file counts as not downloaded and shows the download icon.
        if (audioListModel.isLocked && !IronSourceAds.isVideoUnlock(context, audioListModel.getSongName())) {
            holder.playPause.setImageResource(R.drawable.lock_purchase_icon);
        } else if (fileName.exists() && fileName.length() > 0) {
            holder.playPause.setImageResource(R.drawable.playpause);
        } else {
            holder.playPause.setImageResource(R.drawable.cloud_download);
        }
    }

    private void handleAudioSelection(@NonNull AudioListModel audioListModel, @NonNull myViewHolder holder, int position, File fileName) {
        if (audioListModel.isLocked() && !IronSourceAds.isVideoUnlock(context, audioListModel.getSongName())) {
            promptForPurchase(audioListModel);
            return;
        }

        // On SDK 29 and lower the action runs only after the permission callback grants access. On
        // newer versions it runs at once.
        if (Build.VERSION.SDK_INT <= 29) {
            requestPermission(() -> selectAudioIfDownloaded(audioListModel, holder, position, fileName));
        } else {
            selectAudioIfDownloaded(audioListModel, holder, position, fileName);
        }
    }

    private void handlePlayPauseClick(@NonNull AudioListModel audioListModel, @NonNull myViewHolder holder, int position, File fileName) {
        if (audioListModel.isLocked() && !IronSourceAds.isVideoUnlock(context, audioListModel.getSongName())) {
            promptForPurchase(audioListModel);
            return;
        }

        if (Build.VERSION.SDK_INT <= 29) {
            requestPermission(() -> playPauseAudio(audioListModel, holder, position, fileName));
        } else {
            playPauseAudio(audioListModel, holder, position, fileName);
        }
    }

    private void selectAudioIfDownloaded(@NonNull AudioListModel audioListModel, @NonNull myViewHolder holder, int position, File fileName) {
        // Needs both the file on disk and the model's isDown flag. It stops any preview before
        // closing the host, which it reaches by casting context to Activity, so the constructor's
        // context must be an Activity.
        if (fileName.exists() && audioListModel.isDown()) {
            lastSelectedPosition = holder.getAdapterPosition();
            splash.selectedSongId = audioListModel.getSongId();
            splash.savedAudioListModel = audioListModel;
            IronSourceAds.saveAudioModelInPref(context, audioListModel);
            IronSourceAds.saveAudioSelectionId(context, audioListModel.getSongId());
            pauseStopMediaPlayer();
            notifyDataSetChanged();
            ((Activity) context).finish();
            Log.d(TAG, "Audio Selected: " + lastSelectedPosition + " ID: " + splash.selectedSongId);
        } else {
            showDownloadFirstAlert(context, audioListModel, holder, position);
        }
    }

    private void playPauseAudio(@NonNull AudioListModel audioListModel, @NonNull myViewHolder holder, int position, File fileName) {
        if (fileName.exists() && audioListModel.isDown()) {
            // The button's selected state, set in onBindViewHolder from mCurrentPlayingPosition,
            // marks this row as the one playing, so a second tap stops it.
            if (holder.playPause.isSelected()) {
                holder.playPause.setSelected(false);
                notifyItemChanged(position);
                mCurrentPlayingPosition = -1;
                pauseStopMediaPlayer();
            } else {
                // The old player is released before the new one starts. notifyDataSetChanged then
                // clears the playing state from every other row.
                pauseStopMediaPlayer();
                mCurrentPlayingPosition = holder.getAdapterPosition();
                // Plays from audioPathInternal, which updateRvWithJson or onDownloadComplete
                // filled in, not from the file built at bind time.
                startMediaPlayer(audioListModel.getAudioPathInternal());
                notifyDataSetChanged();
            }
        } else {
            // With no usable file, the tap becomes a download request handled by the listener,
            // which is AudioListActivity here.
            onPlayClickListener.onVideoDownload(audioListModel);
        }
    }

    private void promptForPurchase(@NonNull AudioListModel audioListModel) {
        // AudioListActivity.onRewardCallBack reads this static name to unlock the matching clip
        // when a reward arrives.
        AudioListActivity.rewardAudioName = audioListModel.getSongName();
        IronSourceAds.showPurchaseDialog(activity, "audio_list_dialog");
    }

    private void requestPermission(Runnable onGranted) {
        Dexter.withContext(context)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        onGranted.run();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        permissionToken.cancelPermissionRequest();
                        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                    }
                }).check();
    }

    private void showDownloadFirstAlert(Context context, AudioListModel audioListModel, myViewHolder holder, int position) {
        new AlertDialog.Builder(context)
                .setTitle("Santa Call")
                .setMessage("Please download the audio to select it.")
                .setPositiveButton("Download", (di, i) -> {
                    // Goes through handlePlayPauseClick, so lock and permission checks still
                    // apply. When the file is absent, this ends in a download request.
                    handlePlayPauseClick(audioListModel, holder, position, new File(file.getAbsolutePath() + File.separator + audioListModel.getSongName() + audioListModel.getSongId() + ".mp4"));
                    di.dismiss();
                })
                .setNegativeButton("Cancel", (di, i) -> di.dismiss())
                .show();
    }

    private void startMediaPlayer(String url) {
        mediaPlayer = new MediaPlayer();
        try {
            Log.d(TAG, "Playing audio from: " + url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once and the prepared listener starts playback later. An
            // IOException from setDataSource is only logged, and the player is left unstarted.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(player -> {
                player.start();
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player also when its clip has finished or is still preparing, so it
     * cannot start after a later tap or after the screen closed.
     */
    public static void pauseStopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulling the field makes a repeated call do nothing and lets the next start create a
            // fresh player.
            mediaPlayer = null;
        }
    }

    @Override
    public int getItemCount() {
        return audioListModelList.size();
    }

    public static class myViewHolder extends RecyclerView.ViewHolder {

        ImageView song_selection_Iv;
        FloatingActionButton playPause;
        TextView songNameTv;
        CardView main_layout;

        public myViewHolder(@NonNull View itemView) {
            super(itemView);
            song_selection_Iv = itemView.findViewById(R.id.audioSongSelectionIV);
            playPause = itemView.findViewById(R.id.audio_play_pause_fab);
            songNameTv = itemView.findViewById(R.id.audioSongNameTv);
            main_layout = itemView.findViewById(R.id.audio_raw_item_main_layout);
        }
    }

    /**
     * AudioListActivity implements this interface and starts the download.
     */
    interface OnAudioPlayClickListener {
        void onVideoDownload(AudioListModel audioListModel);
    }
}
