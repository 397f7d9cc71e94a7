/*
 * Records page start and end events for activities and both fragment kinds, and writes or sends
 * each record on one background handler thread. Each public call checks the stored track switch,
 * pairs a start with its end through an id kept per object hash code, and captures the time on the
 * caller's thread. It then posts a task that formats the record and either uploads it, when a
 * session has status 0, or saves it to a log file. The switch itself is refreshed on the same
 * thread when the singleton is built, at most once per 24 hours.
 */
package com.qiyukf.unicorn.statistics;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qiyukf.basesdk.log.LogUtil;
import com.qiyukf.basesdk.util.HandlerManager;
import com.qiyukf.basesdk.util.JsonHelper;
import com.qiyukf.unicorn.SessionCenter;
import com.qiyukf.unicorn.http.UnicornApi;
import com.qiyukf.unicorn.model.SessionInfo;
import com.qiyukf.unicorn.prefs.UnicornPrefs;

import java.util.UUID;

import org.json.JSONObject;

public final class StatisticsManager {
    // record ids of started pages, keyed by the page object's hash code
    private SparseArray<String> pendingIds = new SparseArray<>();
    /**
     * Single worker queue, so the config refresh, records and flushes run one at a time in the
     * order they were posted.
     */
    private Handler handler;

    /**
     * Holds the singleton, which getInstance creates on its first call.
     */
    private static final class InstanceHolder {
        private static StatisticsManager instance;
    }

    public static StatisticsManager getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new StatisticsManager();
        }
        return InstanceHolder.instance;
    }

    /**
     * The refresh is queued first, so it runs before any record posted through this handler.
     */
    private StatisticsManager() {
        handler = HandlerManager.getInstance().newHandler("StatisticsManager");
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // refresh the track switch at most once a day
                if (System.currentTimeMillis() - UnicornPrefs.getTrackConfigTime() > 86400000L) {
                    // If the response has no "result" object, neither the switch nor the time is
                    // stored, so the check retries the next time a manager is constructed.
                    JSONObject content = JsonHelper.getJsonObject(UnicornApi.fetchTrackConfig(), "result");
                    if (content != null) {
                        // A track value of 1 turns recording on; any other value turns it off.
                        UnicornPrefs.setTrackEnabled(JsonHelper.getInt(content, "track") == 1);
                        UnicornPrefs.setTrackConfigTime(System.currentTimeMillis());
                        LogUtil.debug("test", "requestDaConfig");
                    }
                }
                // Logs the stored switch as 1 or 0, whether or not a fetch happened.
                LogUtil.info("StatisticsManager", "track switch " + (UnicornPrefs.isTrackEnabled() ? 1 : 0));
            }
        });
    }

    public final void pageStart(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity title serves as the page name.
        pageStart(activity, activity.getTitle());
    }

    public final void pageStart(Activity activity, CharSequence activityName) {
        if (activity == null) {
            return;
        }
        postRecord(activity, activityName, 0);
    }

    public final void pageStart(Activity activity, CharSequence activityName, JSONObject ext) {
        if (activity == null) {
            return;
        }
        // Records with extras are always starts, so a later pageEnd on the same object reuses this
        // id.
        postRecordWithExtra(activity, activityName, ext);
    }

    public final void pageStart(Fragment fragment, CharSequence activityName) {
        if (fragment == null) {
            return;
        }
        postRecord(fragment, activityName, 0);
    }

    public final void pageStart(Fragment fragment, CharSequence activityName, JSONObject ext) {
        if (fragment == null) {
            return;
        }
        postRecordWithExtra(fragment, activityName, ext);
    }

    public final void pageStart(android.support.v4.app.Fragment fragment, CharSequence activityName) {
        if (fragment == null) {
            return;
        }
        postRecord(fragment, activityName, 0);
    }

    public final void pageStart(android.support.v4.app.Fragment fragment, CharSequence activityName, JSONObject ext) {
        if (fragment == null) {
            return;
        }
        postRecordWithExtra(fragment, activityName, ext);
    }

    public final void flush() {
        if (!UnicornPrefs.isTrackEnabled()) {
            return;
        }
        // Runs after every record queued before it, because all of them share this handler.
        handler.post(new FlushTask(this));
    }

    public final void pageEnd(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the title again so the end record carries the same name as a pageStart(Activity)
        // call.
        pageEnd(activity, activity.getTitle());
    }

    public final void pageEnd(Activity activity, CharSequence activityName) {
        if (activity == null) {
            return;
        }
        postRecord(activity, activityName, 1);
    }

    public final void pageEnd(Fragment fragment, CharSequence activityName) {
        if (fragment == null) {
            return;
        }
        postRecord(fragment, activityName, 1);
    }

    public final void pageEnd(android.support.v4.app.Fragment fragment, CharSequence activityName) {
        if (fragment == null) {
            return;
        }
        postRecord(fragment, activityName, 1);
    }

    // type 0 marks a page start, 1 a page end
    private void postRecord(Object obj, CharSequence activityName, int type) {
        if (!UnicornPrefs.isTrackEnabled()) {
            return;
        }
        // getName gives the fully qualified class name.
        final String simpleName = obj.getClass().getName();
        // The id and timestamp are taken on the caller's thread, so the record reflects the call
        // time, not when the worker reaches it.
        final String id = resolveId(obj, type);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // This path is null when no log config is set.
                    String logFilePath = getLogFilePath();
                    // The "0" flag and null extra mark a plain record.
                    String formattedText = StatisticsRecorder.formatRecord(simpleName, activityName, id, type, timestamp, "0", null);
                    // With a session at status 0 the record is uploaded; otherwise it is appended
                    // to the local file.
                    if (hasOnlineSession()) {
                        StatisticsRecorder.uploadRecord(logFilePath, formattedText);
                    } else {
                        StatisticsRecorder.saveRecord(logFilePath, formattedText);
                    }
                } catch (Throwable e) {
                    LogUtil.error("StatisticsManager", "handle action error", e);
                }
            }
        });
    }

    private void postRecordWithExtra(Object obj, CharSequence activityName, JSONObject ext) {
        if (!UnicornPrefs.isTrackEnabled()) {
            return;
        }
        final String simpleName = obj.getClass().getName();
        final String id = resolveId(obj, 0);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    String logFilePath = getLogFilePath();
                    // The "1" flag marks a record that carries the ext JSON.
                    String formattedText = StatisticsRecorder.formatRecord(simpleName, activityName, id, 0, timestamp, "1", ext);
                    if (hasOnlineSession()) {
                        StatisticsRecorder.uploadRecord(logFilePath, formattedText);
                    } else {
                        StatisticsRecorder.saveRecord(logFilePath, formattedText);
                    }
                } catch (Throwable e) {
                    LogUtil.error("StatisticsManager", "handle action error", e);
                }
            }
        });
    }

    /**
     * Returns true on the first non-null session with status 0, and false for an empty map.
     */
    static boolean hasOnlineSession() {
        for (SessionInfo session : SessionCenter.getInstance().getSessions().values()) {
            if (session != null && session.status == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, log dir "/x/log" gives "/x/log/statistics/record.log".
     */
    static String getLogFilePath() {
        com.qiyukf.basesdk.log.LogConfig config = LogUtil.getConfig();
        if (config == null) {
            return null;
        }
        return config.getLogDir() + "/statistics/record.log";
    }

    // a start creates a new id; an end reuses the id of the matching start, or creates one if none
    private String resolveId(Object obj, int type) {
        String id;
        if (type == 0) {
            // 32 lowercase hex characters.
            id = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
            // A second start on the same object before its end overwrites the earlier id.
            pendingIds.put(obj.hashCode(), id);
            return id;
        }
        // Lookup is by hash code, so two objects with equal hash codes share one slot.
        id = pendingIds.get(obj.hashCode());
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        }
        // Removing the entry means a repeated end without a new start gets a fresh id.
        pendingIds.remove(obj.hashCode());
        return id;
    }
}
