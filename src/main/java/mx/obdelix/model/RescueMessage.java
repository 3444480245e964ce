package mx.obdelix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the rescue popup: its enabled and cancelable flags, its title and message, and a
 * label, action string and help string for each of the ok, cancel and neutral buttons.
 */
public class RescueMessage {

    // General configs
    @SerializedName("max_app_version")
    public int max_app_version;

    // Pop up config
    @SerializedName("cancelable")
    public boolean cancelable;

    /**
     * A key missing from the JSON leaves booleans false and strings null, so an omitted enabled
     * key reads as disabled.
     */
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    // Ok button
    @SerializedName("ok_button")
    public String ok_button;
    @SerializedName("ok_button_action")
    public String ok_button_action;
    @SerializedName("ok_button_help")
    public String ok_button_help;

    // Cancel button
    @SerializedName("cancel_button")
    public String cancel_button;
    @SerializedName("cancel_button_action")
    public String cancel_button_action;
    @SerializedName("cancel_button_help")
    public String cancel_button_help;

    // Neutral button
    @SerializedName("neutral_button")
    public String neutral_button;

    @SerializedName("neutral_button_action")
    public String neutral_button_action;

    @SerializedName("neutral_button_help")
    public String neutral_button_help;

}
