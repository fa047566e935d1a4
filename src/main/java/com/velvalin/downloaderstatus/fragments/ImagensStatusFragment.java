/*
 * Hosts the image grid and keeps it in step with app-wide state shared through static holders and
 * a SharedPreferences file named "prefs". Taps from the adapter come back here. Opening an image
 * stores the status, the value 1 and the position in Set, then starts OpenImageActivity. Selection
 * toggles membership in Listas and writes the mode and the count to the preferences. The same
 * preferences act as a signal channel: changes to "inselect", "attimages" or "atualizarstatus"
 * re-run the empty-state logic and redraw the grid. The listener is registered when the view is
 * created and removed when it is destroyed.
 */
package com.velvalin.downloaderstatus.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.activitys.OpenImageActivity;
import com.velvalin.downloaderstatus.adapters.AdapterImagesStatus;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

public class ImagensStatusFragment extends Fragment implements AdapterImagesStatus.Eventos, SharedPreferences.OnSharedPreferenceChangeListener {


    private RecyclerView rv;
    private AdapterImagesStatus adapterImagesStatus;
    private LinearLayout layoutWithoutImage;
    private SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_imagens_status, container, false);

        rv = view.findViewById(R.id.recyclerImagemStatus);
        layoutWithoutImage = view.findViewById(R.id.layout_withoutImage);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new GridLayoutManager(view.getContext(), 3));


        adapterImagesStatus = new AdapterImagesStatus(Listas.getListaImagens(), this);
        rv.setAdapter(adapterImagesStatus);

        // Runs only after the adapter is attached, since logicaLayout calls notifyDataSetChanged
        // on it when images exist.
        logicaLayout();

        preferences = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);

        final LinearLayout buttonSemImage = view.findViewById(R.id.buttonSemImage);
        buttonSemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Opens WhatsApp's main screen directly. If that app is not installed,
                // startActivity throws ActivityNotFoundException and the user is told.
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so a later change does not refresh views
        // that belong to a destroyed layout.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Switches between grid and empty message. With images, the recycler fills its parent and the
     * message is hidden; with none, the recycler shrinks to its content and the message is shown.
     * Each change is made only when the current state differs, which avoids needless layout
     * passes.
     */
    private void logicaLayout() {

        if (!Listas.getListaImagens().isEmpty()) {
            if (rv.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {

                ViewGroup.LayoutParams params = rv.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rv.setLayoutParams(params);
            }

            if (layoutWithoutImage.getVisibility() == View.VISIBLE) {
                layoutWithoutImage.setVisibility(View.GONE);
            }

            adapterImagesStatus.notifyDataSetChanged();

        } else {
            if (rv.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {

                ViewGroup.LayoutParams params = rv.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rv.setLayoutParams(params);
            }

            if (layoutWithoutImage.getVisibility() != View.VISIBLE) {
                layoutWithoutImage.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void clickAbrirImage(MediaStatus status, int posicao) {


        Set.setStatusExibido(status);
        Set.setInSelect(1);
        Set.setPosition(posicao);


        Intent intent = new Intent(getActivity(), OpenImageActivity.class);
        startActivity(intent);
    }

    @Override
    public void modoSelectionImage(MediaStatus status) {


        if (Set.getInSelect() != 1) {
            Set.setInSelect(1);
        }

        if (!Set.isModoSelect()) {
            Set.setModoSelect(true);
            preferences.edit().putBoolean("inselect", true).apply();
        }

        // Toggles membership, so tapping the same item twice leaves it unselected: starting from
        // an empty list, tapping A gives size 1 and stores "1", and tapping A again gives size 0
        // and stores "0".
        if (Listas.getListaSelecionados().contains(status)) {
            Listas.getListaSelecionados().remove(status);
        } else {
            Listas.getListaSelecionados().add(status);
        }


        adapterImagesStatus.notifyDataSetChanged();

        // The count is stored as a string, so readers of "selecionados" must parse it.
        preferences.edit().putString("selecionados", (Listas.getListaSelecionados().size() + "")).apply();

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("inselect")) {

            // Only a change to false matters, and only while Set holds the value 1 that this
            // fragment writes; the true written by modoSelectionImage is ignored here.
            if (!preferences.getBoolean(key, true) && Set.getInSelect() == 1) {

                logicaLayout();
                // logicaLayout notifies only when images exist, so this call also covers the empty
                // list.
                adapterImagesStatus.notifyDataSetChanged();
            }
        }

        if (key.equals("attimages")) {
            logicaLayout();
            adapterImagesStatus.notifyDataSetChanged();

        }

        if (key.equals("atualizarstatus")) {
            logicaLayout();
            adapterImagesStatus.notifyDataSetChanged();

        }


    }

}
