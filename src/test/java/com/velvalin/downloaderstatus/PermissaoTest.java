/*
 * Covers the storage permission flow: the app is launched without grants, a denial is answered,
 * the grant button asks again, and a full grant ends the activity and restarts MainActivity.
 * Results are delivered by calling onRequestPermissionsResult directly with the request the
 * activity recorded.
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.velvalin.downloaderstatus.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class PermissaoTest extends BaseApp {

    /** Job 1: not authorised, asked, denied, asked again from the button, granted and restarted. */
    @Test
    public void job1_semPermissaoPedeENegadaMostraBotaoEConcedidaReinicia() {
        // This denial replaces the grants the base setup gives before each test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = lancar();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearNaoAutorizado).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linearAutorizado).getVisibility());
        View botao = a.findViewById(R.id.buttonGrant);
        // The grant button stays invisible until the first answer comes back.
        assertEquals(View.INVISIBLE, botao.getVisibility());
        PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, pedido.requestedPermissions.length);

        // A single denied entry is enough to show the button.
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        // The click makes a new request, so the recorded request is a different object.
        assertNotSame(pedido, shadowOf(a).getLastRequestedPermission());

        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both permissions granted, the activity finishes and starts a fresh MainActivity.
        assertTrue(a.isFinishing());
        Intent reinicio = proximaActivity();
        assertEquals(MainActivity.class.getName(), reinicio.getComponent().getClassName());
    }
}
