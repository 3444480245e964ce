// Stand-in for the cast-device library's CastManager (device discovery and the cast menu item).
// No cast device is served here: discovery finds none, so no cast item is added to menus.
package com.rulo.multicast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class CastManager {
    private static CastManager instance;
    public final Context context;
    public boolean discovering;
    public boolean created;

    private CastManager(Context context) {
        this.context = context;
    }

    public static boolean isInited() {
        return instance != null;
    }

    public static void init(Context context) {
        instance = new CastManager(context.getApplicationContext());
    }

    public static CastManager getInstance() {
        return instance;
    }

    public void setDiscoveryManager() {
        discovering = true;
    }

    public void onCreated() {
        created = true;
    }

    /** Adds the cast item only when a device was found; this stand-in never finds one. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return false;
    }

    public void onDestroy() {
        discovering = false;
        created = false;
    }
}
