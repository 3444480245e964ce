package com.android.utilities;

public class Emails {

    /**
     * The library knows no admin accounts: the developer (the configuration's debug mode) is the admin.
     */
    public static boolean isAdminUser(String email) {
        return AndroidUtilities.configuration != null && AndroidUtilities.configuration.isDebugMode();
    }
}
