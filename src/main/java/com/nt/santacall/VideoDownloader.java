/*
 * Downloads a video from a URL to a local file path on a background AsyncTask, showing a
 * non-cancelable spinner dialog and reporting the outcome through
 * DownloadCallback.onDownloadComplete(success, timeout). downloadVideo starts a DownloadTask.
 * onPreExecute shows the dialog, and doInBackground posts a 90-second watchdog on timeoutHandler
 * and streams the response to disk. onProgressUpdate rewrites the dialog text with a percentage,
 * and onPostExecute dismisses the dialog and forwards the result. The watchdog and the task share
 * the outer timeoutOccurred flag, and the watchdog reports a timeout itself, because a cancelled
 * AsyncTask runs onCancelled instead of onPostExecute.
 */
package com.nt.santacall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class VideoDownloader {

    private static final String TAG = "VideoDownloader";
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;
    private DownloadCallback callback;
    /**
     * Serves as the watchdog delay and also as the connection's connect and read timeouts.
     */
    private static final int DOWNLOAD_TIMEOUT_MS = 90000; // 90 seconds
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * downloader, and the watchdog runnable runs there.
     */
    private Handler timeoutHandler;
    /**
     * Set by the watchdog or by a SocketTimeoutException and copied into DownloadResult.timeout;
     * nothing in this class resets it once set.
     */
    private boolean timeoutOccurred;

    public VideoDownloader(Context context, Activity activity, DownloadCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.timeoutHandler = new Handler();
        this.timeoutOccurred = false;
    }

    /**
     * Each call runs a new DownloadTask, with the URL and target path passed as params[0] and
     * params[1].
     */
    public void downloadVideo(String videoUrl, String fileName) {
        new DownloadTask().execute(videoUrl, fileName);
    }

    /**
     * Pairs the success flag with whether a timeout caused the failure, so onPostExecute can pass
     * both to the callback.
     */
    private static class DownloadResult {
        boolean success;
        boolean timeout;

        DownloadResult(boolean success, boolean timeout) {
            this.success = success;
            this.timeout = timeout;
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, DownloadResult> {
        /**
         * Filled from params[1] in doInBackground and read by the watchdog when it deletes the
         * partial file.
         */
        String fileName;
        /**
         * The watchdog marks the timeout, cancels the task, dismisses the dialog, notifies the
         * callback with (false, true) and removes the target file. Once cancel succeeds, AsyncTask
         * skips onPostExecute, so this call is the timed-out task's report.
         */
        private Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timeoutOccurred = true;
                cancel(true); // Cancel the AsyncTask
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (callback != null) {
                    callback.onDownloadComplete(false, true); // Timeout occurred
                }
                // Delete partial file if it exists
                if (new File(fileName).exists()) {
                    new File(fileName).delete();
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the context given to the constructor, which must be able to host a
            // dialog; setCancelable(false) keeps the user from dismissing it during the transfer.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading started.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected DownloadResult doInBackground(String... params) {
            String videoUrl = params[0];
            fileName = params[1];

            // Start timeout timer
            timeoutHandler.postDelayed(timeoutRunnable, DOWNLOAD_TIMEOUT_MS);

            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(videoUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(DOWNLOAD_TIMEOUT_MS);
                connection.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
                connection.connect();

                // Any status other than 200 fails without the timeout flag, before the output file
                // is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    return new DownloadResult(false, false);
                }

                // getContentLength is -1 when the server sends no length, and no progress is
                // published then.
                int fileLength = connection.getContentLength();
                inputStream = new BufferedInputStream(connection.getInputStream());
                File videoFile = new File(fileName);
                fileOutputStream = new FileOutputStream(videoFile);

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Check for cancellation
                    if (isCancelled()) {
                        return new DownloadResult(false, timeoutOccurred);
                    }

                    total += count;
                    // Example: 2,048 of 8,192 bytes gives 2048*100/8192 = 25 percent; total is a
                    // long, so total*100 does not overflow for large files.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    fileOutputStream.write(data, 0, count);
                }
                return new DownloadResult(true, timeoutOccurred);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Download timeout: " + e.getMessage(), e);
                timeoutOccurred = true;
                // A file begun by this download is partial; deleting it keeps it from showing as
                // downloaded.
                if (fileOutputStream != null) {
                    new File(fileName).delete();
                }
                return new DownloadResult(false, timeoutOccurred);
            } catch (Exception e) {
                Log.e(TAG, "Error downloading video: " + e.getMessage(), e);
                if (fileOutputStream != null) {
                    new File(fileName).delete();
                }
                return new DownloadResult(false, timeoutOccurred);
            } finally {
                // Closing runs on success, failure and early return alike; a close error is only
                // logged and does not change the returned result.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error closing streams: " + e.getMessage(), e);
                }

                // Cancel the timeout timer
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread; the spinner style has no bar, so the percentage appears
            // only in the message text.
            progressDialog.setMessage("Downloading Progress " + progress[0] + " %");
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            // Runs only for a task that was not cancelled, so it does not repeat the watchdog's
            // timeout report.
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (callback != null) {
                callback.onDownloadComplete(result.success, result.timeout);
            }
        }
    }
}
