/*
 * Drives MainActivity's own controls: the options popup, the rating prompt, the Back key and the
 * cleanup of share copies when it is destroyed. Launches inside one test share the stored launch
 * count, so each lancar() call moves the rating count forward. ShadowDialog.getShownDialogs()
 * keeps a running total across those launches, which lets the tests count prompts. Menu entries
 * are fired through the popup's click listener and found by ids 1 to 3.
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends BaseApp {

    /**
     * The store page that both the rate entry and the positive rating answer must open.
     */
    static final String LOJA = "https://play.google.com/store/apps/details?id=com.velvalin.downloaderstatus";

    /** Job 9: the options menu opens the messaging app, offers remove ads and rates the app. */
    @Test
    public void job9_menuDeOpcoes() {
        MainActivity a = lancar();
        a.findViewById(R.id.options_app).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals(3, menu.size());
        assertTrue(menu.findItem(2).getTitle().toString().contains("Remove ads"));
        // Calling the shadow's listener fires an entry without drawing the popup list.
        PopupMenu.OnMenuItemClickListener clique = shadowOf(popup).getOnMenuItemClickListener();
        clique.onMenuItemClick(menu.findItem(1));
        assertEquals("com.whatsapp.Main", proximaActivity().getComponent().getClassName());
        clique.onMenuItemClick(menu.findItem(2));
        // Remove ads starts no activity.
        assertNull(proximaActivity());
        clique.onMenuItemClick(menu.findItem(3));
        Intent loja = proximaActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals(LOJA, loja.getDataString());
        // After StatusGradeTest.semWhatsApp the first entry shows the "error" toast.
        StatusGradeTest.semWhatsApp();
        clique.onMenuItemClick(menu.findItem(1));
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: the third authorised launch asks for a rating; "later" starts the count again. */
    @Test
    public void job10_avaliacaoNaTerceiraAberturaELaterRecomeca() {
        lancar();
        lancar();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        lancar();
        // The third launch shows the first prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // "Later" restarts the count. Launches four and five show nothing, and launch six shows
        // the second prompt, bringing the total to 2.
        responder(AlertDialog.BUTTON_NEUTRAL);
        lancar();
        lancar();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        lancar();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LOJA, proximaActivity().getDataString());
    }

    /** "No" stops the prompt for good. */
    @Test
    public void naoAvaliarNuncaMaisPergunta() {
        lancar();
        lancar();
        lancar();
        responder(AlertDialog.BUTTON_NEGATIVE);
        lancar();
        lancar();
        lancar();
        // After "no", three more launches add no prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Job 11: Back leaves selection mode, then goes to the first tab, then asks before closing. */
    @Test
    public void job11_voltarEmTresPassos() throws Exception {
        jpg("primei.jpg", 10);
        MainActivity a = lancar();
        ViewPager pager = a.findViewById(R.id.viewpager);
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        // First Back: it only leaves selection mode.
        a.onBackPressed();
        assertFalse(Set.isModoSelect());
        pager.setCurrentItem(2);
        // Second Back: from the third tab it goes to tab 0 and the activity stays open.
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());
        // Third Back asks first, and only the positive answer finishes the activity.
        a.onBackPressed();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /** Job 14: the share copies in the cache folder are deleted when MainActivity is destroyed. */
    @Test
    public void job14_cacheApagadoAoDestruir() throws Exception {
        jpg("primei.jpg", 10);
        MainActivity a = lancar();
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        a.findViewById(R.id.btn_select_share).performClick();
        // The share copy goes to the cache's images folder, with names numbered from 1.
        File copia = new File(a.getCacheDir(), "images/image1.jpg");
        assertTrue(copia.exists());
        // controle belongs to the last launch, so this destroys that same activity.
        controle.pause().stop().destroy();
        assertFalse(copia.exists());
    }
}
