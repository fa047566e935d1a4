/*
 * Shows each MediaStatus of a list as one full-page image. RecyclerView calls onCreateViewHolder
 * to inflate a page, then onBindViewHolder to hand that position's status to the holder. The
 * holder's binder asks Glide to load the status address into the page's ImageView.
 */
package com.velvalin.downloaderstatus.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.models.MediaStatus;

import java.util.List;

/**
 * One full-page image per item, loaded from the status address.
 */
public class PagerAdapterImages extends RecyclerView.Adapter<PagerAdapterImages.MyViewHolder> {

    /**
     * The constructor keeps the caller's list itself, and getItemCount and onBindViewHolder read
     * it on every call.
     */
    private List<MediaStatus> listaStatus;

    public PagerAdapterImages(List<MediaStatus> listaStatus) {
        this.listaStatus = listaStatus;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the page itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_viewpager, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.binder(listaStatus.get(position));
    }

    @Override
    public int getItemCount() {
        return listaStatus.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imagem_pagina);
        }

        public void binder(MediaStatus status) {

            // Glide loads the image off the main thread and sets it on the view when it is ready.
            // A recycled holder simply gets a new request for its new status.
            Glide.with(itemView.getContext())
                    .load(status.getEndereco())
                    .into(imageView);
        }
    }
}
