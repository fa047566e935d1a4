/*
 * Lists the current video statuses from Listas.getListaVideos in a three-column grid. When that
 * list is empty, it shows a placeholder with a button that launches another app's main screen.
 * logicaLayout switches between the two states and reruns whenever the preference inselect (ending
 * a selection made here), attvideos or atualizarstatus changes. Opening or selecting a video
 * records the item and source code 2 in Set, the same shared state StatusSalvosFragment uses with
 * codes 3 and 4.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.activitys.PlayerVideoActivity;
import com.velvalin.downloaderstatus.adapters.AdapterVideosStatus;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

public class VideosStatusFragment extends Fragment implements AdapterVideosStatus.Eventos, SharedPreferences.OnSharedPreferenceChangeListener {
    private AdapterVideosStatus adapterVideosStatus;
    private RecyclerView rv;
    private LinearLayout layoutWithoutVideo;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_status, container, false);
        rv = view.findViewById(R.id.recyclerVideosStatus);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new GridLayoutManager(view.getContext(), 3));

        // A new adapter is built for each view over the live Listas video list, so refreshes only
        // need notifyDataSetChanged.
        adapterVideosStatus = new AdapterVideosStatus(Listas.getListaVideos(), this);
        layoutWithoutVideo = view.findViewById(R.id.layout_withoutVideos);

        rv.setAdapter(adapterVideosStatus);
        // Must run after rv, the adapter and layoutWithoutVideo are assigned, since it uses all
        // three.
        logicaLayout();
        // Registered on each view creation, and unregistered when that view is destroyed. The
        // callbacks use rv and the adapter set above.
        preferences = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        LinearLayout buttonSemVideo = view.findViewById(R.id.buttonBuyPremium);
        // Abre a tela principal do WhatsApp
        buttonSemVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Launches by explicit component. startActivity throws ActivityNotFoundException
                // when no such component is installed, and the user is told.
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
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Sizes the grid by its content. With videos present, rv is stretched to MATCH_PARENT, the
     * placeholder is hidden and the grid is redrawn; with none, rv shrinks to WRAP_CONTENT and the
     * placeholder is shown. Example: when the list goes from 3 items to 0, the height becomes
     * WRAP_CONTENT and layoutWithoutVideo becomes VISIBLE. Heights other than those two values are
     * left untouched.
     */
    private void logicaLayout() {
        if (!Listas.getListaVideos().isEmpty()) {
            if (rv.getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT) {
                ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rv.setLayoutParams(layoutParams);
            }
            if (layoutWithoutVideo.getVisibility() == View.VISIBLE) {
                layoutWithoutVideo.setVisibility(View.GONE);
            }
            adapterVideosStatus.notifyDataSetChanged();
        } else {
            if (rv.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rv.setLayoutParams(layoutParams);
            }
            if (layoutWithoutVideo.getVisibility() != View.VISIBLE) {
                layoutWithoutVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void clickAbrirVideo(MediaStatus status, int position) {
        Set.setStatusExibido(status);
        Set.setInSelect(2);
        Set.setPosition(position);
        Intent it = new Intent(getContext(), PlayerVideoActivity.class);
        getActivity().startActivity(it);
    }

    @Override
    public void modoSelectionVideo(MediaStatus st) {
        if (Set.getInSelect() != 2) {
            Set.setInSelect(2);
        }
        if (!Set.isModoSelect()) {
            Set.setModoSelect(true);
            preferences.edit().putBoolean("inselect", true).apply();
        }
        if (Listas.getListaSelecionados().contains(st)) {
            Listas.getListaSelecionados().remove(st);
        } else {
            Listas.getListaSelecionados().add(st);
        }
        adapterVideosStatus.notifyDataSetChanged();
        preferences.edit().putString("selecionados", String.valueOf(Listas.getListaSelecionados().size())).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("inselect")) {
            if (!preferences.getBoolean(key, true)) {
                if (Set.getInSelect() == 2) {
                    logicaLayout();
                    adapterVideosStatus.notifyDataSetChanged();
                }
            }
        }
        if (key.equals("attvideos")) {
            logicaLayout();
            adapterVideosStatus.notifyDataSetChanged();
        }
        if (key.equals("atualizarstatus")) {
            logicaLayout();
            adapterVideosStatus.notifyDataSetChanged();
        }
    }
}
