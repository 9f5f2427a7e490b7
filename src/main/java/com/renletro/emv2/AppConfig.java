/*
 * Holds process-wide EMV settings and shared objects in one instance created on the first
 * getInstance call. It also stores two "loaded" flags for AID and CAPK parameters in the private
 * SharedPreferences file "emv_config". init must run with a Context before any flag setter or
 * getter, because the preferences and the editor stay null until then. EmvParamLoader sets the
 * flags after loading, and PosHelper reads and changes transactionDepth around a transaction.
 */
package com.renletro.emv2;

import android.content.Context;
import android.content.SharedPreferences;

import com.renletro.data.EmvRecord;
import com.renletro.data.SpStore;
import com.renletro.intent.DbHelper;
import com.renletro.settings.AppSettings;

public class AppConfig {

    static private AppConfig instance = null;

    private AppConfig() { }

    public long timeoutSeconds = 60;
    public int retryCount = 60;
    public String lastValue = "";

    public EmvRecord keyEntries[];
    public EmvRecord capkEntries[];

    public int entryCount;

    public DbHelper dataStore;
    public SpStore store;
    public Context context;

    public boolean enabled = true;
    public AppSettings config = null;

    public boolean flagM = false;
    public boolean flagN = false;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    public static AppConfig getInstance() {
        if(instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences("emv_config", Context.MODE_PRIVATE);
        // One editor is kept and reused by both setters; each setter calls commit, which writes
        // synchronously, so the flag is stored by the time the setter returns.
        prefsEditor = prefs.edit();
        dataStore = new DbHelper();
        store = new SpStore();
        config = new AppSettings();
        keyEntries = EmvRecord.newTable(128);
        capkEntries = EmvRecord.newTable(128);
    }

    public void  setAidInit(boolean value){
        prefsEditor.putBoolean("aid_init", value);
        prefsEditor.commit();
    }

    public void  setCapkInit(boolean value){
        prefsEditor.putBoolean("capk_init", value);
        prefsEditor.commit();
    }

    public boolean isAidInit(){
        // Reads false until setAidInit(true) has been committed, which includes a fresh install.
        return prefs.getBoolean("aid_init", false);
    }

    public boolean isCapkInit(){
        return prefs.getBoolean("capk_init", false);
    }

    // nesting counter guarding start/end of a transaction
    public int transactionDepth = 0; 
}
