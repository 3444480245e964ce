/*
 * Carries the library settings: the application context, debug and analytics flags, the roller
 * endpoint and the notification channels keyed by string. A Builder collects them, build validates
 * them, and then the constructor copies each field across.
 */
package com.android.utilities.configuration;

import android.content.Context;

import com.android.utilities.BaseUtilitiesApplication;
import com.android.utilities.notifications.NotificationChannelCompat;

import java.util.HashMap;

public class UtilitiesConfiguration {

    public Context context;
    public final boolean debugMode;
    public final boolean enableAnalytics;

    /**
     * Holds the builder's own map instance, not a copy, so later changes to that map show here.
     */
    public HashMap<String, NotificationChannelCompat> notificationChannels;

    public final String rollerEndpoint;

    public UtilitiesConfiguration(Builder builder){
        this.context = builder.context;
        this.notificationChannels = builder.notificationChannels;

        this.debugMode = builder.debugMode;
        this.enableAnalytics = builder.enableAnalytics;
        this.rollerEndpoint = builder.rollerEndpoint;
    }

    public Context getContext(){
        return this.context;
    }

    public String getRollerEndpoint() { return rollerEndpoint; }


    public boolean isDebugMode() {
        return debugMode;
    }
    public boolean isAnalyticsEnabled(){
        return enableAnalytics;
    }

    public HashMap<String, NotificationChannelCompat> getPushChannels() {
        return notificationChannels;
    }


    public static final class Builder {
        public final Context context;
        public HashMap<String, NotificationChannelCompat> notificationChannels;

        public boolean debugMode;
        /**
         * Defaults to true; the builder has no setter for it.
         */
        public boolean enableAnalytics = true;

        public String rollerEndpoint;

        /**
         * Keeps the application context rather than the one passed, so an Activity may be given; a
         * null argument throws a NullPointerException here, before build.
         */
        public Builder(Context context){
            this.context = context.getApplicationContext();
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setPushChannels(HashMap<String, NotificationChannelCompat> notificationChannels) {
            this.notificationChannels = notificationChannels;
            return this;
        }

        public Builder setRollerEndpoint(String rollerEndpoint) {
            this.rollerEndpoint = rollerEndpoint;
            return this;
        }

        /**
         * Checks run in order: context present, application extends BaseUtilitiesApplication,
         * endpoint set, at least one notification channel. The first failure throws, so a build
         * with no endpoint and no channels reports only the endpoint. Debug mode needs no setting
         * and defaults to false.
         */
        public UtilitiesConfiguration build() {

            if (context == null) {
                throw new NullPointerException("Context can't be null. Please use Application Context");
            }

            if(!(context instanceof BaseUtilitiesApplication)){
                throw new RuntimeException("context must be a instance of BaseUtilitiesApplication");
            }

            if(rollerEndpoint == null){
                throw new RuntimeException("Roller End not setted");
            }

            if(notificationChannels == null || notificationChannels.size() == 0){
                throw new NullPointerException("Debes especificar un listado de elementos NotificationChannelCompat para configurar la app");
            }

            return new UtilitiesConfiguration(this);

        }
    }
}
