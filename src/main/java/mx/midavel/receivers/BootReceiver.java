package mx.midavel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateInstaller;

/**
 * Broadcast que indica que el celular por sí solo hubo un error y se reinicio así mismo. Al volver a iniciar el app
 * comprueba información de update.
 */
public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateInstaller.getInstance().scheduleUpdateCheck();
    }

}
