/*
 * Holds app-wide static lists of media entries for images, videos, selected items, and saved
 * images and videos, plus a list of files. Each MediaStatus getter creates an empty ArrayList on
 * first use and returns that same instance afterwards, so callers share and change it directly.
 * The file list has a plain setter and stays null until it is set.
 */
package com.velvalin.downloaderstatus.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class Listas {
    private static List<MediaStatus> listaImagens;
    private static List<MediaStatus> listaVideos;
    private static List<File> listaArquivos;
    private static List<MediaStatus> listaSelecionados;
    private static List<MediaStatus> listaImagensSalvas;
    private static List<MediaStatus> listaVideosSalvos;

    /**
     * Unlike the other getters, this one does no lazy creation and returns null until
     * setListaArquivos is called.
     */
    public static List<File> getListaArquivos() {
        return listaArquivos;
    }

    public static void setListaArquivos(List<File> listaArquivos) {
        Listas.listaArquivos = listaArquivos;
    }

    public static List<MediaStatus> getListaImagens() {

        if (listaImagens == null) listaImagens = new ArrayList<>();
        return listaImagens;
    }

    public static List<MediaStatus> getListaVideos() {

        if (listaVideos == null) listaVideos = new ArrayList<>();
        return listaVideos;
    }

    public static List<MediaStatus> getListaSelecionados() {

        if (listaSelecionados == null) listaSelecionados = new ArrayList<>();
        return listaSelecionados;
    }

    public static List<MediaStatus> getListaImagensSalvas() {
        if (listaImagensSalvas== null) listaImagensSalvas= new ArrayList<>();
        return listaImagensSalvas;
    }

    public static List<MediaStatus> getListaVideosSalvos() {
        if (listaVideosSalvos == null) listaVideosSalvos= new ArrayList<>();
        return listaVideosSalvos;
    }
}
