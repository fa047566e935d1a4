/*
 * Hosts a three-tab screen for browsing the media files found in another app's .Statuses folder
 * and the copies saved from them. onCreate checks storage permission, fills and sorts the lists
 * reached through Listas, and wires up the pager, the tabs and the selection-mode buttons. It then
 * starts a background poll that rescans whenever the folder listing changes. Writes to the "prefs"
 * SharedPreferences under "inselect" and "selecionados" drive the selection bar. This activity
 * flips "atualizarstatus" and "attsaved" so that preference listeners are told after a rescan,
 * save or delete. Set.isPause() gates the poll and is raised in onPause and while a deletion runs.
 */
package com.velvalin.downloaderstatus.activitys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingFlowParams;
import com.velvalin.downloaderstatus.R;
import com.velvalin.downloaderstatus.fragments.ImagensStatusFragment;
import com.velvalin.downloaderstatus.fragments.StatusSalvosFragment;
import com.velvalin.downloaderstatus.fragments.VideosStatusFragment;
import com.velvalin.downloaderstatus.models.Admob;
import com.velvalin.downloaderstatus.models.Billing;
import com.velvalin.downloaderstatus.models.Listas;
import com.velvalin.downloaderstatus.models.MediaStatus;
import com.velvalin.downloaderstatus.models.Set;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens to preference changes and to clicks. A single onClick serves every button registered in
 * onCreate and dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,View.OnClickListener {

    /**
     * Read by onBackPressed to return to the first tab, and by the initial tab-colouring loop.
     */
    private ViewPager viewPager;
    /**
     * The private "prefs" file. It holds the selection flags, the rating counter, the toggled
     * refresh keys, and a true flag keyed by each saved file's name.
     */
    private SharedPreferences preferences;
    /**
     * The selection bar. It is hidden at start and by sairModoSelect, and shown only when
     * "inselect" turns true.
     */
    private LinearLayout layoutSelect;
    /**
     * Kept as a field so the preference listener can hide it on the saved-status grids (InSelect 3
     * or 4) and show it on the live ones (1 or 2).
     */
    private ImageButton btnSave;
    /**
     * Shows the string stored under "selecionados" as it stands.
     */
    private TextView textoQtdSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Set up before anything else, because the options menu's purchase item later reads
        // Billing.getProduto() and Billing.getClient().
        Billing.inicializar(this);
        LinearLayout linearAutorizado = findViewById(R.id.linearAutorizado);
        LinearLayout linearNaoAutorizado = findViewById(R.id.linearNaoAutorizado);


        // The tab strip and the options button come from activity_main, so the theme's action bar
        // is hidden.
        getSupportActionBar().hide();


        preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // When permission is held, the authorised panel is shown and the lists are loaded.
        // Otherwise the other panel is shown and the system permission dialog is requested.
        if (checkPermission()) {
            if(linearAutorizado.getVisibility() != View.VISIBLE) {
                linearAutorizado.setVisibility(View.VISIBLE);
            }
            if (linearNaoAutorizado.getVisibility() == View.VISIBLE) {
                linearNaoAutorizado.setVisibility(View.GONE);
            }
            // The poll thread and the rating prompt below both check this flag before doing any
            // work.
            Set.setAutorizado(true);
            buscarStatusDoWhats();
            // tipo 1 and tipo 2 pick the saved-images folder and the saved-videos folder
            // respectively.
            buscarStatusSalvos(1); //imagens
            buscarStatusSalvos(2); //videos

            // Ads are set up only while Set.comprou() is false. The share and save paths check the
            // same flag before showing an interstitial.
            if(!Set.comprou()) {
                Admob.inicializar(this);
            }

        } else {

            if (linearAutorizado.getVisibility() == View.VISIBLE) {
                linearAutorizado.setVisibility(View.GONE);
            }
            if (linearNaoAutorizado.getVisibility() != View.VISIBLE) {
                linearNaoAutorizado.setVisibility(View.VISIBLE);
            }
            Set.setAutorizado(false);


            // The grant button stays invisible until onRequestPermissionsResult reports a denial.
            // Its click reaches onClick's buttonGrant case, which asks again.
            LinearLayout buttonGrantLayout = findViewById(R.id.buttonGrant);
            buttonGrantLayout.setOnClickListener(MainActivity.this);
            buttonGrantLayout.setVisibility(View.INVISIBLE);
            pedirPermissao();
        }

        //verifica se as listas não estão vazias para ordená-las
        if(!Listas.getListaImagens().isEmpty() && Listas.getListaImagens().size() > 1) {
            // Each list is sorted newest first before the pager adapter is built. On the
            // no-permission path, the lists are sorted from whatever Listas already holds.
            ordenarListas(Listas.getListaImagens());
        }
        if(!Listas.getListaVideos().isEmpty() && Listas.getListaVideos().size() > 1) {
            ordenarListas(Listas.getListaVideos());
        }
        if(!Listas.getListaImagensSalvas().isEmpty() && Listas.getListaImagensSalvas().size() > 1) {
            ordenarListas(Listas.getListaImagensSalvas());
        }
        if(!Listas.getListaVideosSalvos().isEmpty() && Listas.getListaVideosSalvos().size() > 1) {
            ordenarListas(Listas.getListaVideosSalvos());
        }


        //view pager
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.button_imagens, ImagensStatusFragment.class)
                .add(R.string.button_videos, VideosStatusFragment.class)
                .add(R.string.button_status_salvos, StatusSalvosFragment.class)
                .create());

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);



        //botão que abre a roda a direta
        ImageView btnOptions = findViewById(R.id.options_app);

        btnOptions.setOnClickListener(this);


        //seta os titulos nas tabs
        //scroll nas tabs
        final SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // Binding the tab strip to the pager keeps swipes and tab taps in step.
        viewPagerTab.setViewPager(viewPager);
        // Changing page ends selection mode, so a selection made on one tab is cleared before
        // another tab is shown.
        viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {

                if(Set.isModoSelect()) {
                    sairModoSelect();
                }

                // The selected tab takes the theme's colorAccent and every other tab takes
                // indicador_desativado.
                for(int i = 0; i < adapter.getCount(); i++) {

                    TextView tab = (TextView) viewPagerTab.getTabAt(i);
                    if(i == position) {
                        TypedValue typedValue = new TypedValue();
                        // getColor falls back to 0 when the attribute is missing. recycle releases
                        // the TypedArray once the colour has been read.
                        TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
                        tab.setTextColor(a.getColor(0, 0));
                        a.recycle();
                    } else {
                        tab.setTextColor(getResources().getColor(R.color.indicador_desativado));
                    }
                }
                super.onPageSelected(position);
            }
        });

        // onPageSelected does not fire for the page shown at start, so this loop applies the same
        // colouring to the initial tab.
        for(int i = 0; i < adapter.getCount(); i++) {

            TextView tab = (TextView) viewPagerTab.getTabAt(i);
            if(i == viewPager.getCurrentItem()) {
                TypedValue typedValue = new TypedValue();
                TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
                tab.setTextColor(a.getColor(0, 0));
                a.recycle();
            } else {
                tab.setTextColor(getResources().getColor(R.color.indicador_desativado));
            }
        }

        /*
            MODO SELECT
         */
        //layout de modo select
        layoutSelect = findViewById(R.id.layout_modo_select);
        layoutSelect.setVisibility(View.GONE);
        // Written before the listener is registered on the next line, so this reset does not reach
        // onSharedPreferenceChanged. It also clears a true value left over from an earlier run.
        preferences.edit().putBoolean("inselect", false).apply();
        // Paired with the unregister call in onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);

        //botoes do modo select
        ImageButton btnBack = findViewById(R.id.back_select);
        ImageButton btnShare = findViewById(R.id.btn_select_share);
        ImageButton btnDel = findViewById(R.id.btn_select_del);
        btnSave = findViewById(R.id.btn_select_save);


        // All four selection-mode buttons are handled in onClick by their ids.
        btnBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        //textoQtdSelect
        textoQtdSelect = findViewById(R.id.qtdSelect);


        /*
            VERIFICA ATUALIZAÇÕES DE ARQUIVOS NO WHATSAPP
         */
        thread.start();


        //pede avaliação
        if(Set.isAutorizado()) {
            // This counter gates the rating prompt. The first two authorised launches raise it
            // from 0 to 1 and then 2. The third launch reads 2, shows the dialog and stores 3,
            // after which it stops rising.
            int rate = preferences.getInt("rate", 0);
            if(rate == 2) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(View.inflate(this, R.layout.avaliar_placa, null));
                builder.setCancelable(false);

                // The negative button leaves the counter at 3, so the prompt never appears again.
                builder.setNegativeButton(R.string.nao_avaliar, null);
                builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // show() does not block, so 3 has already been stored by the time this
                        // runs. Resetting to 0 restarts the cycle, and the prompt returns on the
                        // third launch after this one.
                        preferences.edit().putInt("rate",  0).apply();
                    }
                });
                builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing with ACTION_VIEW. The counter stays at 3, so the
                        // prompt is not shown again.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velvalin.downloaderstatus"));
                        startActivity(intent);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The buttons are coloured after show(), because AlertDialog.getButton returns
                // null until the dialog has been created.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.azul_saved));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azul_saved));
            }
            // Capped at 3 so the counter stops once the prompt has been shown.
            if(rate < 3) {
                preferences.edit().putInt("rate", ++rate).apply();
            }
        }


    }//fim do onCreate

    /*
        MÉTODO QUE VERIFICA AS PERMISSÕES DO USUARIO
     */
    private boolean checkPermission() {
        // Runtime permissions start at API 23. On API 22 or lower they are granted at install, so
        // this returns true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }

        int readPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions are required. Reading lists the folders, and writing copies and deletes
        // files.
        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /*
        MÉTODO QUE FAZ UMA BUSCA DAS IMAGENS NA PASTA DO LOCAL STATUS
     */
    private void buscarStatusDoWhats() {

        // The lists are emptied before refilling, so repeated rescans from the poll do not add
        // duplicates.
        if(!Listas.getListaImagens().isEmpty()) {
            Listas.getListaImagens().clear();
        }
        if(!Listas.getListaVideos().isEmpty()) {
            Listas.getListaVideos().clear();
        }

        try {

            File pastaDeStatus;
            // The first path is tried first. The fallback below is used when listFiles returns
            // null, which happens when the folder is missing, is not a directory or cannot be
            // read.
            pastaDeStatus = new File("/storage/emulated/0/Android/media/com.whatsapp/Whatsapp/Media/.Statuses");

            if(pastaDeStatus.listFiles() == null) {
                pastaDeStatus = new File("/storage/emulated/0/Whatsapp/Media/.Statuses");
            }//pasta alternativa do WhatsApp

            // If both paths give null, the lists stay empty and the old snapshot in Listas is left
            // untouched.
            if (pastaDeStatus.listFiles() != null) {

                for (int x = 0; x < pastaDeStatus.listFiles().length; x++) {


                    //salvando as imagens em uma lista
                    if (pastaDeStatus.listFiles()[x].getName().contains(".jpg")){

                        // Type 1 marks an image and type 2, used below, marks a video. The rest of
                        // the activity uses the same values.
                        MediaStatus mediaStatus = new MediaStatus(1, pastaDeStatus.listFiles()[x].toString());
                        Listas.getListaImagens().add(mediaStatus);
                    }

                    //salvando os videos em uma lista
                    if (pastaDeStatus.listFiles()[x].getName().contains(".mp4")){

                        MediaStatus mediaStatus = new MediaStatus(2, pastaDeStatus.listFiles()[x].toString());
                        Listas.getListaVideos().add(mediaStatus);
                    }


                }

                // The full listing, including files of other types, becomes the snapshot that the
                // poll compares against. It is replaced on every successful scan.
                Listas.setListaArquivos(new ArrayList<>(Arrays.asList(pastaDeStatus.listFiles())));



            }
        }
        catch (Exception e) {
            e.printStackTrace();


        }//fim try-catch

    }//fim do método

    /*
        MÉTODO QUE FAZ UMA BUSCA DOS STATUS SALVOS
     */
    private void buscarStatusSalvos(int tipo) {

        try {
            // A tipo other than 1 or 2 leaves this null. The listFiles call below then throws into
            // the catch and the lists stay unchanged.
            File pastaDeStatusSalvos = null;


            if (tipo == 1) {
                if(!Listas.getListaImagensSalvas().isEmpty()) {
                    Listas.getListaImagensSalvas().clear();
                }
                // The external storage root plus a string resource; salvarStatus writes its copies
                // to these same two folders.
                pastaDeStatusSalvos = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        getString(R.string.diretorio_image));
            } else
            if (tipo == 2) {
                if(!Listas.getListaVideosSalvos().isEmpty()) {
                    Listas.getListaVideosSalvos().clear();
                }
                pastaDeStatusSalvos = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        getString(R.string.diretorio_video));
            }

            if (pastaDeStatusSalvos.listFiles() != null) {

                for (int x = 0; x < pastaDeStatusSalvos.listFiles().length; x++) {

                    // Every entry in the saved folder is added whatever its extension. Its type
                    // comes from tipo, not from the file name.
                    MediaStatus mediaStatusSalvos = new MediaStatus(tipo, pastaDeStatusSalvos.listFiles()[x].toString());

                    if(tipo == 1) {
                        Listas.getListaImagensSalvas().add(mediaStatusSalvos);
                    } else
                    if(tipo == 2) {
                        Listas.getListaVideosSalvos().add(mediaStatusSalvos);
                    }


                }
            }
        }
        //fim do try-catch

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //salva o status na galeria e devolve a cópia
    private MediaStatus salvarStatus(MediaStatus status) throws IOException {

        File source = new File(status.getEndereco());

        File dir = null;
        if (status.getTipo() == 1) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getString(R.string.diretorio_image));
        } else
        if (status.getTipo() == 2) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getString(R.string.diretorio_video));
        }

        // mkdirs returns false when the folder already exists or cannot be made. Either way the
        // copy goes on, and a missing folder shows up as an exception from FileOutputStream.
        if(!dir.mkdirs()) {
            dir.mkdirs();
        }


        // The copy is named after the source file, so saving the same status twice overwrites the
        // earlier copy instead of adding a new one.
        File destination = new File(dir + "/" + source.getName());

        // The nested finally blocks close out before in. An IOException from any step propagates
        // to the caller, which counts it as a failed item.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, and each pass copies up to 1024 bytes. A
                    // 2500-byte file, for example, goes over in passes of 1024, 1024 and 452
                    // bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                out.close();


                    // The scan sits in the finally block, so it runs after close even when the
                    // copy failed. It registers the copy so gallery apps can see it.
                    if (status.getTipo() == 1) {
                        MediaScannerConnection.scanFile(this,
                                new String[]{destination.getPath()}, new String[]{"image/jpg"}, null);
                    } else
                    if (status.getTipo() == 2) {
                        MediaScannerConnection.scanFile(this,
                                new String[]{destination.getPath()}, new String[]{"video/mp4"}, null);
                    }

                }
            }finally {
            in.close();

        }
        // The returned object points at the copy, and the save handler adds it to the matching
        // saved list.
        return new MediaStatus(status.getTipo(), destination.getPath());

    }


    /*

        DEFINE DE QUAL PASTA O ARQUIVO SERÁ ESCOLHIDO, INSERE EM UMA PASTA NO CACHE
        E DEVOLVE A URI DESSE ARQUIVO

     */
    private Uri pegaUri(int tipoArquivo, String endereco, int i) {

        // Type 1 shares an image, type 2 shares a video, and any other value returns null. The
        // index i names the cache file, so i=2 gives image2.jpg or video2.mp4.
        if (tipoArquivo == 1) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //se a API for 24 ou mais deberá seguir por esse lado
                Bitmap bm = BitmapFactory.decodeFile(endereco);

                try {

                    File fastImages = new File(this.getApplicationContext().getCacheDir(), "images");

                    fastImages.mkdirs(); /* this creates the dirs */
                    FileOutputStream bmpStream = new FileOutputStream(fastImages + "/image" + i + ".jpg");

                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream);
                    } finally {
                        bmpStream.close();
                    }
                } catch (Exception e) {
                    // A failure here, such as the decode returning null, is printed, and the URI
                    // below is still built from the cache file name.
                    e.printStackTrace();
                }
            }

            File imageFile = new File(this.getApplicationContext().getCacheDir(), "images");
            File newFile = new File(imageFile, "image" + i + ".jpg");
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.velvalin.downloaderstatus", newFile);
            } else { // For Android versions before N
                // Before API 24 the original file path is shared directly, and no cache copy is
                // made.
                contentUri = Uri.fromFile(new File(endereco));
            }

            return contentUri;

        } else

        if (tipoArquivo == 2) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //se a API for 24 ou mais deberá seguir por esse lado

                try {

                    // Videos are copied byte for byte into cache/videos, using the same 1024-byte
                    // loop as salvarStatus.
                    File fastVideo = new File(this.getApplicationContext().getCacheDir(), "videos");

                    fastVideo.mkdirs(); /* this creates the dirs */
                    InputStream in = new FileInputStream(new File(endereco));
                    try {
                        OutputStream out = new FileOutputStream(fastVideo + "/video" + i + ".mp4");

                        try {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File videoFile = new File(this.getApplicationContext().getCacheDir(), "videos");
            File newFile = new File(videoFile, "video" + i + ".mp4");
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.velvalin.downloaderstatus", newFile);
            } else { // For Android versions before N
                contentUri = Uri.fromFile(new File(endereco));
            }

            return contentUri;

        }

        return null;

    }

    //método que limpa o cache toda vez que fechar o app
    private void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works depth first, deleting children before their folder, because File.delete removes only
     * empty folders. It stops and returns false at the first child it cannot delete. A plain file
     * goes straight to delete.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /*

        BOTÃO DE PERMISSÃO PARA OS USUARIOS DE VERSÕES EM QUE AS PERMISSÕES
        SÃO SOLICITADAS APENAS NO MOMENTO DE USO!
     */
    private void pedirPermissao() {

        // The dialog is asynchronous, and the answer arrives in onRequestPermissionsResult. That
        // method acts on grantResults alone and ignores the request code 102.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, 102);

    }

    /**
     * Sorts the list in place, newest first, by date(). For example, dates 5, 9 and 7 become 9, 7
     * and 5. Collections.sort is stable, so items with equal dates keep their previous order.
     */
    private void ordenarListas(List<MediaStatus> lista) {
        Collections.sort(lista, new Comparator<MediaStatus>() {
            @Override
            public int compare(MediaStatus status1, MediaStatus status2) {
                if (status1.date() < status2.date()) {
                    return 1;
                }
                else if (status1.date() > status2.date()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            //checa se todas as permissões foram concedidas
            boolean allPermissionsGranted = true;
            // Any result other than PERMISSION_GRANTED clears the flag and ends the loop.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            //se sim, chama o método para um recriamento

            if (allPermissionsGranted) {
                // Restarting finishes this instance and starts a fresh one, so onCreate runs again
                // with permission held and takes the branch that loads the lists.
                Intent toRestart = new Intent(MainActivity.this, MainActivity.class);
                toRestart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                toRestart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(toRestart);
            } else {
                //do contrario exibe o botão com a solicitação de permissao normal
                LinearLayout buttonGrantLayout = findViewById(R.id.buttonGrant);
                // The grant button becomes visible so the user can retry. Its click calls
                // pedirPermissao.
                buttonGrantLayout.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Background poll, every 2 s, that rebuilds the status lists when the folder contents change.
     * It skips its work while Set.isPause() is true (set in onPause and during deletion) or before
     * permission is granted. The rescan itself runs on the main thread, which the grids read the
     * lists from. An interrupt, sent when the activity is destroyed, ends the loop.
     */
    private final Thread thread = new Thread() {
        @Override
        public void run() {
            while(true) {
                try {

                    Thread.sleep(2000);

                    if (!Set.isPause() && Set.isAutorizado()) {
                        try {

                            File pastaDeStatus;
                            // The same primary path and fallback as buscarStatusDoWhats.
                            pastaDeStatus = new File("/storage/emulated/0/Android/media/com.whatsapp/Whatsapp/Media/.Statuses");

                            if (pastaDeStatus.listFiles() == null) {
                                pastaDeStatus = new File("/storage/emulated/0/Whatsapp/Media/.Statuses");
                            }//pasta alternativa do WhatsApp

                            // When neither folder can be listed, Arrays.asList receives null and
                            // throws. The inner catch prints the error and the loop tries again
                            // after the next sleep.
                            ArrayList<File> listArquivos = new ArrayList<>(Arrays.asList(pastaDeStatus.listFiles()));
                            // ArrayList.equals compares elements in order using File.equals, so
                            // any added, removed or reordered file triggers a rescan. For example,
                            // a snapshot of [a.jpg, b.mp4] against a listing of [a.jpg, b.mp4,
                            // c.jpg] gives a rescan.
                            if (!listArquivos.equals(Listas.getListaArquivos())) {
                                // The rescan replaces the snapshot on the main thread, so the next
                                // poll compares against the new listing and does not fire again
                                // for the same change.
                                runOnUiThread(() -> {
                                    buscarStatusDoWhats();
                                    ordenarListas(Listas.getListaImagens());
                                    ordenarListas(Listas.getListaVideos());

                                    //atualiza quando chega nova imagem no whats
                                    preferences.edit().putBoolean("atualizarstatus", !preferences.getBoolean("atualizarstatus", false)).apply();
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        //exibe/oculta modo select
        if (key.equals("inselect")) {
            // The true and false branches treat the grids differently. True always shows the bar,
            // while false acts only for the saved grids.
            boolean show = preferences.getBoolean(key, false);
            if (show) {

                //exibe modo selecionar
                if (layoutSelect.getVisibility() == View.GONE) {
                    layoutSelect.setVisibility(View.VISIBLE);
                }

                //oculta o botão salvar caso o modo de seleção não seja status do Whats
                if (Set.getInSelect() == 1 || Set.getInSelect() == 2) {
                    if (btnSave.getVisibility() == View.INVISIBLE) {
                        btnSave.setVisibility(View.VISIBLE);
                        btnSave.setClickable(true);
                    }
                } else {
                    if (btnSave.getVisibility() == View.VISIBLE) {
                        btnSave.setVisibility(View.INVISIBLE);
                        btnSave.setClickable(false);
                    }
                }

            } else {
                //oculta modo selecionar
                if (Set.getInSelect() == 3 || Set.getInSelect() == 4) {
                    // Only the saved grids (InSelect 3 or 4) are closed here; for 1 or 2 a false
                    // value does nothing in this branch. sairModoSelect writes false again, but
                    // the stored value is already false, so the listener is not called a second
                    // time.
                    sairModoSelect();
                }
            }
        }
        //numero de itens selecionados
        if (key.equals("selecionados")) {
            // Falls back to an empty string when the key is absent.
            textoQtdSelect.setText(preferences.getString(key, ""));
        }

    }

    @Override
    public void onClick(View v) {
        // Every click listener set in onCreate arrives here, and the case is chosen by the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.buttonGrant:
                pedirPermissao();

                break;

            case R.id.options_app:
                PopupMenu popup = new PopupMenu(this, v);
                // Item ids 1 to 3 match the cases in the menu handler below. The same numbers set
                // the display order.
                popup.getMenu().add(0, 1, 1, menuIconWithText(getDrawable(R.drawable.ic_open_whats), getString(R.string.open_whats2)));
                if(!Set.comprou()) {
                    // The remove-ads item is offered only while Set.comprou() is false, so case 2
                    // cannot be reached after a purchase.
                    popup.getMenu().add(0, 2, 2, menuIconWithText(getDrawable(R.drawable.sacola_compra), getString(R.string.remove_ads)));
                }
                popup.getMenu().add(0, 3, 3, menuIconWithText(getDrawable(R.drawable.rate_icon), getString(R.string.rate_msg_options)));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 1:
                                Intent launchWhatsapp = new Intent(Intent.ACTION_MAIN);
                                // Starts an explicit component by package and class name. When
                                // that app is missing, ActivityNotFoundException is caught and an
                                // error toast is shown.
                                launchWhatsapp.setComponent(new ComponentName("com.whatsapp",
                                        "com.whatsapp.Main"));
                                try {
                                    startActivity(launchWhatsapp);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                // Nothing happens until Billing has loaded the product details.
                                if(Billing.getProduto() != null){
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(Billing.getProduto())
                                            .build();
                                    Billing.getClient().launchBillingFlow(MainActivity.this, flowParams);
                                }
                                break;
                            case 3:

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velvalin.downloaderstatus"));
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            case R.id.back_select:
                sairModoSelect();
                break;
            case R.id.btn_select_share:

                Intent shareIntent;

                // One item is shared with ACTION_SEND and a single URI. Several items use
                // ACTION_SEND_MULTIPLE with cache names numbered 1 to n, so three items give
                // copies 1, 2 and 3 and none overwrites another.
                if (Listas.getListaSelecionados().size() == 1) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    MediaStatus statusShare = Listas.getListaSelecionados().get(0);
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            pegaUri(statusShare.getTipo(),statusShare.getEndereco(), 1));
                } else {
                    shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (int i = 0; i < Listas.getListaSelecionados().size(); i++) {
                        MediaStatus statusShare = Listas.getListaSelecionados().get(i);

                        imageUris.add(pegaUri(statusShare.getTipo(),
                                statusShare.getEndereco(), i+1));
                    }


                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                }
                // The MIME type comes from the first selected item's type alone.
                shareIntent.setType((Listas.getListaSelecionados().get(0).getTipo() == 1) ?
                        "image/*" : "video/*");


                // The selection is cleared only after every URI and the MIME type have been read
                // from it, because sairModoSelect empties the selected list.
                sairModoSelect();


                if(!Set.comprou()) {

                    //verifica disponibilidade de link aos interstitial do admob
                    if(Admob.getmInterstitialAd() != null) {
                        // The share launch is handed to Admob as a Runnable. Without a loaded ad,
                        // or after a purchase, the share starts at once.
                        Admob.showInterstitialAd(this, new Runnable() {
                            @Override
                            public void run() {
                                startActivity(shareIntent);
                            }
                        });
                    } else {
                        startActivity(shareIntent);
                    }
                } else {
                    startActivity(shareIntent);
                }

                break;
            case R.id.btn_select_del:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // InSelect 1 or 2 gets the message for live statuses, and 3 or 4 gets the one for
                // saved copies.
                builder.setMessage(((Set.getInSelect() == 1) || (Set.getInSelect() == 2)) ? R.string.message_delete_status : R.string.message_delete_status_saved);
                builder.setPositiveButton(R.string.yes_sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage(getString(R.string.deleting));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Posted 300 ms later on the main thread, so the progress dialog is drawn
                        // before the delete loop takes over that same thread.
                        new Handler().postDelayed(() -> {
                            // Pausing stops the poll from rescanning while files and lists are
                            // half updated.
                            Set.setPause(true);

                            for (int i = 0; i < Listas.getListaSelecionados().size(); i++) {
                                try {

                                    File itemParaDeletar = new File(Listas.getListaSelecionados().get(i).getEndereco());
                                    // The delete result is ignored, and the list entries below are
                                    // removed either way.
                                    itemParaDeletar.delete();

                                    if ((Set.getInSelect() == 3) || (Set.getInSelect() == 4)) {
                                        // For saved copies, this removes the per-name flag that
                                        // the save path stored as true. The item is then dropped
                                        // from its saved list using MediaStatus equality.
                                        preferences.edit().remove(Listas.getListaSelecionados().get(i).getNome()).apply();

                                        if (Set.getInSelect() == 3) {
                                            if (Listas.getListaImagensSalvas().
                                                    contains(Listas.getListaSelecionados().get(i))) {
                                                Listas.getListaImagensSalvas().
                                                        remove(Listas.getListaSelecionados().get(i));
                                            }
                                        } else
                                        if (Set.getInSelect() == 4) {
                                            if (Listas.getListaVideosSalvos().
                                                    contains(Listas.getListaSelecionados().get(i))) {
                                                Listas.getListaVideosSalvos().
                                                        remove(Listas.getListaSelecionados().get(i));
                                            }
                                        }

                                    } else {

                                        // For live statuses, snapshot entries whose file name
                                        // equals the item's name are dropped. This keeps the
                                        // snapshot in step with the folder after the deletion.
                                        for (int j = 0; j < Listas.getListaArquivos().size(); j++) {
                                            if (Listas.getListaSelecionados().get(i).getNome()
                                                    .equals(Listas.getListaArquivos().get(j).getName())) {

                                                Listas.getListaArquivos().remove(j);
                                            }
                                        }

                                        if (Set.getInSelect() == 1) {
                                            if (Listas.getListaImagens().
                                                    contains(Listas.getListaSelecionados().get(i))) {
                                                Listas.getListaImagens().remove(Listas.getListaSelecionados().get(i));
                                            }
                                        } else
                                        if (Set.getInSelect() == 2) {
                                            if (Listas.getListaVideos().
                                                    contains(Listas.getListaSelecionados().get(i))) {
                                                Listas.getListaVideos().remove(Listas.getListaSelecionados().get(i));
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // alterna "attsaved" para notificar os listeners de preferências
                            preferences.edit().putBoolean("attsaved", !preferences.getBoolean("attsaved", false)).apply();

                            // The flag is lowered before the dialog closes, so the poll resumes at
                            // its next 2-second tick.
                            Set.setPause(false);
                            progressDialog.dismiss();
                            sairModoSelect();
                        }, 300);

                    }
                });
                builder.setNegativeButton(R.string.no_nao, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azul_saved));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azul_saved));


                break;

            case R.id.btn_select_save:

                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.saving));
                progressDialog.setCancelable(false);
                progressDialog.show();



                // Runs on the main thread 300 ms later, after the progress dialog is on screen. A
                // failure in salvarStatus skips that item only, and the toast then reports the error.
                new Handler().postDelayed(() -> {

                    // Set when any single item fails, and it picks the error toast below.
                    boolean falhou = false;
                    try {

                        for (int i = 0; i < Listas.getListaSelecionados().size(); i++) {
                            try {

                                MediaStatus copia = salvarStatus(Listas.getListaSelecionados().get(i));
                                // A true flag keyed by the file name marks the status as saved.
                                // Deleting the saved copy removes this key again.
                                preferences.edit().putBoolean(Listas.getListaSelecionados().get(i).getNome(), true).apply();

                                // The first selected item's type decides which saved list every copy
                                // joins and which list is re-sorted.
                                if (Listas.getListaSelecionados().get(0).getTipo() == 1) {
                                    Listas.getListaImagensSalvas().add(copia);
                                } else
                                if (Listas.getListaSelecionados().get(0).getTipo() == 2) {
                                    Listas.getListaVideosSalvos().add(copia);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                falhou = true;
                            }
                        }


                        // Sorted once, after all copies have been added, rather than once per
                        // item.
                        ordenarListas((Listas.getListaSelecionados().get(0).getTipo() == 1) ?
                                Listas.getListaImagensSalvas() : Listas.getListaVideosSalvos());


                    } catch (Exception e) {
                        // Catches failures outside the per-item try, such as in the sort. These do
                        // not set falhou.
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();

                    Toast.makeText(MainActivity.this, falhou ? "error" : getString(R.string.saved), Toast.LENGTH_SHORT).show();

                    // Flipping the value guarantees a change, so listeners on "attsaved" fire even
                    // though it is a plain boolean.
                    preferences.edit().putBoolean("attsaved", !preferences.getBoolean("attsaved", false)).apply();
                    sairModoSelect();

                    if(!Set.comprou()) {
                        //exibe anuncio do admob
                        if(Admob.getmInterstitialAd() != null) {
                            // The single-argument variant is used because nothing has to run after
                            // the ad.
                            Admob.showInterstitialAd(this);
                        }
                    }
                }, 300);

        }
    }


    /**
     * Hides the bar, empties the shared selection and clears the mode flag. It also writes
     * "inselect" false, which notifies listeners only if the stored value was true.
     */
    private void sairModoSelect() {
        layoutSelect.setVisibility(View.GONE);
        Listas.getListaSelecionados().clear();
        Set.setModoSelect(false);
        preferences.edit().putBoolean("inselect", false).apply();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Raised while the activity is not in the foreground, so the poll skips its rescans.
        if (!Set.isPause()) {
            Set.setPause(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
         // Lowered on return to the foreground, so the poll starts checking the folder again.
         if (Set.isPause()) {
            Set.setPause(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Share copies are removed first, and then the poll thread is interrupted. A sleeping
        // thread gets InterruptedException and returns. If the interrupt lands during a scan, the
        // flag stays set and the next sleep throws at once.
        trimCache(this);
        thread.interrupt();
        // Pairs with the registration in onCreate, so preference writes after this point no longer
        // reach this activity.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onBackPressed() {

        // Back first leaves selection mode, then returns to the first tab, and only on that tab
        // asks for confirmation before finishing.
        if (Set.isModoSelect()) {
            sairModoSelect();
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.exit_message_app);
            builder.setNegativeButton(R.string.no_nao, null);
            builder.setPositiveButton(R.string.yes_sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.azul_saved));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.azul_saved));
        }
    }

    /**
     * Builds a menu label with an icon in front. The four leading spaces give the ImageSpan a
     * character to cover. The span covers only index 0, so the icon replaces the first space and
     * the other three separate it from the title; "    Rate" shows as the icon, three spaces, then
     * "Rate". setBounds is needed because ImageSpan draws the drawable at its bounds, which here
     * are its intrinsic size.
     */
    private CharSequence menuIconWithText(Drawable r, String title) {

        r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());
        SpannableString sb = new SpannableString("    " + title);
        ImageSpan imageSpan = new ImageSpan(r, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }
}//fim da activity
