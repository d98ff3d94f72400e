/*
 * Keeps one shared model per history file name of the activities that can handle an intent, ranked
 * by a sorting policy from a history of past choices. setIntent asks the package manager for
 * matches and wraps each with a weight. chooseActivity and setDefaultActivity append weighted
 * history records; each append trims the history, schedules a background write and re-sorts.
 * dataLock guards the lists, history reads and writes run on one shared single-thread executor,
 * and observers learn of changes through notifyChanged.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentActivityModel extends DataSetObservable {
    
    static final String TAG = IntentActivityModel.class.getSimpleName();

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Maps history file name to model and is guarded by INSTANCE_LOCK. A HashMap accepts a null
     * name as a key.
     */
    private static final Map instances = new HashMap();

    /**
     * A single thread serves all models, so reads and writes of every history file run one at a
     * time in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    
    final Object dataLock = new Object();

    private final List activities = new ArrayList();

    final List historicalRecords = new ArrayList();

    final Context context;

    final String historyFileName;

    private ListPairCallback policy;

    private Intent intent;

    /**
     * Upper bound on stored records; trimHistory drops the oldest records beyond it.
     */
    private int historySize = 50;

    /**
     * getInstance schedules a read only when both readPending and historyChanged are true.
     * historyRead must be true before any write is scheduled.
     */
    private boolean readPending = true;

    private boolean historyRead = false;

    boolean historyChanged = true;

    final Handler handler = new Handler();
    
    private ChooseListener listener;

    private IntentActivityModel(final Context context, final String fileName) {
        this.context = context.getApplicationContext();
        this.policy = new RankingSorter(this, (byte) 0);
        // Example: "share" becomes "share.xml", "share.xml" stays as is, and a null or empty name
        // is kept, which later stops reads and writes from being scheduled.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.historyFileName = fileName + ".xml";
        } else {
            this.historyFileName = fileName;
        }
    }

    public static IntentActivityModel getInstance(Context context, String historyFileName) {
        synchronized (INSTANCE_LOCK) {
            IntentActivityModel dataModel = (IntentActivityModel) instances.get(historyFileName);
            if (dataModel == null) {
                dataModel = new IntentActivityModel(context,
                        historyFileName);
                instances.put(historyFileName, dataModel);
            }
            synchronized (dataModel.dataLock) {
                // Both flags start true, so the first call for a new model sets historyRead and
                // schedules a read; that is skipped only for an empty name.
                if (dataModel.readPending && dataModel.historyChanged) {
                    dataModel.readPending = false;
                    dataModel.historyRead = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        executor.execute(new HistoryReadTask(dataModel, (byte) 0));
                    }
                }
            }
            return dataModel;
        }
    }
    
    private boolean addHistoricalRecord(
            final ComponentTimeWeight record) {
        final boolean changed;
        synchronized (dataLock) {
            // ArrayList.add returns true here, so each record marks the history as changed.
            changed = historicalRecords.add(record);
            if (changed) {
                historyChanged = true;
                // Trims first, then schedules a write of the trimmed records, then re-sorts so the
                // ranking reflects the new record. The inner synchronized on dataLock re-enters
                // the lock already held.
                trimHistory();
                synchronized (dataLock) {
                    // A write requires that getInstance has marked the history as read, which it
                    // does for a new model.
                    if (!historyRead) {
                        throw new IllegalStateException(
                                "No preceding call to #readHistoricalData");
                    }
                    if (historyChanged) {
                        historyChanged = false;
                        // After a write is scheduled, readPending turns true again, so a later
                        // getInstance can reread once history changes.
                        readPending = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new HistoryWriteTask(this, (byte) 0));
                        }
                    }
               }
               sortActivities();
           }
       }
       return changed;
   }
    
    final void sortActivities() {
        synchronized (dataLock) {
            // With no policy or no activities there is nothing to rank, and observers are not
            // notified.
            if (policy == null || activities.isEmpty()) {
                return;
            }
            // The policy receives the live activity list and a read-only view of the history;
            // observers are notified afterwards.
            policy.onResult(activities,
                    Collections.unmodifiableList(historicalRecords));
            notifyChanged();
        }
    }

    final void trimHistory() {
        // Called here under dataLock. Removal from the front drops the oldest records first: with
        // 53 records and a limit of 50, the three oldest go.
        final List recordsCopy = historicalRecords;
        int excess = recordsCopy.size() - historySize;
        if (excess <= 0) {
            return;
        }
        historyChanged = true;
        for (int i = 0; i < excess; i++) {
            recordsCopy.remove(0);
        }
    }
    
    public final int getActivityCount() {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Matches by object identity with the stored ResolveInfo and returns -1 when there is no
     * match.
     */
    public final int getActivityIndex(final ResolveInfo activity) {
        final List activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            final ResolveInfo currentActivity =
                    ((WeightedResolveInfo) activities.get(i)).resolveInfo;
            if (currentActivity == activity) {
                return i;
            }
        }
        return -1;
    }
    
    public final ResolveInfo getActivity(final int index) {
        synchronized (dataLock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }
    
    public final void setIntent(Intent intent) {
        synchronized (dataLock) {
            // Passing the same intent reference again is a no-op, so the package manager is not
            // queried twice.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                final PackageManager packageManager = context.getPackageManager();
                // Each match is wrapped with this model and the list is sorted once. A null intent
                // only empties the list and notifies observers.
                final List<ResolveInfo> activities = packageManager.queryIntentActivities(this.intent, 0);
                final int activityCount = activities.size();
                for (int i = 0; i < activityCount; i++) {
                    final ResolveInfo activity = activities.get(i);
                    this.activities.add(new WeightedResolveInfo(this, activity));
                }
                sortActivities();
            } else {
            	notifyChanged();
            }
        }
    }
    
    public final void setChooseListener(final ChooseListener listener) {
    	this.listener = listener;
    }
    
    public final Intent chooseActivity(final int index) {
        // The index must lie within the activity list, or get throws IndexOutOfBoundsException.
        final WeightedResolveInfo chosenActivity =
                (WeightedResolveInfo) activities.get(index);
        final ComponentName chosenComponent = new ComponentName(
                chosenActivity.resolveInfo.activityInfo.packageName,
                chosenActivity.resolveInfo.activityInfo.name);
        // The returned intent copies the current intent and explicitly targets the chosen
        // component.
        final Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenComponent);
        if (listener != null) {
        	final Intent choiceCopy = new Intent(choiceIntent);
            // If the listener returns true, null is returned and no history record is added.
            if (listener.onChoose()) {
            	return null;
            }
        }

        // An ordinary choice records weight 1.0 at the current time.
        addHistoricalRecord(new ComponentTimeWeight(chosenComponent,
                System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    /**
     * Returns the first activity after ranking, or null when the list is empty.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (dataLock) {
            if (!activities.isEmpty()) {
                return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }
    
    public final void setDefaultActivity(final int index) {
        final WeightedResolveInfo newDefaultActivity =
                (WeightedResolveInfo) activities.get(index);
        final WeightedResolveInfo oldDefaultActivity =
                (WeightedResolveInfo) activities.get(0);
        final float weight;
        if (oldDefaultActivity != null) {
            // The record weight comes from the current first entry. Example: an old weight of 3
            // and a new weight of 1 give a record weight of 3 - 1 + 5 = 7.
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5;
        } else {
            weight = 1.0f;
        }
        final ComponentName defaultComponent = new ComponentName(
                newDefaultActivity.resolveInfo.activityInfo.packageName,
                newDefaultActivity.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ComponentTimeWeight(
                defaultComponent, System.currentTimeMillis(), weight));
    }

}
