package com.velvalin.downloaderstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.activitys.MainActivity;
import com.velvalin.downloaderstatus.models.Listas;

import org.junit.Test;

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
    }
}
