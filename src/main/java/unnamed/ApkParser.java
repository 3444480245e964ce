package unnamed;

import android.content.pm.PackageInfo;

import com.android.utilities.AndroidUtilities;

/**
 * Lee la información de paquete de un apk descargado.
 */
public class ApkParser {

    public static PackageInfo getPackageInfo(String apkPath) {
        return AndroidUtilities.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }
}
