/*
 * Holds one clip row: its id, name, lock, selection, playing and downloaded flags, the local file
 * path and the remote URL. AudioListActivity fills it through the seven-argument constructor from
 * the JSON asset. The adapter reads it to pick the row's icon, the file to play and the URL to
 * download. The four-argument constructor stores a resource id instead of a path and URL, and
 * leaves isDown false.
 */
package com.nt.santacall;

public class AudioListModel {
    /**
     * 1-based. The activity and adapter use it as adapter position plus one and append it to
     * songName to form the file name, for example "A" with id 2 gives A2.mp4.
     */
    int songId;
    String songName;
    int songResource;
    boolean isLocked;
    boolean isSelected;
    boolean isPlaying;
    /**
     * Set true once a file exists at audioPathInternal. Playback and selection require both this
     * flag and the file on disk.
     */
    boolean isDown;
    String audioPathInternal;
    String audioUrl;

    public AudioListModel(int songId, String songName, String audioPathInternal, String audioUrl, boolean isLocked, boolean isSelected, boolean isDown) {
        this.songId = songId;
        this.songName = songName;
        this.audioPathInternal = audioPathInternal;
        this.audioUrl = audioUrl;
        this.isLocked = isLocked;
        this.isSelected = isSelected;
        this.isDown = isDown;
    }

    public AudioListModel() {
    }

    public AudioListModel(int songId, String songName, int songResource, boolean isLocked) {
        this.songId = songId;
        this.songName = songName;
        this.songResource = songResource;
        this.isLocked = isLocked;
        this.isSelected = false;
        this.isPlaying = false;
    }

    public String getAudioPathInternal() {
        return audioPathInternal;
    }

    public void setAudioPathInternal(String audioPathInternal) {
        this.audioPathInternal = audioPathInternal;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getSongResource() {
        return songResource;
    }

    public void setSongResource(int songResource) {
        this.songResource = songResource;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
