/*
 * Builds three dialogs on the given Activity, each with an icon, title, content and a positive
 * button whose action ends the app in some way. dialog and dialogUpdate open a download link in
 * the browser and then clear app data after a delay. dialogRemove launches an uninstall and later
 * finishes the app if the package is still installed. The delayed steps go through a Handler
 * created inside the click callback, so they run on the thread that handled the click.
 */
package mx.valnelix.resolver.core.base;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Application;
import com.android.utilities.Intents;
import com.android.utilities.SystemRouter;

import java.util.concurrent.TimeUnit;

import mx.valnelix.resolver.R;

import unnamed.Dialog;
import unnamed.DialogTheme;

public class Dialogs {

    /**
     * The positive button, labelled with the button argument, opens download in the browser. App
     * data is cleared one second later, which leaves time for the browser to launch. Dismissing by
     * back or outside touch clears data at once.
     */
    public static void dialog(Activity activity, String title, String content, String button, String download) {
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
        builder.icon(ContextCompat.getDrawable(activity, R.drawable.icsecass));
        builder.title(title);
        builder.content(content);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(button);
        builder.onPositive((dialog, dialogAction) -> {
            SystemRouter.startBrowser(activity, download);
            new Handler().postDelayed(() -> Application.clearApplicationDataAndFinish(), 1000);
        });
        builder.cancelListener(dialog -> Application.clearApplicationDataAndFinish());
        builder.show();
    }

    /**
     * The positive button starts an uninstall of packageName, and wait is in seconds: with wait 3,
     * the installed check runs 3000 ms after the click. Cancelling finishes the app without
     * uninstalling anything and without clearing its data, unlike the cancel path in dialog.
     */
    public static void dialogRemove(Activity activity, String title, String content, String button, String packageName, int wait) {
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
        builder.icon(ContextCompat.getDrawable(activity, R.drawable.icsecass));
        builder.title(title);
        builder.content(content);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(button);
        builder.onPositive((dialog, which) -> {
            Intents.startUninstallIntent(activity, packageName);
            // Close the app if the package is still installed after the wait
            new Handler().postDelayed(() -> {
                // If the package is gone by the time the check runs, nothing happens and the app
                // stays open.
                if (com.android.utilities.System.isPackageInstalled(packageName))
                    Application.finishApplication(AndroidUtilities.context);
            }, TimeUnit.SECONDS.toMillis(wait));
        });
        builder.cancelListener(dialog -> Application.finishApplication(AndroidUtilities.context));
        builder.show();
    }

    /**
     * Unlike dialog, this one has no cancel button, cannot be dismissed by back or outside touch,
     * and uses the light theme on a grey background. It also waits 1500 ms instead of 1000 ms
     * before clearing data.
     */
    public static void dialogUpdate(Activity activity, String title, String content, String button, String download) {
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
        builder.theme(DialogTheme.LIGHT);
        builder.backgroundColorRes(R.color.grey_1000);
        builder.icon(ContextCompat.getDrawable(activity, R.drawable.icsecupdateavailable));
        builder.title(title);
        builder.content(content);
        builder.cancelable(false);
        builder.positiveText(button);
        builder.onPositive((dialog, which) -> {
            SystemRouter.startBrowser(activity, download);
            new Handler().postDelayed(() -> Application.clearApplicationDataAndFinish(), 1500);
        });
        // The cancel listener repeats the positive action, so a cancel that still reaches the
        // dialog also opens the download and clears app data.
        builder.cancelListener(dialog -> {
            SystemRouter.startBrowser(activity, download);
            new Handler().postDelayed(() -> Application.clearApplicationDataAndFinish(), 1500);
        });
        builder.show();
    }
}
