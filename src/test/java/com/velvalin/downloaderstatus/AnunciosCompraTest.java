/*
 * Checks how interstitial ads and the purchase flag work together in the running app. Admob's
 * static ad reference shows the state: it is set when an ad is loaded and null once the ad has
 * been shown. The tests open viewers, share and play video, and assert the ad reference, the popup
 * menu size and the started intents after each step. Billing is checked with no store present, so
 * it stays unready and nothing is bought.
 */
package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.activitys.OpenImageActivity;
import com.velvalin.downloaderstatus.activitys.PlayerVideoActivity;
import com.velvalin.downloaderstatus.models.Admob;
import com.velvalin.downloaderstatus.models.Billing;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

public class AnunciosCompraTest extends BaseApp {

    /** Job 12: an ad loads at start and shows on opening a viewer; the periodic check loads the
     *  next, a share waits for it, and the video resumes once it is dismissed. */
    @Test
    public void job12_anuncioCarregadoMostradoEAcaoPendenteRoda() throws Exception {
        jpg("primei.jpg", 10);
        arquivo("video1.mp4", 20);
        MainActivity a = lancar();
        assertNotNull(Admob.getmInterstitialAd());
        tocar(a, R.id.recyclerImagemStatus, 0, false);
        OpenImageActivity imagem = abrir(OpenImageActivity.class, proximaActivity());
        // Opening the viewer used up the ad loaded at launch.
        assertNull(Admob.getmInterstitialAd());
        // Moves the main looper 50 seconds ahead so the periodic check runs and loads a new ad.
        idle(50_000);
        assertNotNull(Admob.getmInterstitialAd());
        VisualizadorTest.opcoes(imagem.findViewById(R.id.rl_image));
        escolher("Share");
        // The share shows the waiting ad first, and the send intent follows.
        assertNull(Admob.getmInterstitialAd());
        assertEquals(Intent.ACTION_SEND, proximaActivity().getAction());

        tocar(a, R.id.recyclerVideosStatus, 0, false);
        PlayerVideoActivity player = abrir(PlayerVideoActivity.class, proximaActivity());
        idle(50_000);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The shadow VideoView never prepares by itself, so the prepared callback is fired by
        // hand.
        video.getOnPreparedListener().onPrepared(null);
        assertNull(Admob.getmInterstitialAd());
        // The player paused for the ad and started again after it, so the previous state is PAUSE
        // and the current one is START.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, video.getPrevVideoState());
    }

    /** Once purchased: no ad loads, no "remove ads" entry, and a share starts at once. */
    @Test
    public void compradoSemAnuncioNemRemoverAnuncios() throws Exception {
        // The flag is set before launch so that startup sees the purchase.
        Set.setComprou(true);
        jpg("primei.jpg", 10);
        MainActivity a = lancar();
        assertNull(Admob.getmInterstitialAd());
        a.findViewById(R.id.options_app).performClick();
        // Two entries instead of the three an unpaid user gets, because the remove-ads entry with
        // id 2 is left out.
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2));
        tocar(a, R.id.recyclerImagemStatus, 0, true);
        a.findViewById(R.id.btn_select_share).performClick();
        assertEquals(Intent.ACTION_SEND, proximaActivity().getAction());
    }

    /** Job 13: the real billing client connects at start; with no store it answers unpaid. */
    @Test
    public void job13_billingConectaESemLojaFicaSemCompra() {
        lancar();
        assertNotNull(Billing.getClient());
        // Robolectric has no store, so the client exists but never becomes ready.
        assertFalse(Billing.getClient().isReady());
        assertNull(Billing.getProduto());
        assertFalse(Set.comprou());
        assertNotNull(Admob.getmInterstitialAd());
    }
}
