package mx.midavel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateInstaller;

/**
 * Receiver de alarm Manager. Evento que se dispara periodicamente y pide el json para verificar si hay descarga nueva o
 * actualiza la información del update.
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateInstaller.getInstance().checkForUpdates(null);
    }
}
