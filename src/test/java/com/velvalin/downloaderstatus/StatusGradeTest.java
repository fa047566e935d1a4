package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.models.Listas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StatusGradeTest extends BaseApp {

    /** Job 2: the folder's .jpg files in a 3-column grid, newest first. */
    @Test
    public void job2_gradeDeImagensMaisNovaPrimeiro() throws Exception {
        jpg("velha1.jpg", 10);
        jpg("nova22.jpg", 30);
        jpg("meio33.jpg", 20);
        MainActivity a = lancar();
        RecyclerView rv = grade(a, R.id.recyclerImagemStatus);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.layout_withoutImage).getVisibility());
        assertTrue(Listas.getListaImagens().get(0).getEndereco().endsWith("nova22.jpg"));
        assertTrue(Listas.getListaImagens().get(1).getEndereco().endsWith("meio33.jpg"));
        assertTrue(Listas.getListaImagens().get(2).getEndereco().endsWith("velha1.jpg"));
    }

    /** Job 2, empty: the empty layout, whose button opens the messaging app. */
    @Test
    public void job2_semImagensMostraVazioQueAbreOWhatsApp() {
        MainActivity a = lancar();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_withoutImage).getVisibility());
        a.findViewById(R.id.buttonSemImage).performClick();
        Intent i = proximaActivity();
        assertEquals("com.whatsapp", i.getComponent().getPackageName());
        assertEquals("com.whatsapp.Main", i.getComponent().getClassName());
        semWhatsApp();
        a.findViewById(R.id.buttonSemImage).performClick();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    /** From here on the host resolves only installed activities, and the messaging app is not one. */
    static void semWhatsApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Job 3: the folder's .mp4 files in the videos grid; with none, the empty layout. */
    @Test
    public void job3_gradeDeVideos() throws Exception {
        MainActivity vazia = lancar();
        assertEquals(View.VISIBLE, vazia.findViewById(R.id.layout_withoutVideos).getVisibility());
        vazia.findViewById(R.id.buttonBuyPremium).performClick();
        assertEquals("com.whatsapp.Main", proximaActivity().getComponent().getClassName());
        semWhatsApp();
        vazia.findViewById(R.id.buttonBuyPremium).performClick();
        assertEquals("error", ShadowToast.getTextOfLatestToast());

        arquivo("video1.mp4", 10);
        arquivo("video2.mp4", 20);
        MainActivity a = lancar();
        assertEquals(2, grade(a, R.id.recyclerVideosStatus).getAdapter().getItemCount());
        assertTrue(Listas.getListaVideos().get(0).getEndereco().endsWith("video2.mp4"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_withoutVideos).getVisibility());
    }

    /** Only .jpg files go to the images list and only .mp4 files to the videos list. */
    @Test
    public void soJpgEmImagensESoMp4EmVideos() throws Exception {
        jpg("imagem.jpg", 10);
        arquivo("filme1.mp4", 20);
        arquivo("imagem.png", 30);
        arquivo(".nomedia", 40);
        lancar();
        assertEquals(1, Listas.getListaImagens().size());
        assertTrue(Listas.getListaImagens().get(0).getEndereco().endsWith("imagem.jpg"));
        assertEquals(1, Listas.getListaVideos().size());
        assertTrue(Listas.getListaVideos().get(0).getEndereco().endsWith("filme1.mp4"));
    }

    /** Job 8: the 2 s poll sees a file added to and removed from the folder, and the grid follows. */
    @Test
    public void job8_pollAcompanhaArquivoNovoERemovido() throws Exception {
        jpg("primei.jpg", 10);
        MainActivity a = lancar();
        File novo = jpg("novo22.jpg", 20);
        // The poll has looked by now, but the lists the grids read change only on the main thread.
        Thread.sleep(2500);
        assertEquals(1, Listas.getListaImagens().size());
        assertEquals(2, esperarGrade(a, 2));
        novo.delete();
        assertEquals(1, esperarGrade(a, 1));
        Thread poll = poll(a);
        controle.destroy();
        poll.join(3000);
        assertFalse(poll.isAlive());
    }

    static int esperarGrade(MainActivity a, int esperado) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.recyclerImagemStatus);
        for (int i = 0; i < 50 && grade(a, R.id.recyclerImagemStatus).getChildCount() != esperado; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return rv.getChildCount();
    }
}
