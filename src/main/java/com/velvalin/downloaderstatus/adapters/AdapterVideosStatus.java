/*
 * Works like the image grid but for videos: each cell shows a thumbnail that Glide loads from the
 * file at getEndereco(), and taps go back to the host through this adapter's own Eventos. On bind,
 * the static flag Set.isModoSelect() decides whether the check mark is shown. Membership in the
 * shared Listas selection picks the filled or empty drawable. At tap time the flag is read again,
 * so a tap toggles selection while selecting and opens the video otherwise.
 */
package com.velvalin.downloaderstatus.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

import java.util.List;

public class AdapterVideosStatus extends RecyclerView.Adapter<AdapterVideosStatus.MyViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and each bind read it at that moment.
     */
    private List<MediaStatus> listaVideos;
    private Eventos eventos;

    public AdapterVideosStatus(List<MediaStatus> listaVideos, Eventos eventos) {
        this.listaVideos = listaVideos;
        this.eventos = eventos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_video, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The adapter position is passed on so clickAbrirVideo can tell the host which index was
        // tapped.
        holder.binder(listaVideos.get(position), eventos, position);
    }

    @Override
    public int getItemCount() {
        return listaVideos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView imgSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgemFundoVideo);
            imgSelect = itemView.findViewById(R.id.checkVideo);
        }

        void binder(MediaStatus status, Eventos eventos, int position) {


            Glide.with(itemView.getContext())
                    .load(status.getEndereco())
                    .into(imageView);

            if (!Set.isModoSelect() && imgSelect.getVisibility() == View.VISIBLE) {

                imgSelect.setVisibility(View.GONE);

            } else if (Set.isModoSelect() && imgSelect.getVisibility() == View.GONE) {

                imgSelect.setVisibility(View.VISIBLE);

            }

            // Outside selection the mark is hidden, so its drawable is left as it was and is only
            // set while selecting.
            if (Set.isModoSelect()) {
                if (Listas.getListaSelecionados().contains(status)) {
                    imgSelect.setImageResource(R.drawable.select_escolhido);
                } else {
                    imgSelect.setImageResource(R.drawable.select_nao_preenchido);
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The mode is read when tapped rather than captured at bind, so a cell not yet
                    // rebound still follows the current mode.
                    if (Set.isModoSelect()) {
                        eventos.modoSelectionVideo(status);

                    } else {
                        eventos.clickAbrirVideo(status, position);
                    }

                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long press enters selection only when not already selecting. It is consumed,
                    // so lifting the finger does not tap as well.
                    if (!Set.isModoSelect()) {
                        eventos.modoSelectionVideo(status);

                    }
                    return true;
                }
            });

        }
    }

    /**
     * Host callbacks, one to open a video with its adapter position and one called for every
     * selection toggle, including the long press that starts selection.
     */
    public interface Eventos {

        void clickAbrirVideo(MediaStatus status, int posicao);

        void modoSelectionVideo(MediaStatus status);
    }
}
