/*
 * Robolectric tests for the image viewer and video player that open from the main activity's
 * grids. Each test creates status files, launches the main activity, taps a grid cell and then
 * starts the captured intent as the viewer. The options menu is then driven through Save, Share
 * and Delete. The checks cover the files on disk, the status held in Set, the static lists in
 * Listas and the item counts in the main activity's grids, because the viewer and the grids share
 * that state. Save is offered only when the status has no saved copy and was not opened from the
 * Saved tab.
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager2.widget.ViewPager2;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.activitys.OpenImageActivity;
import com.velvalin.downloaderstatus.activitys.PlayerVideoActivity;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class VisualizadorTest extends BaseApp {

    /**
     * Clicks the last child of the layout, which the tests treat as the options button, then calls
     * idle(0) so the menu exists before it is read or chosen from.
     */
    static void opcoes(RelativeLayout rl) {
        rl.getChildAt(rl.getChildCount() - 1).performClick();
        idle(0);
    }

    /** Job 5: open from the grid, swipe, save, share and delete. */
    @Test
    public void job5_visualizadorDeImagemAbrePassaSalvaCompartilhaEApaga() throws Exception {
        // Rebuilt by the system with no status to show, as after the process was killed, it closes.
        assertTrue(Robolectric.buildActivity(OpenImageActivity.class).setup().get().isFinishing());
        // The second argument sets the order: with 10 and 20, nova22.jpg comes first in the grid,
        // so tapping cell 0 opens the viewer on it.
        File velha = jpg("velha1.jpg", 10);
        File nova = jpg("nova22.jpg", 20);
        MainActivity main = lancar();
        tocar(main, R.id.recyclerImagemStatus, 0, false);
        Intent abrir = proximaActivity();
        assertEquals(OpenImageActivity.class.getName(), abrir.getComponent().getClassName());
        OpenImageActivity a = abrir(OpenImageActivity.class, abrir);
        ViewPager2 pager = a.findViewById(R.id.viewPagerImage);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(nova.getPath(), Set.getStatusExibido().getEndereco());

        // The jump has no smooth scroll, and idle(0) lets the page change reach Set before the
        // shown status is checked.
        pager.setCurrentItem(1, false);
        idle(0);
        assertEquals(velha.getPath(), Set.getStatusExibido().getEndereco());
        RelativeLayout rl = a.findViewById(R.id.rl_image);
        opcoes(rl);
        assertEquals(Arrays.asList("Save", "Share", "Delete"), menu());
        escolher("Save");
        // Gives the save time to finish before the copy is looked for in the saved-images folder.
        idle(300);
        assertTrue(new File(salvos(R.string.diretorio_image), "velha1.jpg").exists());
        opcoes(rl);
        // Once a copy exists, Save leaves the menu.
        assertEquals(Arrays.asList("Share", "Delete"), menu());

        escolher("Share");
        Intent share = proximaActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared as a URI whose authority is the app's package name, not as a plain
        // file path.
        assertEquals("com.velvalin.downloaderstatus", uri.getAuthority());

        opcoes(rl);
        escolherEConfirmar("Delete");
        assertFalse(velha.exists());
        // Deleting a page other than the one the viewer opened on keeps it open and moves it to
        // the remaining status, and both the list and the grid drop to one item.
        assertFalse(a.isFinishing());
        assertEquals(nova.getPath(), Set.getStatusExibido().getEndereco());
        assertEquals(1, Listas.getListaImagens().size());
        assertEquals(1, grade(main, R.id.recyclerImagemStatus).getAdapter().getItemCount());
    }

    /** Deleting the page the viewer opened on, or the last one, closes the viewer. */
    @Test
    public void apagarAPaginaDeAberturaFechaOVisualizador() throws Exception {
        // With 10 against 5, unica1.jpg is cell 0 and so the opening page, and deleting it closes
        // the viewer even though outra2.jpg remains.
        File unica = jpg("unica1.jpg", 10);
        jpg("outra2.jpg", 5);
        MainActivity main = lancar();
        tocar(main, R.id.recyclerImagemStatus, 0, false);
        OpenImageActivity a = abrir(OpenImageActivity.class, proximaActivity());
        opcoes(a.findViewById(R.id.rl_image));
        escolherEConfirmar("Delete");
        assertFalse(unica.exists());
        assertTrue(a.isFinishing());
    }

    /** A saved copy opened from the Saved tab offers no Save; deleting it keeps the original. */
    @Test
    public void copiaSalvaAbertaDosSalvosApagaSoACopia() throws Exception {
        File original = jpg("origem.jpg", 10);
        MainActivity main = lancar();
        tocar(main, R.id.recyclerImagemStatus, 0, false);
        OpenImageActivity a = abrir(OpenImageActivity.class, proximaActivity());
        opcoes(a.findViewById(R.id.rl_image));
        escolher("Save");
        idle(300);
        File copia = new File(salvos(R.string.diretorio_image), "origem.jpg");
        // The new copy becomes the first entry of the saved-images list.
        assertEquals(copia.getPath(), Listas.getListaImagensSalvas().get(0).getEndereco());

        // Tab 2 holds the saved grids that are tapped next.
        aba(main, 2);
        tocar(main, R.id.recyclerImageSaved, 0, false);
        OpenImageActivity salva = abrir(OpenImageActivity.class, proximaActivity());
        opcoes(salva.findViewById(R.id.rl_image));
        assertEquals(Arrays.asList("Share", "Delete"), menu());
        escolherEConfirmar("Delete");
        assertFalse(copia.exists());
        assertTrue(original.exists());
        // Only the copy is removed: the saved grid empties while the status grid keeps its one
        // item.
        assertEquals(0, grade(main, R.id.recyclerImageSaved).getAdapter().getItemCount());
        assertEquals(1, grade(main, R.id.recyclerImagemStatus).getAdapter().getItemCount());

        aba(main, 0);
        tocar(main, R.id.recyclerImagemStatus, 0, false);
        OpenImageActivity denovo = abrir(OpenImageActivity.class, proximaActivity());
        opcoes(denovo.findViewById(R.id.rl_image));
        // With the copy gone, Save is offered again for the original.
        assertEquals(Arrays.asList("Save", "Share", "Delete"), menu());
    }

    /** Job 6: the video player plays the tapped video, saves it, shares it, and deletes the copy. */
    @Test
    public void job6_playerDeVideoTocaSalvaECompartilha() throws Exception {
        // With no status to show, the player closes at once, like the image viewer.
        assertTrue(Robolectric.buildActivity(PlayerVideoActivity.class).setup().get().isFinishing());
        File original = arquivo("video1.mp4", 10);
        MainActivity main = lancar();
        tocar(main, R.id.recyclerVideosStatus, 0, false);
        Intent abrir = proximaActivity();
        assertEquals(PlayerVideoActivity.class.getName(), abrir.getComponent().getClassName());
        PlayerVideoActivity a = abrir(PlayerVideoActivity.class, abrir);
        VideoView video = a.findViewById(R.id.video_view);
        // The player plays the path of the status recorded in Set when the cell was tapped.
        assertEquals(Set.getStatusExibido().getEndereco(), shadowOf(video).getVideoPath());

        RelativeLayout rl = a.findViewById(R.id.rl);
        opcoes(rl);
        escolher("Save");
        idle(300);
        File copia = new File(salvos(R.string.diretorio_video), "video1.mp4");
        assertTrue(copia.exists());
        assertEquals(copia.getPath(), Listas.getListaVideosSalvos().get(0).getEndereco());
        opcoes(rl);
        assertEquals(Arrays.asList("Share", "Delete"), menu());
        escolher("Share");
        Intent share = proximaActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Videos are shared with a video MIME type.
        assertEquals("video/*", share.getType());

        aba(main, 2);
        tocar(main, R.id.recyclerVideoSaved, 0, false);
        PlayerVideoActivity salvo = abrir(PlayerVideoActivity.class, proximaActivity());
        opcoes(salvo.findViewById(R.id.rl));
        assertEquals(Arrays.asList("Share", "Delete"), menu());
        escolherEConfirmar("Delete");
        assertFalse(copia.exists());
        assertTrue(original.exists());
        assertTrue(Listas.getListaVideosSalvos().isEmpty());
    }
}
