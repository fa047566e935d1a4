/*
 * Pairs an integer type with a file path and reads the file's name prefix and modification time
 * from disk on demand.
 */
package com.velvalin.downloaderstatus.models;

import java.io.File;

public class MediaStatus {
    private int tipo;
    private String endereco;

    public MediaStatus(int tipo, String endereco) {
        this.tipo = tipo;
        this.endereco = endereco;
    }

    public int getTipo() {
        return tipo;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNome(){
        File arquivo = new File(endereco);
        // Returns the first six characters of the file name; a name shorter than six characters
        // throws StringIndexOutOfBoundsException.
        return arquivo.getName().substring(0,6);
    }
    public long date(){
        File arquivo = new File(endereco);
        // Returns zero when the file does not exist or cannot be read, as File.lastModified does.
        return arquivo.lastModified();
    }
}
