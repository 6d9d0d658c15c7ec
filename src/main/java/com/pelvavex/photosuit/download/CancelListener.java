package com.pelvavex.photosuit.download;

/**
 * Told when the user closes a download dialog.
 */
public interface CancelListener {
    void responce(Boolean result);
}
