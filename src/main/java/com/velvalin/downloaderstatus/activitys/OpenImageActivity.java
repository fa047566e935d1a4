/*
 * A full-screen image viewer that pages through one of two shared lists of MediaStatus items and
 * offers save, share and delete for the image on screen. getInSelect() picks the list: 1 means
 * getListaImagens(), any other value means getListaImagensSalvas(). The shown item is held outside
 * this class through getStatusExibido() and setStatusExibido(); the pager callback and every menu
 * action read it, and the field salvo records whether SharedPreferences holds a key equal to that
 * item's name. Save copies the file with salvarImage, adds the copy to the saved list and re-sorts
 * that list; share builds a URI with pegaUri; delete removes the file and its list entries, then
 * moves the pager or closes. Interstitials go through showInterstitialAd, and only when comprou()
 * is false and getmInterstitialAd() is not null.
 */
package com.velvalin.downloaderstatus.activitys;

import static com.velvalin.downloaderstatus.models.Admob.getmInterstitialAd;
import static com.velvalin.downloaderstatus.models.Admob.showInterstitialAd;
import static com.velvalin.downloaderstatus.models.Listas.getListaArquivos;
import static com.velvalin.downloaderstatus.models.Listas.getListaImagens;
import static com.velvalin.downloaderstatus.models.Listas.getListaImagensSalvas;
import static com.velvalin.downloaderstatus.models.Set.comprou;
import static com.velvalin.downloaderstatus.models.Set.getInSelect;
import static com.velvalin.downloaderstatus.models.Set.getPosition;
import static com.velvalin.downloaderstatus.models.Set.getStatusExibido;
import static com.velvalin.downloaderstatus.models.Set.setStatusExibido;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.adapters.PagerAdapterImages;
import com.velvalin.downloaderstatus.models.MediaStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Expects getStatusExibido(), getInSelect(), getPosition() and the lists to be filled before it
 * starts. It keeps no copy of them and reads them again on each action, so changes made elsewhere
 * are seen here.
 */
public class OpenImageActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * True when the shown item's name is a key in preferences. It decides whether Save is offered
     * and which delete branch runs. It is recomputed each time the shown item changes.
     */
    private boolean salvo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_image);
        getSupportActionBar().hide();

        // Each saved file name is a key in "prefs" with the value true, next to the attsaved and
        // attimages booleans that are toggled below.
        preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // With no status, as when the system rebuilds this screen alone, there is nothing to show.
        if (getStatusExibido() == null) {
            finish();
            return;
        }
        salvo = preferences.contains(getStatusExibido().getNome());

        ViewPager2 viewPager = findViewById(R.id.viewPagerImage);
        // The adapter, the page callback and the delete code all choose a list through the same
        // getInSelect() test, so a page index always points into the list that is on screen.
        viewPager.setAdapter(new PagerAdapterImages(getInSelect() == 1 ? getListaImagens() : getListaImagensSalvas()));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the shared shown status in step with the visible page, so the menu actions
                // work on what the user sees.
                MediaStatus status = getInSelect() == 1 ? getListaImagens().get(position) : getListaImagensSalvas().get(position);
                if (!status.equals(getStatusExibido())){
                    setStatusExibido(status);
                    salvo = preferences.contains(getStatusExibido().getNome());
                }
                // This runs on every page change, so an interstitial can show each time the user
                // swipes, not only on the first swipe.
                if(!comprou() && getmInterstitialAd() != null){
                    showInterstitialAd(OpenImageActivity.this);
                }
            }
        });
        // Passing false jumps straight to the tapped item instead of scrolling through the pages
        // before it.
        viewPager.setCurrentItem(getPosition(), false);

        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageResource(R.drawable.options_icon);
        imageButton.setBackground(null);

        // The menu is built again on each tap, so the Save entry matches the current salvo value.
        imageButton.setOnClickListener( (view) ->{
            PopupMenu popupMenu = new PopupMenu(this, imageButton);
            if(!salvo){
                popupMenu.getMenu().add(Menu.NONE, 1, 1, R.string.save);
            }
            popupMenu.getMenu().add(Menu.NONE, 2, 2, R.string.share);
            popupMenu.getMenu().add(Menu.NONE, 3, 3, R.string.delete);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The ids match the add calls above: 1 is save, 2 is share and 3 is delete.
                    switch (menuItem.getItemId()){
                        case 1: {
                            ProgressDialog progressDialog = new ProgressDialog(OpenImageActivity.this);
                            progressDialog.setMessage(getString(R.string.saving));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // A Handler built on the UI thread posts the work back to that thread
                            // after 300 ms, which lets the progress dialog appear first; the copy
                            // still runs on the UI thread.
                            new Handler().postDelayed(() -> {
                                try {
                                    // getStatusExibido() is read when the delayed task runs, so it
                                    // returns the item shown at that moment.
                                    String copia = salvarImage(getStatusExibido().getEndereco());
                                    // The saved list holds the copy, not the original.
                                    getListaImagensSalvas().add(new MediaStatus(1, copia));
                                    ordenarLista(getListaImagensSalvas());
                                    Toast.makeText(OpenImageActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                                    // attsaved is flipped instead of set, so its stored value
                                    // changes on every save. The file name key marks the item as
                                    // saved.
                                    preferences.edit()
                                            .putBoolean("attsaved", !preferences.getBoolean("attsaved", false))
                                            .putBoolean(getStatusExibido().getNome(), true)
                                            .apply();
                                    // Hides the Save entry the next time the menu opens for this
                                    // item.
                                    salvo = true;
                                } catch (Exception e){
                                    Toast.makeText(OpenImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.dismiss();
                                // The dialog closes and the ad is offered whether the copy worked
                                // or failed.
                                if(!comprou() && getmInterstitialAd() != null){
                                    showInterstitialAd(OpenImageActivity.this);
                                }
                            }, 300);
                        }break;
                        case 2: {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            // The stream URI is built before the ad is shown, so the cached copy
                            // already exists when the share sheet opens.
                            intent.putExtra(Intent.EXTRA_STREAM, pegaUri(getStatusExibido().getEndereco()));
                            if(!comprou()){
                                if(getmInterstitialAd() != null){
                                    // When an ad is loaded, sharing waits for it: the intent
                                    // starts from the Runnable passed to showInterstitialAd.
                                    showInterstitialAd(OpenImageActivity.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }
                        }break;
                        case 3: {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OpenImageActivity.this);
                            // The warning text depends on which list is being viewed.
                            builder.setMessage(getInSelect() == 1 ? R.string.message_delete_status : R.string.message_delete_status_saved );
                            builder.setPositiveButton(R.string.yes_sim, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ProgressDialog progressDialog = new ProgressDialog(OpenImageActivity.this);
                                    progressDialog.setMessage(getString(R.string.deleting));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    new Handler().postDelayed(() -> {
                                        try{
                                            // The file on disk is deleted in both branches below;
                                            // only the list and preference clean-up differ.
                                            new File(getStatusExibido().getEndereco()).delete();
                                            // The saved-copy path is taken only when the item is
                                            // marked saved and the saved list is on screen. Any
                                            // other case, including an unmarked item in the saved
                                            // view, goes to the status branch.
                                            if(salvo && getInSelect() != 1){
                                                getListaImagensSalvas().remove(getStatusExibido());
                                                // Removing the key makes salvo false for this name,
                                                // so Save is offered again if the same file shows up
                                                // later.
                                                preferences.edit().remove(getStatusExibido().getNome()).apply();
                                                progressDialog.dismiss();
                                                if(!getListaImagensSalvas().isEmpty() && getPosition() != viewPager.getCurrentItem()){
                                                    // Moves to a neighbouring page, for example from
                                                    // item 3 to item 2. From item 0 the next item, which
                                                    // the removal has made item 0, shows with no page
                                                    // change to report it, so its status is taken here.
                                                    // When the list is empty or the position check fails,
                                                    // the activity closes instead.
                                                    int novaPosicao = viewPager.getCurrentItem() == 0 ? 0 : viewPager.getCurrentItem()-1;
                                                    if (novaPosicao == viewPager.getCurrentItem()) {
                                                        setStatusExibido(getListaImagensSalvas().get(0));
                                                        salvo = preferences.contains(getStatusExibido().getNome());
                                                    }
                                                    viewPager.setCurrentItem(novaPosicao, false);
                                                    // The adapter is told only after the page move, so
                                                    // the pages are bound again against the shorter
                                                    // list.
                                                    viewPager.getAdapter().notifyDataSetChanged();
                                                } else {
                                                    finish();
                                                }
                                                // Flips attsaved even when the activity is closing,
                                                // so its stored value changes after each delete in
                                                // this branch.
                                                preferences.edit()
                                                        .putBoolean("attsaved", !preferences.getBoolean("attsaved", false))
                                                        .apply();
                                            } else{
                                                // Status branch: the item leaves the image list, and
                                                // each entry of getListaArquivos() whose getName()
                                                // equals the item's name is removed too.
                                                getListaImagens().remove(getStatusExibido());
                                                for(int indice = 0; indice < getListaArquivos().size(); indice++){
                                                    if(getStatusExibido().getNome().equals(getListaArquivos().get(indice).getName())){
                                                        getListaArquivos().remove(indice);
                                                    }
                                                }
                                                progressDialog.dismiss();
                                                if(!getListaImagens().isEmpty() && getPosition() != viewPager.getCurrentItem()){
                                                    // Same page choice as the saved branch, applied to
                                                    // getListaImagens().
                                                    int novaPosicao = viewPager.getCurrentItem() == 0 ? 0 : viewPager.getCurrentItem()-1;
                                                    if (novaPosicao == viewPager.getCurrentItem()) {
                                                        setStatusExibido(getListaImagens().get(0));
                                                        salvo = preferences.contains(getStatusExibido().getNome());
                                                    }
                                                    viewPager.setCurrentItem(novaPosicao, false);
                                                    viewPager.getAdapter().notifyDataSetChanged();
                                                } else {
                                                    finish();
                                                }
                                                // attimages is flipped the same way attsaved is
                                                // after saved deletes.
                                                preferences.edit()
                                                        .putBoolean("attimages", !preferences.getBoolean("attimages", false))
                                                        .apply();
                                            }
                                        }catch (Exception e){
                                            Toast.makeText(OpenImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 300);
                                }
                            });
                            builder.setNegativeButton(R.string.no_nao, null);
                            AlertDialog msg = builder.create();
                            msg.show();
                            // AlertDialog.getButton returns buttons only once the dialog has been
                            // shown, so the colours are set after show().
                            msg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                            msg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                        }break;
                    }
                    // Returning false reports the click as not consumed; every action has already
                    // run by this point.
                    return false;
                }
            });
            popupMenu.show();
        });
        // The options button is made in code and pinned to the right edge of rl_image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton.setLayoutParams(params);
        ((RelativeLayout) findViewById(R.id.rl_image)).addView(imageButton);

        // An interstitial can also show when the viewer opens.
        if(!comprou() && getmInterstitialAd() != null){
            showInterstitialAd(this);
        }
    }

    /**
     * Copies the file at path into the external-storage folder named by R.string.diretorio_image,
     * keeping the file name, and returns the copy's path. Any file already there with that name is
     * overwritten. IOException goes to the caller, which shows the error toast.
     */
    private String salvarImage(String path) throws IOException {
        File file = new File(path);
        // The string resource is joined directly to the storage root with no separator added, so
        // any separator has to come from the resource.
        File diretorioSalvo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                getString(R.string.diretorio_image));
        if (!diretorioSalvo.mkdirs()) {
            diretorioSalvo.mkdirs();
        }
        // The copy keeps the source file name, so saving two files with the same name into this
        // folder keeps only the last one.
        File dest = new File(diretorioSalvo + "/" + file.getName());
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                // Transfere bytes entre entrada e saída
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte blocks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                // Run in finally after the output closes, so the media scanner is asked to index
                // dest under the MIME type "image/jpg" even if the copy threw partway.
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{dest.getPath()},
                        new String[]{"image/jpg"},
                        null
                );
            }
        } finally {
            in.close();
        }
        // The caller stores this path in the new MediaStatus.
        return dest.getPath();
    }

    /**
     * Sorts the list in place, newest date() first. For dates 5 and 9, compare(5, 9) returns 1, so
     * the item dated 9 comes before the one dated 5; equal dates return 0 and keep their order.
     */
    private void ordenarLista(List<MediaStatus> listaImagens) {
        Collections.sort(listaImagens, new Comparator<MediaStatus>() {
            @Override
            public int compare(MediaStatus o1, MediaStatus o2) {
                if (o1.date() < o2.date()) {
                    return 1;
                }
                if (o1.date() > o2.date()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Returns the URI handed to the share intent. From Android N on, it re-encodes the image into
     * the app cache and shares that copy; on older versions it shares the original path as a file
     * URI.
     */
    private Uri pegaUri(String src) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){
            FileOutputStream fOutputStream = null;
            // The image is decoded and written as JPEG at quality 100. An exception while doing so
            // is only printed, and the URI below is still returned.
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            try {
                File file = new File(getApplicationContext().getCacheDir(), "images");
                file.mkdirs();
                // Every share writes to the same cache file name, overwriting the previous copy.
                fOutputStream = new FileOutputStream(new File(file+"/image.jpg"));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                } finally {
                    fOutputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File imageFile = new File(getApplicationContext().getCacheDir(), "images");
        File file = new File(imageFile, "image.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider builds a content URI only if this authority matches a provider declared
            // for the app that covers the cache "images" folder.
            return FileProvider.getUriForFile(getApplicationContext(), "com.velvalin.downloaderstatus", file);
        } else {
            // Before Android N a plain file URI to the original image is used, and the cache copy
            // is not made.
            return Uri.fromFile(new File(src));
        }
    }
}
