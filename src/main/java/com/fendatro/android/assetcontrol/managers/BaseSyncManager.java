package com.fendatro.android.assetcontrol.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.assetcontrol.core.UnitOfWork;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared state of the download and upload managers: one Volley queue per manager, the URLs
 * already completed (kept across retries on the same instance, so finished pages are not sent
 * again), and the progress counters the pollers read.
 */
public abstract class BaseSyncManager {
    /**
     * One fixed file for every instance, so a new manager reads the sync status an earlier one
     * stored.
     */
    private static final String PREFS_NAME = "SYNC_PREFS";

    /**
     * Milliseconds a request may take. There are no retries: Volley would also repeat a POST
     * that timed out after the server had stored it.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    protected final Context context;
    protected final SharedPreferences preferences;
    protected final AccountManager accountManager;
    protected final UnitOfWork unitOfWork;
    protected final Set<String> urlsCompleted = new HashSet<>();

    /**
     * progressCompleted counts on the same scale as progressMax, so getProgress() equals
     * progressMax once every step is done.
     */
    protected int progressMax;
    protected int progressCompleted;

    /**
     * Set by cancelQueue; the pollers turn it into an error and reset it.
     */
    protected boolean requestCancel;

    private RequestQueue queue;

    public BaseSyncManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.accountManager = new AccountManager(context);
        this.unitOfWork = new UnitOfWork(context);
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * Sets the timeout and retry policy and returns the same request.
     */
    protected Request<?> prepareRequest(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    protected int getProgress() {
        return progressCompleted;
    }

    /**
     * Drops every request still in the queue and flags the cancellation.
     */
    protected void cancelQueue(RequestQueue requestQueue) {
        requestCancel = true;
        requestQueue.cancelAll(request -> true);
    }
}
