package com.telbenor.lomag.warehousemanagement;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

/**
 * Application class for Warehouse Management.
 */
public class WarehouseManagementApplication extends Application {

    private  static WarehouseManagementApplication instance;

    /**
     * Set when the platform constructs the application, so getContext works from then on in the
     * process.
     */
    public WarehouseManagementApplication() {
        instance = this;
    }

    public static Context getContext(){
        return instance;
    }
    /**
     * Always returns null. The log line marks any call to it.
     */
    synchronized Tracker getTracker() {
        Log.i(this.getClass().getName(), "SHOULD NOT GO HERE");
        //tracker is not used in this app. return null.
        return  null;
    }

    
}
