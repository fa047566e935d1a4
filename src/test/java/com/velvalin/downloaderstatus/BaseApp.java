package com.velvalin.downloaderstatus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.models.Admob;
import com.velvalin.downloaderstatus.models.Billing;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * What every test of the app shares: its own files in the status folder the code reads, the app's
 * static state reset, MainActivity launched as the host would, and the poll threads stopped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseApp {

    static final File STATUS = new File("/storage/emulated/0/Whatsapp/Media/.Statuses");
    private final List<File> criados = new ArrayList<>();
    private final List<MainActivity> lancadas = new ArrayList<>();

    @Before
    public void inicio() throws Exception {
        for (Class<?> c : new Class<?>[]{Listas.class, Set.class, Admob.class, Billing.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        // FileProvider keeps the cache folder of the first test's app; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        STATUS.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    @SuppressWarnings("removal")
    public void fim() throws Exception {
        // The 2 s poll ends only when its activity is destroyed; stopped, it cannot rescan the next test's files.
        for (MainActivity a : lancadas) {
            poll(a).stop();
        }
        for (File f : criados) {
            f.delete();
        }
    }

    static Thread poll(MainActivity a) throws Exception {
        Field poll = MainActivity.class.getDeclaredField("thread");
        poll.setAccessible(true);
        return (Thread) poll.get(a);
    }

    /** A real JPEG in the status folder, modified at the given second. */
    File jpg(String nome, long segundo) throws Exception {
        File f = new File(STATUS, nome);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return marcar(f, segundo);
    }

    /** Any other file in the status folder (a video, or what the app must ignore). */
    File arquivo(String nome, long segundo) throws Exception {
        File f = new File(STATUS, nome);
        Files.write(f.toPath(), ("conteudo " + nome).getBytes());
        return marcar(f, segundo);
    }

    File marcar(File f, long segundo) {
        f.setLastModified(1_600_000_000_000L + segundo * 1000);
        criados.add(f);
        return f;
    }

    /** The folder a saved copy goes to, R.string.diretorio_image or diretorio_video. */
    static File salvos(int diretorio) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + RuntimeEnvironment.getApplication().getString(diretorio));
    }

    /** The last MainActivity launched. */
    ActivityController<MainActivity> controle;

    MainActivity lancar() {
        controle = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controle.get();
        lancadas.add(a);
        idle(0);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent proximaActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T abrir(Class<T> tipo, Intent intent) {
        T a = Robolectric.buildActivity(tipo, intent).setup().get();
        idle(0);
        return a;
    }

    static RecyclerView grade(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Taps the picture of a grid item, or holds a finger on it past the long-press time and lifts it. */
    static void tocar(Activity a, int grade, int posicao, boolean longo) {
        View item = ((ViewGroup) grade(a, grade).findViewHolderForAdapterPosition(posicao).itemView).getChildAt(0);
        if (longo) {
            item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout());
            item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            item.performClick();
        }
        idle(0);
    }

    /** The titles of the popup menu on screen. */
    static List<String> menu() {
        List<String> titulos = new ArrayList<>();
        ListView lista = listaDoMenu();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            titulos.add(((MenuItem) lista.getAdapter().getItem(i)).getTitle().toString().trim());
        }
        return titulos;
    }

    static void escolher(String titulo) {
        ListView lista = listaDoMenu();
        int i = menu().indexOf(titulo);
        lista.performItemClick(null, i, lista.getAdapter().getItemId(i));
        idle(0);
    }

    private static ListView listaDoMenu() {
        List<View> raizes = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = raizes.size() - 1; i >= 0; i--) {
            ListView lista = procurar(raizes.get(i));
            if (lista != null) {
                return lista;
            }
        }
        throw new AssertionError("no popup menu on screen");
    }

    private static ListView procurar(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = procurar(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    static void aba(MainActivity a, int posicao) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(posicao);
        idle(0);
    }

    /** Picks a menu entry that asks first, answers yes, and lets the delayed work run. */
    static void escolherEConfirmar(String titulo) {
        escolher(titulo);
        responder(AlertDialog.BUTTON_POSITIVE);
        idle(300);
    }

    /** Answers the dialog on screen with one of its buttons. */
    static void responder(int botao) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(botao).performClick();
        idle(0);
    }
}
