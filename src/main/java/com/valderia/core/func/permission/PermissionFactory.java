/*
 * Narrows permission-and-purpose pairs to those this process lacks, then asks for them in one go
 * through PermissionActivity. askPermission parks the callback in the static pending map under a
 * fresh id and puts only that id, the purposes and the permissions into the Intent. The Activity
 * shows the purposes, asks the system after OK, then takes the callback back out by that id. Both
 * sides lock on pending, which every factory shares.
 */
package com.valderia.core.func.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions. Those not yet granted are asked for from a see-through Activity
 * that first shows their purposes; with none left to ask, the callback is told at once.
 */
public class PermissionFactory {
    /**
     * Callbacks awaiting a result, by request id; each is removed as its result arrives, so it is
     * told at most once.
     */
    private static final Map<Integer, IPermRequestCallBack> pending = new HashMap<>();
    /**
     * Only read and bumped under the lock on pending, so asks get distinct ids 0, 1, 2 and so on.
     */
    private static int nextId;
    private final ArrayList<String> purposes = new ArrayList<>();
    private final ArrayList<String> permissions = new ArrayList<>();

    private PermissionFactory(Context context, PermissionPurposeBean[] beans) {
        for (PermissionPurposeBean bean : beans) {
            // Null beans are skipped and granted ones dropped, so the two lists stay parallel and
            // hold only what must still be asked.
            if (bean != null && context.checkPermission(bean.getPermission(), Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                purposes.add(bean.getPurpose());
                permissions.add(bean.getPermission());
            }
        }
    }

    public static PermissionFactory create(Context context, PermissionPurposeBean[] beans) {
        return new PermissionFactory(context, beans);
    }

    public void askPermission(Context context, IPermRequestCallBack callBack) {
        if (permissions.isEmpty()) {
            callBack.onFinishPermissionAsk();
            return;
        }
        int id;
        synchronized (pending) {
            id = nextId++;
            pending.put(id, callBack);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra("id", id)
                .putStringArrayListExtra("purposes", purposes)
                .putStringArrayListExtra("permissions", permissions);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an Activity, else the
        // platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the purposes, asks the system for the permissions, and tells the callback how it went. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                return;
            }
            final List<String> permissions = getIntent().getStringArrayListExtra("permissions");
            new AlertDialog.Builder(this)
                    .setMessage(String.join("\n", getIntent().getStringArrayListExtra("purposes")))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissions.toArray(new String[0]), 1);
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            IPermRequestCallBack callBack;
            synchronized (pending) {
                // A missing id extra reads as -1; with no entry there, callBack stays null and
                // nothing is told.
                callBack = pending.remove(getIntent().getIntExtra("id", -1));
            }
            // An empty result array counts as a refusal, as does any single non-granted entry:
            // {GRANTED, DENIED} sets refused.
            boolean refused = grantResults.length == 0;
            for (int result : grantResults) {
                refused |= result != PackageManager.PERMISSION_GRANTED;
            }
            // Finishing comes before the callback, so the callback runs with this Activity already
            // on its way out.
            finish();
            if (callBack instanceof IPermRequestCallBackExt && refused) {
                ((IPermRequestCallBackExt) callBack).onCancel();
            } else if (callBack != null) {
                callBack.onFinishPermissionAsk();
            }
        }
    }
}
