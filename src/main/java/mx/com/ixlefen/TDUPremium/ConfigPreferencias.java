/*
 * Stores and reads the app's settings in one private SharedPreferences file under fixed keys, and
 * also reports facts about the installed app such as its name, package and version. The context
 * constructor seeds the program id and both server addresses. Each getter and setter then reopens
 * the same file through the stored context, so any instance built with a context sees values
 * written by another. Setters save with commit, which writes synchronously before returning.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ConfigPreferencias {

    /**
     * Name of the single preferences file that every accessor opens; changing it leaves values
     * already saved under the old name unread.
     */
    private String MY_PREFS_NAME = "MyPrefecence";
    /**
     * Set only by the context constructor. With the empty constructor it stays null, and any
     * method that reads it throws a NullPointerException.
     */
    Context context;

    //Constructor vacio
    public ConfigPreferencias(){

    }

    //Constructor con Contexto: guarda los valores base de la aplicacion
    public ConfigPreferencias(Context context) {
        this.context = context;

        // The seed values are rewritten on every construction, so any idPrograma, URL or URLImages
        // stored earlier is replaced here.
        SharedPreferences.Editor editor = this.context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE).edit();

        editor.putInt( "idPrograma",2);
        // The system property tdu.server, when set, points both addresses at another server.
        String server = System.getProperty("tdu.server");
        editor.putString( "URL",  server != null ? server : "https://services.example");
        editor.putString( "URLImages",  server != null ? server : "https://images.example");
        editor.commit();
    }

    public Integer getIdPrograma() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Falls back to 2, the same value the constructor seeds, so the result is 2 whether or not
        // the seed has run.
        int idPrograma = prefs.getInt("idPrograma", 2);

        return idPrograma;
    } public String getMedioDigital() {

        // A fixed value; it is not read from preferences.
        String mediodigital = "2";

        return mediodigital;
    }

    /**
     * Token del FCM almacenado en preferencias
     **/
    public String getFCMToken() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Returns an empty string, not null, until setFCMToken has stored a token.
        String registrationID = prefs.getString("FCMToken", "");
        return registrationID;
    }

    public void setFCMToken(String FCMToken) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FCMToken", FCMToken);
        editor.commit();
    }


    public String getURL(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // The empty default applies only if the key was never written, which cannot be the case
        // once the context constructor has run.
        String sURL = prefs.getString("URL", "");
        return sURL;
    }

    public String getURLImages(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        String sURL = prefs.getString("URLImages", "");

        return sURL;
    }

    public Integer getIdGiro() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getInt("idGiro", 0);
    }

    public void setIdGiro(Integer idGiro) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("idGiro", idGiro);
        editor.commit();
    }

    public Integer getIdEstado() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Defaults to 9 when nothing has been stored; callers treat 0 as "use the device location"
        // and any other value as a state id for the query.
        return prefs.getInt("idEstado", 9);
    }

    public void setIdEstado(Integer idEstado) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("idEstado", idEstado);
        editor.commit();
    }
    public Integer getIdEstadoClub(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getInt("idEstadoClub", 0);
    }
    public void setIdEstadoClub(Integer idEstadoClub){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("idEstadoClub", idEstadoClub);
        editor.commit();
    }
    public String getEstadoClub(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Until setEstadoClub runs, this returns a fixed display label rather than an empty
        // string.
        return prefs.getString("estadoClub", "Todos los Estados");
    }
    public void setEstadoClub(String estadoClub){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("estadoClub", estadoClub);
        editor.commit();
    }


    public String getRegistrationID(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Unlike getFCMToken, this returns null when nothing was stored, so callers must check for
        // null.
        String registrationID = prefs.getString("registrationID", null);
        return registrationID;
    }
    public void setRegistrationID(String registrationID){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registrationID", registrationID);
        editor.commit();
    }


    public Boolean getRegisterNotifications(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        // Reports false until setRegisterNotifications has stored a value.
        Boolean registerNotifications = prefs.getBoolean("registerNotifications", false);
        return registerNotifications;
    }
    public void setRegisterNotifications(Boolean registerNotifications){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("registerNotifications", registerNotifications);
        editor.commit();
    }

    public Integer getInstallationId(){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        Integer installationId = prefs.getInt("idInstallation", 0);
        return installationId;
    }
    public void setInstallationId(Integer installationId){
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Unboxing a null Integer here throws a NullPointerException; the same holds for the other
        // Integer and Boolean setters.
        editor.putInt("idInstallation", installationId);
        editor.commit();
        editor.apply();
    }

    public String getApplicationName(){
        return context.getResources().getString(R.string.app_name);
    }

    public String getAppPackageName(){
        return context.getPackageName();
    }

    public String getAppVersion(){
        String version = "";

        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            // Flags 0 asks only for the basic package info, which is enough to read versionName.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the trace is printed and the empty string set above is
            // returned.
            e.printStackTrace();
        }

        return version;
    }

    public String getDeviceType(){
        return "android";
    }

}
