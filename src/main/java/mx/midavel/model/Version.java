package mx.midavel.model;

import android.text.TextUtils;

import com.android.utilities.Connection;
import com.android.utilities.DiskCache;
import com.android.utilities.Net;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import unnamed.UpdateInstaller;

/**
 * Información acerca del update.
 */
public class Version {

    /**
     * Versión del apk.
     */
    @SerializedName("version")
    public int version;

    /**
     * Indica si es una actualización mandatorio.
     */
    @SerializedName("mandatory_update")
    public int isMandatoryUpdate;

    /**
     * Url donde se encuentra el apk.
     */
    @SerializedName("apk")
    public String apkUrl;

    /**
     * Url para el apk alternativo
     */
    @SerializedName("alternate_apk")
    public String alternate_apk;

    /**
     * Titulo a mostrar en el mensaje.
     */
    @SerializedName("popup_title")
    public String popupTitle;

    /**
     * Mensaje a mostrar en el mensaje.
     */
    @SerializedName("popup_content")
    public String popupContent;

    /**
     * Url a mostrar para ayuda.
     */
    @SerializedName("help_button_url")
    public String helpButtonUrl;

    /**
     * Descripción de label de help button.
     */
    @SerializedName("help_button")
    public String helpButtonLabel;

    /**
     * Descripción de label de cancel button.
     */
    @SerializedName("cancel_button")
    public String cancelButtonLabel;

    /**
     * Descripción de label de ok button.
     */
    @SerializedName("ok_button")
    public String okButtonLabel;

    /**
     * Versiones instaladas a desactivar.
     */
    @SerializedName("disable_version")
    public int disableVersion;

    /**
     * Paquete a desinstalar.
     */
    @SerializedName("package_to_uninstall")
    public String packageToUninstall;

    public static void deleteJsonOffline() {
        DiskCache.get().remove(UpdateInstaller.getInstance().getJsonCacheKey());
    }

    public static Version getUpdateJsonOffline(Boolean getServerTry) {
        Version targetValue = null;
        try {
            String json = DiskCache.get().getAsString(UpdateInstaller.getInstance().getJsonCacheKey());
            if (!TextUtils.isEmpty(json)) {
                targetValue = new Gson().fromJson(json, Version.class);
            } else if (getServerTry){
                return Version.getUpdateJsonOnline();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return targetValue;
    }

    public static Version getUpdateJsonOnline() {
        Version targetValue = null;
        String json = null;
        try {
            if (Connection.isConnected()) {
                json = Net.Get(UpdateInstaller.getInstance().getConfiguration().jsonUrl);
            } else {
                return targetValue;
            }
            if (!TextUtils.isEmpty(json)) {
                targetValue = new Gson().fromJson(json, Version.class);
            } else {
                return targetValue;
            }
        } catch (Exception ex) {
            return targetValue;
        }
        try {
            DiskCache.get().put(UpdateInstaller.getInstance().getJsonCacheKey(), json, 60 * 60 * 2);
        } catch (Exception ignored) {
            // Do nothing
        }
        return targetValue;
    }
}
