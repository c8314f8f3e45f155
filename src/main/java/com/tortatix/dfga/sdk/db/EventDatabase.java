/*
 * SQLite-backed queue of events awaiting upload: each row keeps an autoincrement id and the
 * event's Gson JSON, so ordering by id returns rows in insert order. getInstance keeps one helper
 * bound to the application context; insertEvent adds a row, getEvents reads every row back and
 * deleteEvent removes rows whose JSON text equals the given event's. UploadEventRunnable drives
 * the cycle of delete, read and upload.
 */
package com.tortatix.dfga.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.net.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/** The events waiting for upload, one JSON row each. */
public class EventDatabase extends SQLiteOpenHelper {
    private static EventDatabase instance;
    private final Context context;

    private EventDatabase(Context context) {
        super(context, "dfga_events.db", null, 1);
        this.context = context;
    }

    /** One per application. */
    public static synchronized EventDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A caller whose application context differs replaces the cached helper instead of reusing
        // one bound to another context.
        if (instance == null || instance.context != application) {
            instance = new EventDatabase(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when stored. */
    public boolean insertEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("json", JsonUtils.toJson(event));
        // insert returns -1 on failure rather than throwing, and this comparison turns that into
        // false.
        return getWritableDatabase().insert("event", null, values) != -1;
    }

    /** Every stored event, oldest first. */
    public List<Event> getEvents() {
        List<Event> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("event", new String[]{"json"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            events.add(JsonUtils.<Event>fromJson(cursor.getString(0), Event.class));
        }
        cursor.close();
        return events;
    }

    /** Deletes the rows that hold this event. */
    public void deleteEvent(Event event) {
        // Matching on JSON text deletes every row with identical content, and an event changed
        // since it was inserted matches nothing.
        getWritableDatabase().delete("event", "json = ?", new String[]{JsonUtils.toJson(event)});
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, context.getPackageName());
    }
}
