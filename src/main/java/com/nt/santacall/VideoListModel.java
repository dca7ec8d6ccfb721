/*
 * Plain data holder for one video clip: its id, name, local path, remote video and image
 * addresses, and its lock and download flags, each with a getter and setter.
 */
package com.nt.santacall;

public class VideoListModel {
    /**
     * The adapter uses it in the local file name and, minus one, as the clip's list position.
     */
    int videoSongId;
    String videoSongName;
    /**
     * The call mediator reads it and sends it on as the videoUri extra for the video call screen.
     */
    String videoPathInternal;
    String videoUrl, imageUrl;
    boolean isLocked;
    boolean isDownloaded;

    public VideoListModel(int videoSongId, String videoSongName, String videoPathInternal, String videoUrl, boolean isLocked, String imageUrl, String imagePathInternal, boolean isDownloaded) {
        this.videoSongId = videoSongId;
        this.videoSongName = videoSongName;
        this.videoPathInternal = videoPathInternal;
        this.videoUrl = videoUrl;
        this.isLocked = isLocked;
        this.imageUrl = imageUrl;
        this.isDownloaded = isDownloaded;
    }

    /**
     * Leaves every field at its default: id 0, strings null, both flags false.
     */
    public VideoListModel() {
    }

    public int getVideoSongId() {
        return videoSongId;
    }

    public void setVideoSongId(int videoSongId) {
        this.videoSongId = videoSongId;
    }

    public String getVideoSongName() {
        return videoSongName;
    }

    public void setVideoSongName(String videoSongName) {
        this.videoSongName = videoSongName;
    }

    public String getVideoPathInternal() {
        return videoPathInternal;
    }

    public void setVideoPathInternal(String videoPathInternal) {
        this.videoPathInternal = videoPathInternal;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }
}
