package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.activitys.OpenImageActivity;
import com.velvalin.downloaderstatus.activitys.PlayerVideoActivity;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class VisualizadorTest extends BaseApp {

    static void opcoes(RelativeLayout rl) {
        rl.getChildAt(rl.getChildCount() - 1).performClick();
        idle(0);
    }

    /** Job 5: open from the grid, swipe, save, share and delete. */
    @Test
    public void job5_visualizadorDeImagemAbrePassaSalvaCompartilhaEApaga() throws Exception {
        File velha = jpg("velha1.jpg", 10);
        File nova = jpg("nova22.jpg", 20);
        MainActivity main = lancar();
        tocar(grade(main, R.id.recyclerImagemStatus), 0, false);
        Intent abrir = proximaActivity();
        assertEquals(OpenImageActivity.class.getName(), abrir.getComponent().getClassName());
        OpenImageActivity a = abrir(OpenImageActivity.class, abrir);
        ViewPager2 pager = a.findViewById(R.id.viewPagerImage);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(nova.getPath(), Set.getStatusExibido().getEndereco());

        pager.setCurrentItem(1, false);
        idle(0);
        assertEquals(velha.getPath(), Set.getStatusExibido().getEndereco());
        RelativeLayout rl = a.findViewById(R.id.rl_image);
        opcoes(rl);
        assertEquals(Arrays.asList("Save", "Share", "Delete"), menu());
        escolher("Save");
        idle(300);
        assertTrue(new File(salvos(R.string.diretorio_image), "velha1.jpg").exists());
        opcoes(rl);
        assertEquals(Arrays.asList("Share", "Delete"), menu());

        escolher("Share");
        Intent share = proximaActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velvalin.downloaderstatus", uri.getAuthority());

        opcoes(rl);
        escolher("Delete");
        responder(AlertDialog.BUTTON_POSITIVE);
        idle(300);
        assertFalse(velha.exists());
        assertEquals(1, Listas.getListaImagens().size());
        assertEquals(1, grade(main, R.id.recyclerImagemStatus).getAdapter().getItemCount());
    }
}
