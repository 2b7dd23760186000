/*
 * Bridges Play asset delivery to callback interfaces through one shared instance, and posts every
 * result to the looper of the thread that made the request. requestDownloadStatus looks up each
 * pack's state. Packs already in a final state are reported once, while the rest go to fetchPack,
 * which shares one update listener and a set of pending pack names. That listener drops each pack
 * as it reaches a final state and unregisters itself once the set is empty. Status queries, the
 * mobile-data prompt, cancel, delete and path lookups pass straight through.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements AssetPackController {
  private AssetPackManager assetPackManager;
  /**
   * The shared listener created by fetchPack; null while no fetch is tracked. Read and written
   * under the instance lock.
   */
  private DownloadStatusListener statusListener;
  /**
   * Names of packs fetched through fetchPack that have not yet reached a completed, failed or
   * unknown state.
   */
  private HashSet pendingPackNames;
  private static AssetPackManagerWrapper instance;

  /**
   * Lazily creates the one instance on the first call; later calls ignore the context and return
   * the same object.
   */
  public static AssetPackController getInstance(Context ctx) {
    if (instance == null) {
      instance = new AssetPackManagerWrapper(ctx);
    }
    return instance;
  }

  private AssetPackManagerWrapper(Context ctx) {
    if (instance != null) {
      throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
    }
    assetPackManager = AssetPackManagerFactory.getInstance(ctx);
    pendingPackNames = new HashSet();
  }

  @Override
  public final Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback cb) {
    DownloadStatusListener listener = new DownloadStatusListener(cb);
    assetPackManager.registerListener(listener);
    return listener;
  }

  private void fetchPack(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
    // Locking on the shared instance keeps listener creation, the callback set and the pending
    // names consistent with onPackStateChanged, which takes the same lock when it removes packs.
    synchronized (instance) {
      // The first fetch while nothing is tracked creates and registers the listener with this
      // callback and looper; later fetches only add their callback, so every callback hears
      // updates for every tracked pack.
      if (this.statusListener == null) {
        DownloadStatusListener listener = new DownloadStatusListener(callback, looper);
        this.assetPackManager.registerListener(listener);
        this.statusListener = listener;
      } else {
        this.statusListener.addCallback(callback);
      }

      // The name is recorded under the lock before the fetch starts, so an update for it finds it
      // pending.
      this.pendingPackNames.add(packName);
      this.assetPackManager.fetch(Collections.singletonList(packName));
    }
  }

  @Override
  public final void unregisterListener(Object listener) {
    if (!(listener instanceof DownloadStatusListener)) {
      return;
    }
    assetPackManager.unregisterListener((DownloadStatusListener)listener);
  }

  @Override
  public final void cancelPacks(String[] packNames) {
    assetPackManager.cancel(Arrays.asList(packNames));
  }

  @Override
  public final void requestDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
    // Each pack gets its own state query and its own completion listener, so results are reported
    // pack by pack.
    int len = packNames.length;
    for (int i = 0; i < len; ++i) {
      String packName = packNames[i];
      com.google.android.play.core.tasks.Task task = assetPackManager.getPackStates(Collections.singletonList(packName));
      task.addOnCompleteListener(new DownloadCompleteListener(callback, packName));
    }
  }

  @Override
  public final void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
    // One state query covers all named packs, and StatusQueryListener reports them together.
    com.google.android.play.core.tasks.Task task = assetPackManager.getPackStates(Arrays.asList(packNames));
    task.addOnCompleteListener(new StatusQueryListener(callback, packNames));
  }

  @Override
  public final String getAssetsPath(String packName) {
    AssetPackLocation location = assetPackManager.getPackLocation(packName);
    // No location gives an empty string rather than null.
    if (location == null) {
      return "";
    }
    return location.assetsPath();
  }

  @Override
  public final void showMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
    com.google.android.play.core.tasks.Task task = assetPackManager.showCellularDataConfirmation(activity);
    // Only success is listened for; its result is the prompt's activity result code.
    task.addOnSuccessListener(new CellularDataConfirmListener(callback));
  }

  @Override
  public final void deletePack(String zipName) {
    assetPackManager.removePack(zipName);
  }

  /**
   * Receives pack state updates and forwards them to a set of callbacks on one looper; serves both
   * registerDownloadListener and the shared fetch listener.
   */
  private final class DownloadStatusListener implements AssetPackStateUpdateListener {
    private HashSet callbacks;
    private Looper looper;

    public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback cb) {
      // Without a looper argument, updates go to the looper of the constructing thread.
      this(cb, Looper.myLooper());
    }

    public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback cb, Looper looper) {
      this.callbacks = new HashSet();
      this.callbacks.add(cb);
      this.looper = looper;
    }

    private Set copyCallbacks(HashSet callbacks) {
      // The posted task gets a snapshot, so callbacks added after posting do not change the set it
      // iterates on the looper thread.
      return (Set)callbacks.clone();
    }

    /**
     * Synchronized with addCallback so the callback set is not changed while it is checked and
     * copied.
     */
    private synchronized void onPackStateChanged(AssetPackState state) {
      // completed, failed or unknown: the pack no longer needs tracking
      if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
        synchronized (instance) {
          pendingPackNames.remove(state.name());
          // When the last tracked pack finishes, the shared listener is unregistered and cleared,
          // so the next fetchPack starts a new one with a fresh callback set.
          if (pendingPackNames.isEmpty()) {
            unregisterListener(statusListener);
            statusListener = null;
          }
        }
      }

      // With no callbacks nothing is posted, though the pending bookkeeping above has already run.
      if (callbacks.size() == 0) {
        return;
      }

      // A new handler per update posts a task carrying the state's name, status, byte counts,
      // progress percentage and error code.
      Handler handler = new Handler(looper);
      Runnable r = new StatusUpdateTask(copyCallbacks(callbacks), state.name(), state.status(),
                                        state.totalBytesToDownload(), state.bytesDownloaded(),
                                        state.transferProgressPercentage(), state.errorCode());
      handler.post(r);
    }

    public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback cb) {
      this.callbacks.add(cb);
    }

    @Override
    public final void onStateUpdate(AssetPackState state) {
      onPackStateChanged(state);
    }
  }

  private static final class CellularDataConfirmListener implements com.google.android.play.core.tasks.OnSuccessListener {
    private IAssetPackManagerMobileDataConfirmationCallback callback;
    private Looper looper;

    public CellularDataConfirmListener(IAssetPackManagerMobileDataConfirmationCallback cb) {
      this.callback = cb;
      this.looper = Looper.myLooper();
    }

    private void notifyConfirmation(Integer result) {
      if (callback == null) {
        return;
      }

      boolean confirmed = false;

      if (result.intValue() == Activity.RESULT_OK) {
        confirmed = true;
      }

      Handler handler = new Handler(looper);
      Runnable runnable = new ConfirmationResultTask(callback, confirmed);
      handler.post(runnable);
    }

    public final void onSuccess(Object result) {
      notifyConfirmation((Integer)result);
    }

    private static final class ConfirmationResultTask implements Runnable {
      private IAssetPackManagerMobileDataConfirmationCallback callback;
      private boolean confirmed;

      ConfirmationResultTask(IAssetPackManagerMobileDataConfirmationCallback cb, boolean confirmed) {
        this.callback = cb;
        this.confirmed = confirmed;
      }

      public final void run() {
        callback.onMobileDataConfirmationResult(confirmed);
      }
    }
  }

  /**
   * Handles one pack's lookup from requestDownloadStatus: final states are reported once, and
   * other states start a fetch.
   */
  private static final class DownloadCompleteListener implements com.google.android.play.core.tasks.OnCompleteListener {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public DownloadCompleteListener(IAssetPackManagerDownloadStatusCallback cb, String packName) {
      this.callback = cb;
      this.looper = Looper.myLooper();
      this.packName = packName;
    }

    private void postStatus(String packName, int packState, int errorCode, long bytesTotal) {
      long bytesDownloaded = 0L;
      // Downloaded bytes are filled in only for a completed pack, where they equal the total, so a
      // total of 5000 reports 5000; other states report 0, and progress is always 0.
      if (packState == 4) {
        bytesDownloaded = bytesTotal;
      }
      Handler handler = new Handler(looper);
      Runnable runnable = new StatusUpdateTask(Collections.singleton(callback),
                                               packName, packState, bytesTotal,
                                               bytesDownloaded, 0, errorCode);
      handler.post(runnable);
    }

    public final void onComplete(com.google.android.play.core.tasks.Task task) {
      AssetPackStates states;
      try {
        states = (AssetPackStates)task.getResult();
      } catch (RuntimeExecutionException e) {
        // A failed lookup is reported as status 0 with the exception's error code and no byte
        // counts.
        postStatus(packName, 0, e.getErrorCode(), 0L);
        return;
      }

      Map packStates = states.packStates();

      // An empty result posts nothing, so the callback gets no report for that pack.
      if (packStates.size() == 0) {
        return;
      }

      Iterator iter = packStates.values().iterator();

      while (iter.hasNext()) {
        AssetPackState packState = (AssetPackState)iter.next();
        // Any error code, or a completed, failed or unknown status, is final; the byte total is
        // that of the whole query, which here holds only this pack.
        if (packState.errorCode() != 0 || packState.status() == 4 || packState.status() == 5 || packState.status() == 0) {
          postStatus(packState.name(), packState.status(), packState.errorCode(), states.totalBytes());
        } else {
          // still in progress: start fetching and track further updates
          instance.fetchPack(packState.name(), callback, looper);
        }
      }

    }
  }

  /**
   * Answers queryPackStatus with parallel name, status and error arrays, delivered once on the
   * requesting thread's looper.
   */
  private static final class StatusQueryListener implements com.google.android.play.core.tasks.OnCompleteListener {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public StatusQueryListener(IAssetPackManagerStatusQueryCallback cb, String[] packNames) {
      this.callback = cb;
      this.looper = Looper.myLooper();
      this.packNames = packNames;
    }

    public final void onComplete(com.google.android.play.core.tasks.Task task) {
      if (callback == null) {
        return;
      }

      AssetPackStates states;
      try {
        states = (AssetPackStates)task.getResult();
      } catch (RuntimeExecutionException e) {
        String message = e.getMessage();
        String failedPackName = null;
        for (int i = 0; i < packNames.length; i++) {
          // On failure the exception message is searched for a requested pack name, and the first
          // one found in request order is reported alone.
          if (message.contains(packNames[i])) {
            failedPackName = packNames[i];
            break;
          }
        }

        Handler handler;
        Runnable runnable;
        // Example: requesting {"a", "b"} with a message naming "b" reports only {"b"} with status
        // 0 and the error code.
        if (failedPackName != null) {
          handler = new Handler(looper);
          runnable = new StatusQueryResultTask(callback, 0L, new String[]{failedPackName},
                                               new int[]{0}, new int[]{e.getErrorCode()});

          handler.post(runnable);
          return;
        }

        // If no name is found, every requested pack is reported with status 0 and the same error
        // code.
        int[] statusArray = new int[packNames.length];
        int[] errorCodeArray = new int[packNames.length];
        for (int k = 0; k < packNames.length; k++) {
          statusArray[k] = 0;
          errorCodeArray[k] = e.getErrorCode();
        }

        handler = new Handler(looper);
        runnable = new StatusQueryResultTask(callback, 0L, packNames, statusArray, errorCodeArray);
        handler.post(runnable);
        return;
      }

      Map packStates = states.packStates();
      int size = packStates.size();
      String[] nameArray = new String[size];
      int[] statusArray = new int[size];
      int[] errorCodeArray = new int[size];

      // One index fills all three arrays, so entry i of each describes the same pack, in the map's
      // iteration order.
      int idx = 0;
      Iterator iter = packStates.values().iterator();

      while (iter.hasNext()) {
        AssetPackState packState = (AssetPackState)iter.next();
        nameArray[idx] = packState.name();
        statusArray[idx] = packState.status();
        errorCodeArray[idx] = packState.errorCode();
        idx++;
      }

      Handler handler = new Handler(looper);
      Runnable runnable = new StatusQueryResultTask(callback, states.totalBytes(), nameArray, statusArray, errorCodeArray);
      handler.post(runnable);
    }


      private static final class StatusQueryResultTask implements Runnable {
        private IAssetPackManagerStatusQueryCallback callback;
        private long totalBytes;
        private String[] packNames;
        private int[] statuses;
        private int[] errorCodes;

        StatusQueryResultTask(IAssetPackManagerStatusQueryCallback cb, long totalBytes, String[] packNames,
                                     int[] statuses, int[] errorCodes) {
          this.callback = cb;
          this.totalBytes = totalBytes;
          this.packNames = packNames;
          this.statuses = statuses;
          this.errorCodes = errorCodes;
        }

        public final void run() {
          callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
        }
      }
  }

  /**
   * Delivers one status update to every callback in its set, each receiving the same values, when
   * run on the target looper.
   */
  private static final class StatusUpdateTask implements Runnable {
    private Set callbacks;
    private String packName;
    private int status;
    private long totalBytes;
    private long totalBytesDownloaded;
    private int progressPct;
    private int errorCode;

    StatusUpdateTask(Set cbSet, String packName, int status, long totalBytes, long totalBytesDownloaded, int progressPct, int errorCode) {
      this.callbacks = cbSet;
      this.packName = packName;
      this.status = status;
      this.totalBytes = totalBytes;
      this.totalBytesDownloaded = totalBytesDownloaded;
      this.progressPct = progressPct;
      this.errorCode = errorCode;
    }

    public final void run() {
      Iterator iter = this.callbacks.iterator();

      while (iter.hasNext()) {
        IAssetPackManagerDownloadStatusCallback callback = (IAssetPackManagerDownloadStatusCallback)iter.next();
        callback.onStatusUpdate(this.packName, this.status, this.totalBytes, this.totalBytesDownloaded, this.progressPct, this.errorCode);
      }

    }
  }
}
