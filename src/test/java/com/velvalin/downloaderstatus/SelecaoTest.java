/*
 * Covers selection mode in the status grids and the Saved tab. A long press starts selection, taps
 * toggle items, and the count is shown in qtdSelect. Save, share and delete then act on the
 * selected items. Listas and Set hold the selection and the mode as shared static state, and
 * "prefs" keeps one key per saved file, named without its extension. The status grid is ordered
 * newest first: with primei at 10 s and segund at 20 s, position 0 is segund and position 1 is
 * primei. Delayed save and delete work runs after idle(300).
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;


import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SelecaoTest extends BaseApp {

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    static String contagem(MainActivity a) {
        return ((TextView) a.findViewById(R.id.qtdSelect)).getText().toString();
    }

    /** Job 7: long-press selects, taps toggle, the count shows; Save copies the selection. */
    @Test
    public void job7_selecionaAlternaContaESalvaCopias() throws Exception {
        jpg("primei.jpg", 10);
        jpg("segund.jpg", 20);
        // The video only shows in the videos grid, so the image grid has 2 items.
        arquivo("filme1.mp4", 5);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_modo_select).getVisibility());
        assertEquals("1", contagem(a));
        tocar(a, R.id.recyclerImagemStatus, 1, false);
        assertEquals("2", contagem(a));
        tocar(a, R.id.recyclerImagemStatus, 1, false);
        // Two more taps deselect the item and select it again, so the count is back to 2.
        tocar(a, R.id.recyclerImagemStatus, 1, false);
        assertEquals("2", contagem(a));
        assertEquals(View.VISIBLE, grade(a, R.id.recyclerImagemStatus)
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkImage).getVisibility());

        a.findViewById(R.id.btn_select_save).performClick();
        // Runs the delayed copy work.
        idle(300);
        File pasta = salvos(R.string.diretorio_image);
        assertTrue(new File(pasta, "primei.jpg").exists());
        assertTrue(new File(pasta, "segund.jpg").exists());
        // The saved-images list is reloaded, and its entries point into the saved folder.
        assertEquals(2, Listas.getListaImagensSalvas().size());
        assertTrue(Listas.getListaImagensSalvas().get(0).getEndereco().startsWith(pasta.getPath()));
        // Each key is the file name without ".jpg".
        assertTrue(prefs().contains("primei") && prefs().contains("segund"));
        assertFalse(Set.isModoSelect());
        assertEquals(View.GONE, a.findViewById(R.id.layout_modo_select).getVisibility());

        aba(a, 1);
        tocar(a, R.id.recyclerVideosStatus, 0, true);
        // Saving cleared the old selection, so a new long press starts again at 1.
        assertEquals("1", contagem(a));
    }

    /** A status that cannot be copied does not stop the rest of the selection, and the user is told. */
    @Test
    public void salvarSelecaoComFalhaSalvaORestoEAvisa() throws Exception {
        File sumiu = jpg("sumiu1.jpg", 20);
        jpg("fica22.jpg", 10);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        tocar(a, R.id.recyclerImagemStatus, 1, false);
        // Deleted after it was selected, so its copy fails during Save.
        sumiu.delete();
        a.findViewById(R.id.btn_select_save).performClick();
        idle(300);
        assertTrue(new File(salvos(R.string.diretorio_image), "fica22.jpg").exists());
        // The file that failed gets no key, the other file is still copied, and a toast says
        // "error".
        assertFalse(prefs().contains("sumiu1"));
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    /** One selected item is sent with ACTION_SEND, several with ACTION_SEND_MULTIPLE. */
    @Test
    public void compartilharUmOuVarios() throws Exception {
        jpg("primei.jpg", 10);
        jpg("segund.jpg", 20);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        a.findViewById(R.id.btn_select_share).performClick();
        assertEquals(Intent.ACTION_SEND, proximaActivity().getAction());

        tocar(a, R.id.recyclerImagemStatus, 0, true);
        tocar(a, R.id.recyclerImagemStatus, 1, false);
        a.findViewById(R.id.btn_select_share).performClick();
        Intent varios = proximaActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, varios.getAction());
        // Both files are sent as stream extras under the image MIME type.
        assertEquals(2, varios.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("image/*", varios.getType());
    }

    /** Delete asks, then removes the selected status files and their grid items. */
    @Test
    public void apagarSelecaoDosStatus() throws Exception {
        File primeiro = jpg("primei.jpg", 10);
        jpg("segund.jpg", 20);
        MainActivity a = lancar();
        // Position 1 is the older file, primei.
        tocar(a, R.id.recyclerImagemStatus, 1, true);
        a.findViewById(R.id.btn_select_del).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        idle(300);
        assertFalse(primeiro.exists());
        // Only segund is left in the grid.
        assertEquals(1, grade(a, R.id.recyclerImagemStatus).getAdapter().getItemCount());
    }

    /** On the Saved tab Save is hidden, and Delete removes the copy and its saved key. */
    @Test
    public void selecaoNosSalvosSemSalvarEApagaCopiaEChave() throws Exception {
        File original = jpg("primei.jpg", 10);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        a.findViewById(R.id.btn_select_save).performClick();
        idle(300);
        aba(a, 2);
        tocar(a, R.id.recyclerImageSaved, 0, true);
        // On the Saved tab only Save is hidden, and Delete stays.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_select_save).getVisibility());
        a.findViewById(R.id.btn_select_del).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        idle(300);
        assertFalse(new File(salvos(R.string.diretorio_image), "primei.jpg").exists());
        // Deleting the copy leaves the original status file in place.
        assertTrue(original.exists());
        assertFalse(prefs().contains("primei"));
        // With the last copy gone, the tab switches to its empty layout.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSemStatusSalvos).getVisibility());
    }

    /** The back arrow and a tab change leave selection mode. */
    @Test
    public void setaETrocaDeAbaSaemDaSelecao() throws Exception {
        jpg("primei.jpg", 10);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        a.findViewById(R.id.back_select).performClick();
        assertFalse(Set.isModoSelect());
        assertEquals(View.GONE, a.findViewById(R.id.layout_modo_select).getVisibility());

        tocar(a, R.id.recyclerImagemStatus, 0, true);
        aba(a, 1);
        assertFalse(Set.isModoSelect());
        // The tab change also empties the selected list.
        assertTrue(Listas.getListaSelecionados().isEmpty());
    }
}
