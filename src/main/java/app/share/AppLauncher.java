/*
 * Opens the companion app tied to a Category, or sends the user to its store listing when that app
 * can't be launched. Each public method stores its Context in the shared static field before using
 * it. launchAppOrStoreDialog asks the user first through an AlertDialog, while
 * launchAppOrOpenMarket goes straight to the store via openMarket. Each method takes the package
 * name from the string resource that Category.getStringResource picks.
 */
package app.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

public class AppLauncher {

    /**
     * Shared by every method and by the dialog listeners; it holds whichever Context the last
     * public call passed in, so the dialog and its toast use that one.
     */
    static Context context;
    /**
     * Set only by launchAppOrStoreDialog and read when showStoreDialog builds the dialog.
     */
    private static Drawable icon;

    public static void launchAppOrStoreDialog(Context context, Category category, String title, String message, Drawable icon) {
        AppLauncher.context = context;
        AppLauncher.icon = icon;

        PackageManager packageManager = context.getPackageManager();
        Intent launchApp;
        try {
            launchApp = packageManager.getLaunchIntentForPackage(context.getString(category.getStringResource(category)));

            // getLaunchIntentForPackage returns null when the package isn't installed or has no
            // launcher activity; throwing here sends both cases into the store branch.
            if (launchApp == null) {
                throw new PackageManager.NameNotFoundException();
            }
            launchApp.addCategory(Intent.CATEGORY_LAUNCHER);
            AppLauncher.context.startActivity(launchApp);

        } catch (PackageManager.NameNotFoundException e) {
            String urlToOpenMarket = "market://details?id=" + AppLauncher.context.getString(category.getStringResource(category));

            AppLauncher.showStoreDialog(title, message, urlToOpenMarket);
        }

    }

    public static void openMarket(Context context, Category category) {
        AppLauncher.context = context;
        String urlToOpenMarket = "market://details?id=" + AppLauncher.context.getString(category.getStringResource(category));

        Intent storeIntent =
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlToOpenMarket));
        // There is no catch here, so ActivityNotFoundException propagates when nothing handles
        // market URIs, including when launchAppOrOpenMarket falls back to this method.
        context.startActivity(storeIntent);
    }

    public static void launchAppOrOpenMarket(Context context, Category category) {

        AppLauncher.context = context;

        PackageManager packageManager = context.getPackageManager();
        Intent launchApp;
        try {
            launchApp = packageManager.getLaunchIntentForPackage(AppLauncher.context.getString(category.getStringResource(category)));

            if (launchApp == null) {
                throw new PackageManager.NameNotFoundException();
            }
            launchApp.addCategory(Intent.CATEGORY_LAUNCHER);
            AppLauncher.context.startActivity(launchApp);
        } catch (PackageManager.NameNotFoundException e) {

            openMarket(context,category);
        }

    }


    private static void showStoreDialog(String title, String message, final String url) {
        new AlertDialog.Builder(AppLauncher.context)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton(AppStrings.storeDialogPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent storeIntent =
                                    new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            AppLauncher.context.startActivity(storeIntent);
                        } catch (android.content.ActivityNotFoundException exception) {
                            // Shown when no activity handles the market URI.
                            Toast.makeText(AppLauncher.context, "App Store Installed?", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(AppStrings.storeDialogNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }
}
