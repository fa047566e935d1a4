/*
 * Checks the Saved tab against the real saved folders. Files are written straight into the image
 * and video folders before launch. The test then moves to tab 2 and asserts which layout, buttons,
 * lists and indicators are visible. The rule under test is that a kind with no saved file has its
 * button hidden. With both kinds present, the images list is shown first, and the videos button
 * moves the list, the indicator and the active text colour over to videos.
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.Button;


import com.velvalin.downloaderstatus.activitys.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class SalvosTest extends BaseApp {

    /**
     * Creates the folder first, since it may not exist yet. Each file holds its own name as
     * content.
     */
    static void salvo(int diretorio, String nome) throws Exception {
        File pasta = salvos(diretorio);
        pasta.mkdirs();
        Files.write(new File(pasta, nome).toPath(), nome.getBytes());
    }

    static MainActivity abaSalvos(MainActivity a) {
        // The Saved tab is at index 2.
        aba(a, 2);
        return a;
    }

    static int visivel(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Job 4: saved images behind their button; the empty saved-videos button is hidden. */
    @Test
    public void job4_abaSalvosMostraImagensEEscondeBotaoDeVideosVazio() throws Exception {
        salvo(R.string.diretorio_image, "salva1.jpg");
        salvo(R.string.diretorio_image, "salva2.jpg");
        MainActivity a = abaSalvos(lancar());
        assertEquals(View.VISIBLE, visivel(a, R.id.layoutSalvosTem));
        assertEquals(View.GONE, visivel(a, R.id.layoutSemStatusSalvos));
        assertEquals(View.VISIBLE, visivel(a, R.id.btnImageSaved));
        // The empty videos button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visivel(a, R.id.btnVideoSaved));
        assertEquals(View.VISIBLE, visivel(a, R.id.indicator_image_saved));
        // The grid holds one item per saved file, 2 here.
        assertEquals(2, grade(a, R.id.recyclerImageSaved).getAdapter().getItemCount());
    }

    /** Job 4, nothing saved: the empty layout. */
    @Test
    public void job4_semSalvosMostraVazio() {
        MainActivity a = abaSalvos(lancar());
        assertEquals(View.VISIBLE, visivel(a, R.id.layoutSemStatusSalvos));
        assertEquals(View.GONE, visivel(a, R.id.layoutSalvosTem));
    }

    /** Only videos saved: the images button hides and the videos list shows. */
    @Test
    public void soVideosSalvosEscondeBotaoDeImagens() throws Exception {
        salvo(R.string.diretorio_video, "salvo1.mp4");
        MainActivity a = abaSalvos(lancar());
        assertEquals(View.INVISIBLE, visivel(a, R.id.btnImageSaved));
        assertEquals(View.VISIBLE, visivel(a, R.id.btnVideoSaved));
        assertEquals(View.VISIBLE, visivel(a, R.id.viewVideoSaved));
        assertEquals(View.GONE, visivel(a, R.id.viewImageSaved));
        assertEquals(View.VISIBLE, visivel(a, R.id.indicator_video_saved));
    }

    /** Both saved: both buttons, images first; the videos button switches list, indicator and colour. */
    @Test
    public void ambosSalvosBotoesAlternamListaIndicadorECor() throws Exception {
        salvo(R.string.diretorio_image, "salva1.jpg");
        salvo(R.string.diretorio_video, "salvo1.mp4");
        MainActivity a = abaSalvos(lancar());
        Button imagens = a.findViewById(R.id.btnImageSaved);
        Button videos = a.findViewById(R.id.btnVideoSaved);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.VISIBLE, visivel(a, R.id.viewImageSaved));
        // The images button is active first, so its colour is the active one.
        int ativo = imagens.getCurrentTextColor();
        assertNotEquals(ativo, videos.getCurrentTextColor());

        videos.performClick();
        assertEquals(View.VISIBLE, visivel(a, R.id.viewVideoSaved));
        assertEquals(View.GONE, visivel(a, R.id.viewImageSaved));
        assertEquals(View.VISIBLE, visivel(a, R.id.indicator_video_saved));
        assertEquals(View.INVISIBLE, visivel(a, R.id.indicator_image_saved));
        // After the click the videos button carries the colour the images button had.
        assertEquals(ativo, videos.getCurrentTextColor());
    }
}
