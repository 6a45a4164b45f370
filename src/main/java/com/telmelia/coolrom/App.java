/*
 * Application singleton holding app-wide state and helpers: in-app billing for removing ads, a
 * timed cool-down flag, a permission check, preference-backed folder paths, size formatting, and a
 * one-time extraction of a bundled zip into the install folder. onCreate stores the instance and
 * the application context in static fields, so getInstance and getContext return null until the
 * framework has created the Application. Billing callbacks set readyToPurchase, which gates
 * purchaseRemoveAds. Folder paths and the setup string live in the default SharedPreferences.
 */
package com.telmelia.coolrom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.heyzap.sdk.ads.InterstitialAd;
import com.telmelia.coolrom.downloader.SETUPParser;
import com.telmelia.coolrom.downloader.SetupModel;
import com.ixlevan.IxleVan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class App extends Application implements BillingProcessor.IBillingHandler {

    public static final int RC_REQUIREDPERMISSIONS = 124;

    private static App mInstance;
    private static Context mContext;

    //**********************GOOGLE BILLING********************************
    private BillingProcessor bp;
    /**
     * The same product id is used to start the purchase and to query it in isAdsRemoved.
     */
    private String PRODUCT_ID_PREFIX="com.mame.arcadehub.coolrom.removeads";
    /**
     * Stays false until onBillingInitialized, so purchase requests made earlier are ignored.
     */
    private boolean readyToPurchase = false;
    //************************************************************

    private String
            PREF_INSTALLATION_DIR="PREF_INSTALLATION_DIR";

    /**
     * MainFolder begins and ends with a slash so it can sit between a storage root and file names.
     */
    public String
            PREF_ROMsDIR="PREF_ROMsDIR_2",
            PREF_SETUP="PREF_SETUP",
            MainFolder = "/MaMeArcadeHub/",
            romName="";
    public int
            buttonCount =-1,
            bplusx=-1;
    /**
     * Set by runCoolDown and cleared when its timer finishes.
     */
    public boolean isCoolDown=false;
    /**
     * Size of both the read buffer and the output buffer in copyFiles.
     */
    public int BUFFER_SIZE=49152;

    /**
     * Checked as a set by hasRequiredPermissions.
     */
    public String [] REQUIREDPERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };


    public static synchronized App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics must be set before anything calls getInstance or getContext.
        mInstance = this;
        mContext = getApplicationContext();

        // Billing results come back to this class through its IBillingHandler callbacks.
        bp = new BillingProcessor(this,"YOUR_LICENSE_KEY",this);

        IxleVan.init();

    }
    //*******************************BILLING************************************
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        showAlert("Success purchased remove ads, restart the app to take effect");
    }
    @Override
    public void onPurchaseHistoryRestored() {
    }
    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {
        showAlert("Billing error, with code "+i);
    }
    @Override
    public void onBillingInitialized() {
        readyToPurchase=true;
    }
    public void purchaseRemoveAds(Activity activity){
        // Returns silently when billing has not initialized; the user gets no message.
        if(!readyToPurchase) return;
        bp.purchase(activity, PRODUCT_ID_PREFIX);
    }
    //**********************************************************************************
    public void runCoolDown(){
        isCoolDown=true;
        // Runs 120000 ms with 1000 ms ticks that do nothing, so the flag stays true for two
        // minutes. A second call while a timer runs starts another timer, and whichever finishes
        // first clears the flag.
        new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                isCoolDown=false;
            }
        }.start();
    }
    public static boolean isInterstitialReady(){
        return InterstitialAd.isAvailable();
    }
    public boolean hasRequiredPermissions(){
        return EasyPermissions.hasPermissions(this,App.getInstance().REQUIREDPERMISSIONS);
    }
    public static Context getContext(){
        return mContext;
    }

    //******************************INSTALLATION DIR********************************************
    public void setROMsDIR(String path){
        SharedPreferences.Editor editor =getSharedPreferences().edit();
        editor.putString(PREF_ROMsDIR,path);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }
    public void setInstalationDIR(String path){
        SharedPreferences.Editor editor =getSharedPreferences().edit();
        editor.putString(PREF_INSTALLATION_DIR,path);
        editor.commit();
    }
    public String getDefaultInstallationDIR(){
        String out;
        try {
            // With a canonical root of "/storage/emulated/0" this yields
            // "/storage/emulated/0/MaMeArcadeHub/", ending in a slash.
            out =Environment.getExternalStorageDirectory().getCanonicalPath()+App.getInstance().MainFolder;
        } catch (IOException e) {
            e.printStackTrace();
            // Fallback used only when resolving the canonical path throws.
            out="/sdcard"+App.getInstance().MainFolder;
        }
        return out;
    }
    public String getInstalationDIR(){
        // Returns null when no directory has been saved, so callers must handle that case.
        return getSharedPreferences().getString(PREF_INSTALLATION_DIR,null);
    }
    public boolean ensureInstalationDir(String path){
        File folder = new File(path);
        boolean success=true;

        // An existing folder counts as success; mkdirs returning false aborts early.
        if (!folder.exists())
            success = folder.mkdirs();
        if (!success)
            return  false;

        // "saves/" is appended directly, so path must already end with a separator, as the default
        // directory does.
        folder = new File(path+"saves/");
        success=true;
        if (!folder.exists())
            success = folder.mkdirs();
        if (!success)
            return false;
        return true;
    }
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }
    public String getFileSize(long size) {
        // Zero and negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the whole part of log base 1024. For example, 1536 gives 3.186/3.010 ≈
        // 1.06, so 1; 1536/1024 = 1.5, formatted "1.5 KB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    //====================================EXTRAS=================================================
    public void copyFiles(){

        ZipInputStream zipinputstream = null;
        try {
            String path =getInstance().getDefaultInstallationDIR();
            // The marker name includes versionName, so each new app version extracts the archive
            // again.
            File file = new File( path +File.separator+ "saves/dont-delete-" +getVersion()+".bin");
            if (file.exists()) return;
            // Creates the saves folder, which the marker needs, and the install folder above it.
            file.getParentFile().mkdirs();

            // The bundled raw resource is read as a zip stream.
            InputStream zipFile = getResources().openRawResource(R.raw.files);
            ZipEntry zipentry;
            zipinputstream = new ZipInputStream(new BufferedInputStream(zipFile));

            byte[] buffer = new byte[App.getInstance().BUFFER_SIZE];
            int count;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                // Entries are written relative to the install folder, keeping the archive's own
                // layout.
                if (zipentry.isDirectory()) {
                    // This is a directory.
                    new File(path+File.separator+ zipentry.getName()).mkdirs();
                } else {
                    // This is a file.
                    FileOutputStream fout = new FileOutputStream(path+File.separator+ zipentry.getName());
                    BufferedOutputStream dest = new BufferedOutputStream(fout, App.getInstance().BUFFER_SIZE);
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zipinputstream.read(buffer, 0, App.getInstance().BUFFER_SIZE))!=-1) {
                            dest.write(buffer, 0, count);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                }
            }

            // The marker is written only once every entry is copied, so a failed copy runs again.
            file.createNewFile();
        } catch (Exception e) {
            // Any failure is only printed; the method returns normally without the marker.
            e.printStackTrace();
        } finally {
            try { if (zipinputstream != null) zipinputstream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
    private String getVersion(){
        // "???" stays the version when the lookup fails, and copyFiles then uses it in the marker
        // name.
        String out="???";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            out = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return out;
    }

    //=================================SETUP=============================================
    public SetupModel getSetup(){
        // The stored string is parsed again on every call; it is null if no setup was ever saved.
        return SETUPParser.parseFeed(getSharedPreferences().getString(PREF_SETUP, null));
    }

    //=========================GETTERS============================================
    public BillingProcessor getBillingProcessor(){
        return bp;
    }
    public boolean isAdsRemoved(){
        // Asks the billing processor whether the product id used by purchaseRemoveAds is
        // purchased.
        return bp.isPurchased(PRODUCT_ID_PREFIX);
    }
    //==========================EXTRAS================================================
    private void showAlert(String message){
        // Shown with the application context, so it works from billing callbacks without an
        // Activity.
        Toast.makeText(this,message, Toast.LENGTH_LONG).show();
    }

}
