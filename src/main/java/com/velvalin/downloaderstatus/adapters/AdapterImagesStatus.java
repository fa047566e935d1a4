/*
 * Binds each MediaStatus of a list to a grid cell, loads its image with Glide from getEndereco(),
 * and hands taps back to the host through Eventos. On each bind, a cell reads the shared static
 * selection flag in Set and the shared selected list in Listas to show or hide its check mark and
 * pick its drawable. Changes to either appear only after the adapter is rebound. A tap re-reads
 * the flag: while selecting it toggles the item, otherwise it asks the host to open it. A long
 * press starts selection.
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

public class AdapterImagesStatus extends RecyclerView.Adapter<AdapterImagesStatus.MyViewHolder> {

    /**
     * Kept by reference, so size and items are read live from the caller's list on every count and
     * bind.
     */
    private List<MediaStatus> listaImagens;
    private Eventos eventos;

    public AdapterImagesStatus(List<MediaStatus> listaImagens, Eventos eventos) {
        this.listaImagens = listaImagens;
        this.eventos = eventos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_imagens, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The adapter position is passed on so clickAbrirImage can tell the host which index was
        // tapped.
        holder.binder(listaImagens.get(position), eventos, position);
    }

    @Override
    public int getItemCount() {
        return listaImagens.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView imgSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imagem);
            imgSelect = itemView.findViewById(R.id.checkImage);
        }

        void binder(MediaStatus status, Eventos eventos, int position) {


            Glide.with(itemView.getContext())
                    .load(status.getEndereco())
                    .into(imageView);


            // Visibility is changed only when it disagrees with the mode, which also corrects a
            // recycled holder that kept the mark from an earlier bind.
            if (!Set.isModoSelect() && imgSelect.getVisibility() == View.VISIBLE) {
                imgSelect.setVisibility(View.GONE);

            } else if (Set.isModoSelect() && imgSelect.getVisibility() == View.GONE) {
                imgSelect.setVisibility(View.VISIBLE);

            }
            if (Set.isModoSelect()) {
                // List.contains matches by MediaStatus equals, so a filled mark means an equal
                // item is in the shared selection.
                if (Listas.getListaSelecionados().contains(status)) {
                    imgSelect.setImageResource(R.drawable.select_escolhido);
                } else {
                    imgSelect.setImageResource(R.drawable.select_nao_preenchido);
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is read when tapped, not captured at bind, so a cell that has not
                    // been rebound still follows the current mode.
                    if (Set.isModoSelect()) {
                        eventos.modoSelectionImage(status);

                    } else {
                        eventos.clickAbrirImage(status, position);
                    }

                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press only starts selection. While already selecting, it does
                    // nothing. It is consumed, so lifting the finger does not tap as well.
                    if (!Set.isModoSelect()) {
                        eventos.modoSelectionImage(status);

                    }

                    return true;
                }
            });

        }
    }

    /**
     * Host callbacks: one opens an image along with its adapter position, the other is called for
     * every selection toggle, including the long press that starts selection.
     */
    public interface Eventos {

        void clickAbrirImage(MediaStatus mediaStatus, int posicao);

        void modoSelectionImage(MediaStatus status);
    }
}
