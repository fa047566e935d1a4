/*
 * Plays each status video in its own RecyclerView item, with no tap callbacks. Binding only sets
 * the file path. Once the player reports it is prepared, a MediaController is attached and
 * playback starts. If Set.comprou() is false and Admob holds a loaded interstitial, playback is
 * paused at once and the ad is shown, and a Runnable that restarts the video is handed to Admob.
 */
package com.velvalin.downloaderstatus.adapters;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.models.Admob;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

import java.util.List;

public class PagerAdapterVideos extends RecyclerView.Adapter<PagerAdapterVideos.MyViewHolder> {

    private List<MediaStatus> listaStatus;

    public PagerAdapterVideos(List<MediaStatus> listaStatus) {
        this.listaStatus = listaStatus;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_viewpager, parent, false);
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

        public VideoView videoView;

        public MyViewHolder(View itemView) {
            super(itemView);

            videoView = itemView.findViewById(R.id.video_view);
        }

        public void binder(MediaStatus status) {

            videoView.setVideoPath(status.getEndereco());
            // The listener is replaced on every bind, so a recycled holder reacts only for the
            // video path it was last given.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MediaController mediaController = new MediaController(itemView.getContext(), false);
                    videoView.setMediaController(mediaController);
                    videoView.start();

                    if (!Set.comprou()) {
                        if (Admob.getmInterstitialAd() != null) {
                            // Paused before the ad is shown so the video does not keep playing
                            // behind it.
                            videoView.pause();
                            // The cast requires the item view to have been inflated with an
                            // Activity context; any other context type would throw
                            // ClassCastException.
                            Admob.showInterstitialAd((Activity) itemView.getContext(), new Runnable() {
                                @Override
                                public void run() {
                                    // Resumes the paused video whenever Admob runs this Runnable.
                                    videoView.start();
                                }
                            });
                        }
                    }

                }
            });
        }
    }
}
