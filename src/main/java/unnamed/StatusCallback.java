/*
 * Picks one of two outcomes after a failed update download. When the alternate apk URL answered,
 * UpdateService downloads it with the stored revision and null as its second argument. Otherwise
 * the stored type, reason and message are passed on as the failure.
 */
package unnamed;

import mx.midavel.service.UpdateService;

/**
 * Descarga el apk alternativo cuando responde; si no, emite el fallo original.
 */
public class StatusCallback {

    public final UpdateService service;
    public final int revision;
    public final String alternateType;
    public final int reason;
    public final String message;

    public StatusCallback(UpdateService service, int revision, String alternateType, int reason, String message) {
        this.service = service;
        this.revision = revision;
        this.alternateType = alternateType;
        this.reason = reason;
        this.message = message;
    }

    public void onChecked(String alternateApkUrl, boolean alive) {
        if (alive) {
            UpdateService.startDownload(service, alternateApkUrl, null, revision);
        } else {
            UpdateService.sendFailure(service, alternateType, reason, message);
        }
    }
}
