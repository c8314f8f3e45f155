/*
 * Background job run after one event was accepted: it removes that event's row, reads the
 * remaining queue and, if anything is left, uploads it in one batch through GameApi, deleting the
 * rows only when the reply has code 0. Because uploadEvents runs on the current thread, the
 * callback and its deletions finish before run returns.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadResponse;
import com.tortatix.dfga.sdk.db.EventDatabase;
import com.tortatix.dfga.sdk.net.ApiCallback;
import com.tortatix.dfga.sdk.net.GameApi;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.List;

/**
 * Runs after the server took event: deletes it, then sends the other stored events and deletes
 * them once the server takes them.
 */
public class UploadEventRunnable implements Runnable {
    private final Context context;
    private final Event event;

    public UploadEventRunnable(Context context, Event event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        final EventDatabase database = EventDatabase.getInstance(context);
        database.deleteEvent(event);
        final List<Event> events = database.getEvents();
        // An empty queue ends the job without a request.
        if (events.isEmpty()) {
            return;
        }
        GameApi.uploadEvents(context, database.getDeviceInfo(), events, new ApiCallback<UploadResponse>() {
            @Override
            public void onResult(UploadResponse data) {
                if (data != null && data.getCode() == 0) {
                    for (Event stored : events) {
                        database.deleteEvent(stored);
                    }
                } else {
                    // On failure the rows stay stored, so a later run sends them again.
                    Logger.e("UploadEventRunnable", "upload of stored events failed");
                }
            }
        });
    }
}
