// Stand-in for Play asset delivery's AssetPackManager, not the real library: a plain store on this
// device that knows three packs. The install-time pack is there from the start; a fetched pack moves
// from pending through downloading and transferring to completed, a step each 100 ms of the main
// looper's time, and a completed pack gets a folder under the app's files. Every change goes to the
// registered listeners on the main thread. Cancel stops a download; remove makes a pack not installed.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    private static final int PENDING = 1, DOWNLOADING = 2, TRANSFERRING = 3, COMPLETED = 4, CANCELED = 6, NOT_INSTALLED = 8;
    private static final int PACK_UNAVAILABLE = -2;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Long> sizes = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
        sizes.put("base_assets", 2048L);
        sizes.put("level_1", 5000L);
        sizes.put("level_2", 3000L);
        statuses.put("level_1", NOT_INSTALLED);
        statuses.put("level_2", NOT_INSTALLED);
        move("base_assets", COMPLETED);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        long total = 0;
        for (String name : packNames) {
            if (!sizes.containsKey(name)) {
                task.complete(null, new RuntimeExecutionException("asset pack " + name + " is not available to this app", PACK_UNAVAILABLE));
                return task;
            }
            states.put(name, state(name));
            total += sizes.get(name);
        }
        task.complete(new AssetPackStates(total, states), null);
        return task;
    }

    /**
     * Returns nothing and skips names it does not know, unlike Play's fetch, which returns a task
     * of the packs' states and fails it with PACK_UNAVAILABLE for an unknown pack.
     */
    public synchronized void fetch(List<String> packNames) {
        for (String name : packNames) {
            Integer status = statuses.get(name);
            if (status != null && status > COMPLETED) {
                move(name, PENDING);
            }
        }
    }

    /**
     * Returns nothing, where Play's cancel returns the packs' states at once.
     */
    public synchronized void cancel(List<String> packNames) {
        for (String name : packNames) {
            Integer status = statuses.get(name);
            if (status != null && status < COMPLETED) {
                move(name, CANCELED);
            }
        }
    }

    /**
     * Only the status changes here: the folder stays on disk and no listener is told, unlike
     * Play's removePack, which deletes the pack's files and returns a task.
     */
    public synchronized void removePack(String packName) {
        if (statuses.containsKey(packName)) {
            statuses.put(packName, NOT_INSTALLED);
        }
    }

    public synchronized AssetPackLocation getPackLocation(String packName) {
        Integer status = statuses.get(packName);
        return status != null && status == COMPLETED ? new AssetPackLocation(folder(packName).getPath()) : null;
    }

    /** Asks the player whether to download over mobile data; the task's result is the answer's activity result code. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the game's asset packs over mobile data?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> task.complete(Activity.RESULT_OK, null))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> task.complete(Activity.RESULT_CANCELED, null))
                .setOnCancelListener(dialog -> task.complete(Activity.RESULT_CANCELED, null))
                .show();
        return task;
    }

    private File folder(String packName) {
        return new File(context.getFilesDir(), "assetpacks/" + packName + "/assets");
    }

    private AssetPackState state(String name) {
        int status = statuses.get(name);
        long size = sizes.get(name);
        // Progress is fixed here, not measured as in Play: half the size while downloading, and a
        // percentage of 0 until completed.
        long downloaded = status == COMPLETED || status == TRANSFERRING ? size : status == DOWNLOADING ? size / 2 : 0;
        return new AssetPackState(name, status, 0, downloaded, size, status == COMPLETED ? 100 : 0);
    }

    private void move(final String name, final int status) {
        statuses.put(name, status);
        if (status == COMPLETED) {
            folder(name).mkdirs();
        }
        final AssetPackState state = state(name);
        main.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
        if (status < COMPLETED) {
            main.postDelayed(() -> step(name, status), 100);
        }
    }

    private synchronized void step(String name, int from) {
        if (statuses.get(name) == from) {
            move(name, from + 1);
        }
    }
}
