package com.android.utilities;

import android.os.Environment;

import java.io.File;

public class Storage {

    /**
     * The folder of that name at the root of the shared storage (not created here).
     */
    public static File getStorageDirectory(String folderName) {
        return new File(Environment.getExternalStorageDirectory(), folderName);
    }
}
