/*
 * Builds and launches a view intent that hands an APK file to the system package installer, and
 * checks whether a package is already installed. installAPk only starts the intent that
 * getApkInStallIntent builds. Above API level M the file is shared through a FileProvider content
 * URI with a read grant. On older releases getApkUri first makes the file world-readable with
 * chmod and then passes a plain file URI.
 */
package com.telmelia.coolrom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class APKManager {
    /**
     * 安装一个APK文件
     */
    public static void installAPk(Context context, File file) {
        context.startActivity(getApkInStallIntent(context, file));
    }
    /**
     * 收集安装APK的Intent
     */
    public static Intent getApkInStallIntent(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the caller may pass a non-Activity context, such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The authority must match a FileProvider declared for this app under the package name
            // plus ".update.provider".
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.provider", file);
            // The grant lets the installer read the content URI without its own storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getApkUri(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * 给APK文件赋644权限，并返回其file URI
     */
    private static Uri getApkUri(File file)
    {
        try
        {
            // Mode 644 lets other users' processes, such as the installer, read the file. A failed
            // chmod is only printed, and the file URI is returned anyway.
            String[] command = { "chmod", "644", file.toString() };
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start().waitFor();
        }
        catch (IOException e) { e.printStackTrace(); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return Uri.fromFile(file);
    }

    /**
     * 是否已安装
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // The returned gids are unused; only whether the lookup throws NameNotFoundException
            // decides the answer.
            packageManager.getPackageGids(packageName);
            return true;
        }catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
