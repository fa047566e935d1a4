/*
 * Static flags and values shared across the app: the purchase flag that Billing writes and Admob
 * reads before showing ads, plus a position, pause and authorization flags, the media item being
 * shown, and selection-mode state. Nothing is persisted, so every value returns to false, zero or
 * null when the process restarts. The purchase flag is restored only once Billing finishes setup.
 */
package com.velvalin.downloaderstatus.models;

public abstract class Set {
    /**
     * True stops Admob from showing interstitials; Billing sets it from completed purchases.
     */
    private  static boolean comprou;
    private static int position;
    private static  boolean autorizado;
    private static  boolean pause;
    private  static  MediaStatus statusExibido;

    private  static   boolean modoSelect;
    private static    int inSelect;


    public static boolean comprou(){
        return comprou;
    }

    public static void setComprou(boolean res){
        comprou=res;
    }

    public static int getPosition() {
        return position;
    }

    public static void setPosition(int position) {
        Set.position  = position;
    }
    public static boolean isAutorizado() {
        return autorizado;
    }

    public static void setAutorizado(boolean autorizado) {
        Set.autorizado = autorizado;
    }

    public static boolean isPause() {
        return pause;
    }

    public static void setPause(boolean pause) {
        Set.pause = pause;
    }

    public static void setStatusExibido(MediaStatus statusExibido){Set.statusExibido=statusExibido;}

   public static MediaStatus getStatusExibido(){return statusExibido;}

    public static boolean isModoSelect() { return modoSelect;}

    public static void setModoSelect(boolean modoSelect) {Set.modoSelect = modoSelect;}

    public static int getInSelect() {return inSelect;}

    public static void setInSelect(int inSelect) {Set.inSelect = inSelect;}
}
