/*
 * Keeps a Context in a static field set by init, which CopytoClip then uses to reach the clipboard
 * service.
 */
package mx.valnelix.resolver.extractors.yte.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ContextUtils {
    public static Context context;

    public static void init(Context con) {
        context = con;
    }

    /**
     * init must run first, or context is null; copies url as plain text labelled "clipboard" and
     * shows a short "Copied" toast.
     */
    public static void CopytoClip(String url) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("clipboard", url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }
}
