package mx.midavel.configurations;

import com.google.gson.annotations.SerializedName;

public class UpdateManagerConfiguration {

    //Url con la información del update.
    @SerializedName("jsonUrl")
    public String jsonUrl;

    //Timpo en milisegundos para cruzar verificación con el servicio y actualizar información de update.
    @SerializedName("triggerAtMillis")
    public long triggerAtMillis;

    //Fecuencia de consulta al servicio.
    @SerializedName("repeatFrequency")
    public long repeatFrequency;

    /**
     * {@link android.app.PendingIntent#getService(Context, int, Intent, int)}
     * requestCode parameter.
     */
    @SerializedName("servicePendingIntentRequestCode")
    public int servicePendingIntentRequestCode;
}
