package com.pelvavex.photosuit.download;

import com.android.objects.MyQueue;

/**
 * Told when a download job ends, with its success and the job.
 */
public interface DownloadListener {
    void onDownloadComplete(Boolean result, MyQueue queue);
}
