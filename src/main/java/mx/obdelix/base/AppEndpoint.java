package mx.obdelix.base;

/**
 * Names each content section with the address of its rescue JSON config, read through
 * getJsonEndpoint; all six addresses share one repository folder and differ only in file name.
 */
public enum AppEndpoint {

    PV("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_pv.json"),
    MUSIC("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_music.json"),
    TV("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_tv.json"),
    XXX("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_xxx.json"),
    TVLIGHT("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_tvlight.json"),
    SPORTS("https://raw.githubusercontent.com/example-owner/rescue-config/master/rescue_sports.json");

    /**
     * Public and non-final, so code can reassign it, and getJsonEndpoint then returns the new
     * value to every user of that constant.
     */
    public String jsonEndpoint;

    AppEndpoint(String jsonEndpoint) {
        this.jsonEndpoint = jsonEndpoint;
    }

    public String getJsonEndpoint() {
        return jsonEndpoint;
    }
}
