/*
 * Runs the app's start path on its own, with none of the BaseApp setup. The first launch has no
 * grants, so it asks. The test grants storage, delivers the result and launches the restart intent
 * the activity sent. Then it runs the main looper until the images arrive and draws the window
 * into a PNG. The screen is set to 360 by 640 dp at xhdpi, which is 720 by 1280 pixels.
 */
package com.velvalin.downloaderstatus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velvalin.downloaderstatus.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric hosts the app. MainActivity asks for storage, the user grants it,
 * the app restarts authorised, and a PNG of its window is written to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] permissoes = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MainActivity pedido = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grant must happen before the result is delivered, so the restarted activity finds
        // storage authorised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissoes);
        pedido.onRequestPermissionsResult(102, permissoes,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The restart intent the activity started after the grant.
        Intent reinicio = shadowOf(pedido).getNextStartedActivity();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, reinicio).setup().get();
        // Glide decodes on its own threads and hands the images to the main looper.
        for (int i = 0; i < 30; i++) {
            // About three seconds in all: each round runs the queued main-thread work, then sleeps
            // while Glide's threads decode.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View janela = activity.getWindow().getDecorView();
        // The bitmap is as large as the laid-out window.
        Bitmap tela = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
        janela.draw(new Canvas(tela));
        // target/ is resolved against the working directory of the test run.
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            tela.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png);
    }
}
