/*
 * Shows the user's saved images and saved videos as two three-column grids, with two buttons that
 * switch which grid and indicator is visible, or a placeholder layout when both saved lists in
 * Listas are empty. verificarItensSalvos picks the layout from the list contents, logicaBotoes
 * handles button taps, and both track the visible tab in mostrando. The SharedPreferences file
 * "prefs" acts as a message channel: this fragment writes "inselect" and "selecionados" during
 * selection, and it reacts to changes of "inselect" and "attsaved" by refreshing its adapters.
 * Opening or selecting an item records the item, its position and a source code in Set: 3 for
 * images, 4 for videos.
 */
package com.velvalin.downloaderstatus.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.activitys.OpenImageActivity;
import com.velvalin.downloaderstatus.activitys.PlayerVideoActivity;
import com.velvalin.downloaderstatus.adapters.AdapterImagesStatus;
import com.velvalin.downloaderstatus.adapters.AdapterVideosStatus;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

public class StatusSalvosFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterImagesStatus.Eventos, AdapterVideosStatus.Eventos {
    private LinearLayout semSalvosLayout, layoutSalvos, imageSaved, videoSaved, indicatorImage, indicatorVideo;
    private Button btnImage, btnVideos;
    private AdapterImagesStatus adapterImagesStatus;
    private AdapterVideosStatus adapterVideosStatus;

    private SharedPreferences preferences;

    /**
     * btnAtivado and btnNaoAtivado are the text colors for the active and inactive tab buttons,
     * resolved in onCreateView. mostrando holds the visible tab: 0 before any tab is chosen or
     * while nothing is saved, 1 for images, 2 for videos.
     */
    private int btnAtivado, btnNaoAtivado, mostrando;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_salvos, container, false);

        RecyclerView rvImage = view.findViewById(R.id.recyclerImageSaved);
        rvImage.setHasFixedSize(true);
        rvImage.setLayoutManager(new GridLayoutManager(view.getContext(), 3));

        RecyclerView rvVideo = view.findViewById(R.id.recyclerVideoSaved);
        rvVideo.setHasFixedSize(true);
        rvVideo.setLayoutManager(new GridLayoutManager(view.getContext(), 3));

        // True when at least one of the two saved lists has an item; it decides between the grids
        // and the empty-state layout.
        boolean temSalvos = !Listas.getListaImagensSalvas().isEmpty() || !Listas.getListaVideosSalvos().isEmpty();

        imageSaved = view.findViewById(R.id.viewImageSaved);
        videoSaved = view.findViewById(R.id.viewVideoSaved);
        semSalvosLayout = view.findViewById(R.id.layoutSemStatusSalvos);
        layoutSalvos = view.findViewById(R.id.layoutSalvosTem);

        btnImage = view.findViewById(R.id.btnImageSaved);
        btnImage.setOnClickListener(this);
        btnVideos = view.findViewById(R.id.btnVideoSaved);
        btnVideos.setOnClickListener(this);

        // Adapters are created only once per fragment instance. A recreated view reuses them,
        // still bound to the same Listas saved lists, and the listener callbacks can reach them.
        if (adapterImagesStatus == null) {
            adapterImagesStatus = new AdapterImagesStatus(Listas.getListaImagensSalvas(), this);
        }
        rvImage.setAdapter(adapterImagesStatus);

        if (adapterVideosStatus == null) {
            adapterVideosStatus = new AdapterVideosStatus(Listas.getListaVideosSalvos(), this);
        }
        rvVideo.setAdapter(adapterVideosStatus);

        // Resolves the two button colors from theme attributes through the context; getColor falls
        // back to 0 when the attribute yields no color.
        TypedValue typedValue = new TypedValue();
        int[] attrAtivo = new int[]{R.attr.trackColorActive};
        TypedArray ta = getContext().obtainStyledAttributes(typedValue.data, attrAtivo);
        btnAtivado = ta.getColor(0, 0);
        ta.recycle();

        typedValue = new TypedValue();
        int[] attrNaoAtivo = new int[]{R.attr.colorOnError};
        ta = getContext().obtainStyledAttributes(typedValue.data, attrNaoAtivo);
        btnNaoAtivado = ta.getColor(0, 0);
        ta.recycle();


        indicatorImage = view.findViewById(R.id.indicator_image_saved);
        indicatorVideo = view.findViewById(R.id.indicator_video_saved);

        // Runs after every view and both colors are assigned, since it reads and changes all of
        // them.
        verificarItensSalvos(temSalvos);

        // The null check means the listener is registered once per fragment instance, even when
        // onCreateView runs again; onDestroy unregisters it.
        if (preferences == null) {
            preferences = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Brings the layout in line with the saved lists. With nothing saved, it shows the empty
     * layout and resets mostrando to 0. With only one kind saved, it hides the other kind's
     * button, makes it unclickable and forces that kind's grid, so mostrando becomes 1 or 2. With
     * both kinds saved, it keeps the tab in mostrando and defaults to images when that is 0.
     * Example: no images and 2 videos give the video grid, btnImage invisible, and mostrando 2.
     */
    private void verificarItensSalvos(boolean temSalvos) {
        if (temSalvos) {
            if (semSalvosLayout.getVisibility() == View.VISIBLE) {
                semSalvosLayout.setVisibility(View.GONE);
            }
            if (layoutSalvos.getVisibility() != View.VISIBLE) {
                layoutSalvos.setVisibility(View.VISIBLE);
            }
            if (Listas.getListaImagensSalvas().isEmpty()) {
                if (btnImage.getVisibility() == View.VISIBLE) {
                    btnImage.setVisibility(View.INVISIBLE);
                }
                // The both-kinds branch below turns clickability back on once images appear again.
                btnImage.setClickable(false);
                if (btnVideos.getVisibility() == View.INVISIBLE) {
                    btnVideos.setVisibility(View.VISIBLE);
                }
                if (videoSaved.getVisibility() == View.GONE) {
                    videoSaved.setVisibility(View.VISIBLE);
                }
                btnVideos.setTextColor(btnAtivado);
                if (imageSaved.getVisibility() == View.VISIBLE) {
                    imageSaved.setVisibility(View.GONE);
                }
                if (!btnVideos.isClickable()) {
                    btnVideos.setClickable(true);
                }
                if (indicatorImage.getVisibility() == View.VISIBLE) {
                    indicatorImage.setVisibility(View.INVISIBLE);
                }
                if (indicatorVideo.getVisibility() == View.INVISIBLE) {
                    indicatorVideo.setVisibility(View.VISIBLE);
                }
                mostrando = 2;
            } else if (Listas.getListaVideosSalvos().isEmpty()) {
                if (btnVideos.getVisibility() == View.VISIBLE) {
                    btnVideos.setVisibility(View.INVISIBLE);
                }
                btnVideos.setClickable(false);
                if (btnImage.getVisibility() == View.INVISIBLE) {
                    btnImage.setVisibility(View.VISIBLE);
                }
                if (imageSaved.getVisibility() == View.GONE) {
                    imageSaved.setVisibility(View.VISIBLE);
                }
                btnImage.setTextColor(btnAtivado);
                if (videoSaved.getVisibility() == View.VISIBLE) {
                    videoSaved.setVisibility(View.GONE);
                }
                if (!btnImage.isClickable()) {
                    btnImage.setClickable(true);
                }
                if (indicatorImage.getVisibility() == View.INVISIBLE) {
                    indicatorImage.setVisibility(View.VISIBLE);
                }
                if (indicatorVideo.getVisibility() == View.VISIBLE) {
                    indicatorVideo.setVisibility(View.INVISIBLE);
                }
                mostrando = 1;
            } else {
                if (btnImage.getVisibility() == View.INVISIBLE) {
                    btnImage.setVisibility(View.VISIBLE);
                }
                if (btnVideos.getVisibility() == View.INVISIBLE) {
                    btnVideos.setVisibility(View.VISIBLE);
                }
                if (!btnImage.isClickable()) {
                    btnImage.setClickable(true);
                }
                if (!btnVideos.isClickable()) {
                    btnVideos.setClickable(true);
                }

                // On the first layout with both kinds present, images become the default tab and
                // mostrando moves to 1.
                if (mostrando == 0) {
                    btnImage.setTextColor(btnAtivado);
                    btnVideos.setTextColor(btnNaoAtivado);
                    if (imageSaved.getVisibility() == View.GONE) {
                        imageSaved.setVisibility(View.VISIBLE);
                    }
                    if (videoSaved.getVisibility() == View.VISIBLE) {
                        videoSaved.setVisibility(View.GONE);
                    }
                    if (indicatorImage.getVisibility() == View.INVISIBLE) {
                        indicatorImage.setVisibility(View.VISIBLE);
                    }
                    if (indicatorVideo.getVisibility() == View.VISIBLE) {
                        indicatorVideo.setVisibility(View.INVISIBLE);
                    }
                    mostrando = 1;
                } else if (mostrando == 1) {
                    btnImage.setTextColor(btnAtivado);
                    btnVideos.setTextColor(btnNaoAtivado);
                    if (indicatorImage.getVisibility() == View.INVISIBLE) {
                        indicatorImage.setVisibility(View.VISIBLE);
                    }
                    if (indicatorVideo.getVisibility() == View.VISIBLE) {
                        indicatorVideo.setVisibility(View.INVISIBLE);
                    }
                    if (videoSaved.getVisibility() == View.VISIBLE) {
                        videoSaved.setVisibility(View.GONE);
                    }
                } else if (mostrando == 2) {
                    btnVideos.setTextColor(btnAtivado);
                    btnImage.setTextColor(btnNaoAtivado);
                    if (imageSaved.getVisibility() == View.VISIBLE) {
                        imageSaved.setVisibility(View.GONE);
                    }
                    if (videoSaved.getVisibility() == View.GONE) {
                        videoSaved.setVisibility(View.VISIBLE);
                    }
                    if (indicatorImage.getVisibility() == View.VISIBLE) {
                        indicatorImage.setVisibility(View.INVISIBLE);
                    }
                    if (indicatorVideo.getVisibility() == View.INVISIBLE) {
                        indicatorVideo.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Reset so that when items reappear in both lists, the images tab is the default
            // again.
            mostrando = 0;
            if (layoutSalvos.getVisibility() == View.VISIBLE) {
                layoutSalvos.setVisibility(View.GONE);
            }
            if (semSalvosLayout.getVisibility() == View.GONE) {
                semSalvosLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches tabs for a button tap; view is 1 for images and 2 for videos. A tap on the tab
     * already showing does nothing. Example: with mostrando 1, a tap on btnVideos calls
     * logicaBotoes(2), which hides the image grid, shows the video grid, swaps the colors and
     * indicators, and sets mostrando to 2.
     */
    private void logicaBotoes(int view) {
        if (mostrando != view) {
            if (view == 1) {
                if (imageSaved.getVisibility() == View.GONE) {
                    imageSaved.setVisibility(View.VISIBLE);
                }
                if (videoSaved.getVisibility() == View.VISIBLE) {
                    videoSaved.setVisibility(View.GONE);
                }
                btnImage.setTextColor(btnAtivado);
                btnVideos.setTextColor(btnNaoAtivado);
                if (indicatorImage.getVisibility() == View.INVISIBLE) {
                    indicatorImage.setVisibility(View.VISIBLE);
                }
                if (indicatorVideo.getVisibility() == View.VISIBLE) {
                    indicatorVideo.setVisibility(View.INVISIBLE);
                }
            } else if (view == 2) {
                if (imageSaved.getVisibility() == View.VISIBLE) {
                    imageSaved.setVisibility(View.GONE);
                }
                if (videoSaved.getVisibility() == View.GONE) {
                    videoSaved.setVisibility(View.VISIBLE);
                }
                btnVideos.setTextColor(btnAtivado);
                btnImage.setTextColor(btnNaoAtivado);
                if (indicatorImage.getVisibility() == View.VISIBLE) {
                    indicatorImage.setVisibility(View.INVISIBLE);
                }
                if (indicatorVideo.getVisibility() == View.INVISIBLE) {
                    indicatorVideo.setVisibility(View.VISIBLE);
                }
            }
            // Changing tabs ends any selection. When inselect changes to false, registered
            // listeners are notified, including this fragment's onSharedPreferenceChanged, which
            // refreshes the adapter for the current source code.
            if (Set.isModoSelect()) {
                preferences.edit().putBoolean("inselect", false).apply();
            }
            mostrando = view;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("inselect")) {
            if (!preferences.getBoolean(key, true)) {
                // Source code 3 marks a selection made in the saved-images grid and 4 one made in
                // the saved-videos grid, as set by the modoSelection methods below.
                if (Set.getInSelect() == 3) {
                    adapterImagesStatus.notifyDataSetChanged();
                }
                if (Set.getInSelect() == 4) {
                    adapterVideosStatus.notifyDataSetChanged();
                }
            }
        }
        if (key.equals("attsaved")) {
            boolean temSalvos = !(Listas.getListaImagensSalvas().isEmpty() && Listas.getListaVideosSalvos().isEmpty());
            verificarItensSalvos(temSalvos);
            adapterImagesStatus.notifyDataSetChanged();
            adapterVideosStatus.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each button id to the tab number that logicaBotoes expects.
        switch (view.getId()) {
            case R.id.btnImageSaved:
                logicaBotoes(1);
                break;
            case R.id.btnVideoSaved:
                logicaBotoes(2);
                break;
        }
    }

    @Override
    public void clickAbrirImage(MediaStatus status, int position) {
        Set.setStatusExibido(status);
        Set.setInSelect(3);
        Set.setPosition(position);
        Intent it = new Intent(getContext(), OpenImageActivity.class);
        getActivity().startActivity(it);
    }

    @Override
    public void modoSelectionImage(MediaStatus st) {
        if (Set.getInSelect() != 3) {
            Set.setInSelect(3);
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
        // Redraws every item of the image grid after the selection change.
        adapterImagesStatus.notifyDataSetChanged();
        // The selection count is published as a string under selecionados for other listeners.
        preferences.edit().putString("selecionados", String.valueOf(Listas.getListaSelecionados().size())).apply();
    }

    @Override
    public void clickAbrirVideo(MediaStatus status, int position) {
        Set.setStatusExibido(status);
        Set.setInSelect(4);
        Set.setPosition(position);
        Intent it = new Intent(getContext(), PlayerVideoActivity.class);
        getActivity().startActivity(it);
    }

    @Override
    public void modoSelectionVideo(MediaStatus st) {
        if (Set.getInSelect() != 4) {
            Set.setInSelect(4);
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
}
