/*
 * Follows one permission request through PermissionFactory. askPermission on the game activity
 * starts PermissionActivity, which the test builds from the started intent. That activity shows
 * the purpose text in a dialog, and its positive button leads to the system permission request; a
 * denial ends in onCancel. Once the permission is granted, a second askPermission starts no
 * activity and calls onFinishPermissionAsk straight away.
 */
package com.valderia.core.func.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFactoryTest {
    @Test
    public void aRefusalCancelsAndAGrantedPermissionIsNotAskedAgain() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        IPermRequestCallBackExt callBack = new IPermRequestCallBackExt() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onFinishPermissionAsk() {
                heard.add("finish");
            }
        };
        PermissionPurposeBean[] beans = {new PermissionPurposeBean("to send pictures", Manifest.permission.WRITE_EXTERNAL_STORAGE)};
        PermissionFactory.create(game, beans).askPermission(game, callBack);
        PermissionFactory.PermissionActivity ask = Robolectric.buildActivity(PermissionFactory.PermissionActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("to send pictures", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The test answers the activity's last permission request as the system would, refusing
        // the permission it asked for.
        ask.onRequestPermissionsResult(1, shadowOf(ask).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[cancel]", heard.toString());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears anything still queued, so the null check sees only what the second ask starts.
        shadowOf(game.getApplication()).clearNextStartedActivities();
        PermissionFactory.create(game, beans).askPermission(game, callBack);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[cancel, finish]", heard.toString());
    }
}
