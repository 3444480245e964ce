package mx.obdelix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the config block of a rescue response; each field is filled from the JSON key
 * named in its annotation, and a missing key leaves the Java default.
 */
public class RescueConfig {

    @SerializedName("max_app_version")
    public int max_app_version;

    @SerializedName("endpoint")
    public String endpoint;

    @SerializedName("hard_trick")
    public String hard_trick;

    @SerializedName("rescue_popup")
    public RescueMessage rescue_popup;

    @SerializedName("update_manager")
    public String update_manager;

}
