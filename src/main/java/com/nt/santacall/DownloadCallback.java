/*
 * Reports a finished download: whether it succeeded, and whether a failure was a timeout.
 */
package com.nt.santacall;

public interface DownloadCallback {
    void onDownloadComplete(boolean success, boolean timeout);
}
