/*
 * Carries a failure message together with the Volley RequestQueue in use, so a handler can reach
 * that queue.
 */
package com.fendatro.android.assetcontrol.exceptions;

import com.android.volley.RequestQueue;

public class SyncDownloadException extends Exception {

    private RequestQueue queue;
    private String message;

    public SyncDownloadException(RequestQueue queue, String message) {
        this.queue = queue;
        this.message = message;
    }

    /**
     * The message is kept in this class's own field and never passed to Exception, so this
     * override is what makes getMessage return it.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public RequestQueue getQueue() {
        return this.queue;
    }
}
