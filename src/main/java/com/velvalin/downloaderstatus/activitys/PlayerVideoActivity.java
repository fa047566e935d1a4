/*
 * Shows status videos in a swipeable pager and lets the user save, share or delete the one on
 * screen through a popup menu on an options button. The pager pages over one of two shared lists,
 * chosen by Set.getInSelect(), and the status on screen is kept in Set.setStatusExibido, which the
 * page callback updates and all three actions read. The field salvo tracks whether that status's
 * name is a key in the "prefs" file, and it decides whether Save is offered. Save copies the file
 * to an external folder, Share copies it into the cache and sends a content URI, and Delete
 * removes the file and its list entry, then moves the pager or closes the screen. Save and delete
 * run 300 ms after a progress dialog is shown, and afterwards flip a boolean flag in prefs.
 */
package com.velvalin.downloaderstatus.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.adapters.PagerAdapterVideos;
import com.velvalin.downloaderstatus.models.Admob;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayerVideoActivity extends AppCompatActivity {

    /**
     * Opened from the "prefs" file, which holds each saved status's name as a boolean key along
     * with the "attsaved" and "attvideos" flags.
     */
    private SharedPreferences sharedPreferences;
    /**
     * True when the status on screen is already saved. It hides the Save item, and it is refreshed
     * on page change, after a save and after a delete that changes the shown status.
     */
    private boolean salvo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_video);
        getSupportActionBar().hide();

        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // A status counts as saved when its name is a key in prefs; this decides whether Save is
        // offered. With no status, as when the system rebuilds this screen alone, onResume closes it.
        salvo = Set.getStatusExibido() != null && sharedPreferences.contains(Set.getStatusExibido().getNome());

        ViewPager2 viewPager2 = findViewById(R.id.viewPagerVideo);
        // getInSelect() == 2 selects listaVideos and any other value selects the saved list. The
        // same test is repeated in onPageSelected and in the delete handler, so all three agree on
        // which list the pages index.
        viewPager2.setAdapter(new PagerAdapterVideos(Set.getInSelect() == 2 ? Listas.getListaVideos() : Listas.getListaVideosSalvos()));
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes the same list the adapter was given. The equals check skips
                // the prefs lookup when the reported status is already the one on screen.
                MediaStatus status = (Set.getInSelect() == 2 ? Listas.getListaVideos() : Listas.getListaVideosSalvos()).get(position);
                if (!status.equals(Set.getStatusExibido())) {
                    Set.setStatusExibido(status);
                    salvo = sharedPreferences.contains(Set.getStatusExibido().getNome());
                }
            }
        });
        // Jumps to the page at Set.getPosition() without a scroll animation.
        viewPager2.setCurrentItem(Set.getPosition(), false);

        // The options button is built in code and pinned to the right edge of the rl layout at the
        // end of onCreate.
        ImageButton button = new ImageButton(this);
        button.setImageResource(R.drawable.options_icon);
        button.setBackground(null);
        button.setOnClickListener(view -> {

            // The menu is rebuilt on each click, so whether Save appears follows the current value
            // of salvo.
            PopupMenu popupMenu = new PopupMenu(PlayerVideoActivity.this, button);
            if(!salvo)
                popupMenu.getMenu().add(Menu.NONE, 1, 1, R.string.save);

            // Item ids 1, 2 and 3 are the cases handled in the switch below.
            popupMenu.getMenu().add(Menu.NONE, 2, 2, R.string.share);
            popupMenu.getMenu().add(Menu.NONE, 3, 3, R.string.delete);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case 1:

                            ProgressDialog dialog = new ProgressDialog(PlayerVideoActivity.this);
                            dialog.setMessage(getString(R.string.saving));
                            dialog.setCancelable(false);
                            dialog.show();

                            // The copy runs on the main thread 300 ms after the dialog is shown,
                            // and blocks it until it finishes.
                            new Handler().postDelayed(() -> {
                                try {
                                    String copia = salvarVideo(Set.getStatusExibido().getEndereco());
                                    // The saved list holds the copy and is kept newest first after
                                    // each addition.
                                    Listas.getListaVideosSalvos().add(new MediaStatus(2, copia));
                                    ordenarLista(Listas.getListaVideosSalvos());
                                    Toast.makeText(PlayerVideoActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                                    // attsaved is inverted rather than set, so every save changes
                                    // its stored value. The status name is stored as true, which
                                    // is the key the contains checks look for.
                                    sharedPreferences.edit().putBoolean("attsaved", !sharedPreferences.getBoolean("attsaved", false))
                                            .putBoolean(Set.getStatusExibido().getNome(), true).apply();
                                    salvo=true;
                                } catch (Exception e) {
                                    Toast.makeText(PlayerVideoActivity.this, "error", Toast.LENGTH_SHORT).show();
                                }

                                // The dialog closes whether the copy succeeded or failed. An
                                // interstitial follows only when Set.comprou() is false and Admob
                                // reports a loaded ad.
                                dialog.dismiss();
                                if (!Set.comprou() && Admob.getmInterstitialAd() != null)
                                    Admob.showInterstitialAd(PlayerVideoActivity.this);
                            }, 300);

                            break;
                        case 2:

                            // The video view is found through the pager's parent and paused, so
                            // playback stops before the share chooser opens.
                            VideoView videoView = ((View) viewPager2.getParent()).findViewById(R.id.video_view);
                            if (videoView.isPlaying()) {
                                videoView.pause();
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            // On Android N and later, pegaUri first copies the file into the
                            // cache, so the URI points to that copy.
                            Uri uri = pegaUri(Set.getStatusExibido().getEndereco());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            // When an ad is available, the share starts from the Runnable passed
                            // to the ad. Otherwise it starts at once.
                            if (!Set.comprou()) {
                                if (Admob.getmInterstitialAd() != null)
                                    Admob.showInterstitialAd(PlayerVideoActivity.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                else
                                    startActivity(intent);
                            } else
                                startActivity(intent);

                            break;
                        case 3:

                            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerVideoActivity.this);
                            // The confirmation text depends on which list the pager shows.
                            builder.setMessage(Set.getInSelect() == 2 ? R.string.message_delete_status : R.string.message_delete_status_saved);
                            builder.setPositiveButton(R.string.yes_sim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    ProgressDialog progressDialog = new ProgressDialog(PlayerVideoActivity.this);
                                    progressDialog.setMessage(getString(R.string.deleting));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    new Handler().postDelayed(() -> {
                                        try {
                                            // The file is deleted before any list is touched. The
                                            // result of delete() is not checked, so the lists and
                                            // prefs are updated even if the file remains.
                                            File file = new File(Set.getStatusExibido().getEndereco());
                                            file.delete();

                                            // This branch runs only for a saved status viewed from
                                            // the saved list. A status viewed from listaVideos
                                            // takes the else branch, even when salvo is true, and
                                            // its prefs key is left in place.
                                            if (salvo && Set.getInSelect() != 2) {
                                                Listas.getListaVideosSalvos().remove(Set.getStatusExibido());
                                                sharedPreferences.edit().remove(Set.getStatusExibido().getNome()).apply();

                                                progressDialog.dismiss();

                                                // The screen closes when the list is now empty or
                                                // the current page is the one it opened on. For
                                                // example, opened at page 4 and deleting there
                                                // closes it, while opened at 4, swiped to 6 and
                                                // deleting moves to page 5.
                                                if (Listas.getListaVideosSalvos().isEmpty() || Set.getPosition() == viewPager2.getCurrentItem()) {
                                                    finish();
                                                } else {
                                                    // Moves to a neighbouring page after the removal:
                                                    // one back, e.g. page 3 goes to page 2. On page 0
                                                    // the next video, which the removal has made page 0,
                                                    // shows with no page change to report it, so its
                                                    // status is taken here.
                                                    if (viewPager2.getCurrentItem() == 0) {
                                                        Set.setStatusExibido(Listas.getListaVideosSalvos().get(0));
                                                        salvo = sharedPreferences.contains(Set.getStatusExibido().getNome());
                                                    }
                                                    viewPager2.setCurrentItem((viewPager2.getCurrentItem() == 0 ? 0 : viewPager2.getCurrentItem() - 1),false);
                                                    viewPager2.getAdapter().notifyDataSetChanged();
                                                }

                                                // Flipped after each removal from the saved list, as
                                                // on save.
                                                sharedPreferences.edit().putBoolean("attsaved", !sharedPreferences.getBoolean("attsaved",false)).apply();
                                            } else {
                                                // The contains check makes removal a no-op when the
                                                // status is not in the list.
                                                if (Listas.getListaVideos().contains(Set.getStatusExibido()))
                                                    Listas.getListaVideos().remove(Set.getStatusExibido());

                                                // Drops the entry in listaArquivos whose file name
                                                // equals the status name.
                                                for(int index = 0; index < Listas.getListaArquivos().size(); index++){
                                                    if(Set.getStatusExibido().getNome().equals(Listas.getListaArquivos().get(index).getName()))
                                                        Listas.getListaArquivos().remove(index);
                                                }
                                                progressDialog.dismiss();
                                                // Same rule as the saved branch: close when the list
                                                // is empty or still on the starting page, otherwise
                                                // step back one page.
                                                if (Listas.getListaVideos().isEmpty() || Set.getPosition() == viewPager2.getCurrentItem())
                                                    finish();
                                                else {
                                                    if (viewPager2.getCurrentItem() == 0) {
                                                        Set.setStatusExibido(Listas.getListaVideos().get(0));
                                                        salvo = sharedPreferences.contains(Set.getStatusExibido().getNome());
                                                    }
                                                    viewPager2.setCurrentItem((viewPager2.getCurrentItem() == 0 ? 0 : viewPager2.getCurrentItem() - 1),false);
                                                    viewPager2.getAdapter().notifyDataSetChanged();
                                                }

                                                // attvideos is inverted after each delete from the
                                                // video list.
                                                sharedPreferences.edit().putBoolean("attvideos", !sharedPreferences.getBoolean("attvideos",false)).apply();
                                            }

                                        } catch (Exception e) {

                                            // Any exception in the delete steps ends in this
                                            // "error" toast.
                                            Toast.makeText(PlayerVideoActivity.this, "error", Toast.LENGTH_SHORT).show();

                                        }

                                    }, 300);
                                }
                            });
                            builder.setNegativeButton(R.string.no_nao, null);
                            // AlertDialog creates its buttons only when shown, so the colours are
                            // applied after show().
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        });



        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(layoutParams);

        RelativeLayout relativeLayout = findViewById(R.id.rl);
        relativeLayout.addView(button);

    }

    /**
     * Sorts in place by date(), largest first. For example, dates 5, 9 and 7 become 9, 7 and 5.
     * Collections.sort is stable, so equal dates keep their order.
     */
    private void ordenarLista(List<MediaStatus> lista) {
        Collections.sort(lista, new Comparator<MediaStatus>() {
            @Override
            public int compare(MediaStatus o1, MediaStatus o2) {
                if (o1.date() < o2.date()) {
                    return 1;
                } else if (o1.date() > o2.date()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Copies the video into the external folder named by diretorio_video under its original name.
     * An existing file with that name is overwritten, and the copy's path is returned. IOException
     * reaches the caller, which shows "error".
     */
    private String salvarVideo(String endereco) throws IOException {


        File arquivo = new File(endereco);

            // The diretorio_video string is appended to the storage root with no separator added.
            String pastaDestino = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.diretorio_video);
            File media = new File(pastaDestino);
            // mkdirs() also returns false when the folder already exists, so an existing folder is
            // not treated as an error.
            if (!media.mkdirs()) {
                // Create the directory (it will automatically create any parent directories)
                media.mkdirs();
            }
            // Set up the output file
            File arquivoSave = new File(media + "/" + arquivo.getName());



            // Copy the media file to the destination file
            FileInputStream inputStream = new FileInputStream(arquivo);
            try {
                OutputStream outputStream = new FileOutputStream(arquivoSave);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read() returns -1 at end of stream.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } finally {
                    outputStream.close();
                    // Let the media scanner register the saved video in the gallery
                    MediaScannerConnection.scanFile(this, new String[]{arquivoSave.getPath()}, new String[]{"video/mp4"}, null);
                }
            } finally {
                inputStream.close();
            }
            // This path becomes the address of the MediaStatus added to the saved list.
            return arquivoSave.getPath();
    }

    /**
     * Returns a URI for sharing the video at enderecoArquivo. On N and later it copies the file to
     * cache/videos/video.mp4, replacing any earlier copy, and returns a FileProvider content URI
     * for that copy. Below N it returns a file URI for the original path.
     */
    private Uri pegaUri(String enderecoArquivo) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {

                File video = new File(getApplicationContext().getCacheDir(), "videos");
                // mkdirs() here is needed so the output stream can create video.mp4 in the folder.
                video.mkdirs();

                InputStream inputStream = new FileInputStream(new File(enderecoArquivo));
                try {
                    OutputStream outputStream = new FileOutputStream(video + "/video.mp4");
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        outputStream.close();

                    }
                } finally {
                    inputStream.close();
                }

            } catch (Exception e) {

                // A failed copy is only printed, and the URI for the cache file is still returned.
                // That file may be missing or hold a previously shared video.
                e.printStackTrace();

            }
        }

        // Because the name is fixed, every share reuses this one cache file.
        File newFile = new File(new File(getApplicationContext().getCacheDir(), "videos"), "video.mp4");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(getApplicationContext(), "com.velvalin.downloaderstatus", newFile);
        else
            return Uri.fromFile(new File(enderecoArquivo));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen when no status is set, for example when the system recreates this
        // activity without the list screen having chosen one.
        if(Set.getStatusExibido()==null){
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }
}
