// Stand-in for an outside analytics service (not rebuilt): it keeps the calls it is given in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> sEvents = new ArrayList<String>();

    public static void onResume(Context context) {
        add("resume:" + name(context));
    }

    public static void onPause(Context context) {
        add("pause:" + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        add("event:" + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        add("eventEnd:" + eventId);
    }

    /** The recorded calls in order, e.g. "event:sqt009", "resume:com.example.SomeActivity". */
    public static List<String> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<String>(sEvents);
        }
    }

    private static void add(String entry) {
        synchronized (sEvents) {
            sEvents.add(entry);
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
