/*
 * Replaces the system clipboard's primary clip with plain text, through the context set by
 * AndroidUtilities.init.
 */
package com.android.utilities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) AndroidUtilities.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
