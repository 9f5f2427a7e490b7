/*
 * Loads native .so libraries from a directory named by the idcard.sdk.current.fullpath system
 * property. It remembers, per SDK id, which library names have loaded, so a repeat request returns
 * true without loading again. The single instance is created eagerly and returned by getInstance.
 */
package com.renletro.loader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

//loader for native sdk libraries
public final class NativeLoader {
    
    private static NativeLoader instance=new NativeLoader();
    
    private static File sdkDir=null;
    
    private static File dataDir=null;
    
    private static File tempDir=null;
    
    private static final AtomicBoolean initialized=new AtomicBoolean(false);
    
    private HashMap pendingLibraries=new HashMap();
    
    private final HashMap loadedLibraries=new HashMap();
    
    private NativeLoader() {
    }
    
    public final static synchronized NativeLoader getInstance() {
        return instance;
    }
    
    public final boolean loadLibrary(String sdkId,String libName) {
        boolean result=false;
        // The set for a new sdkId is created even when the load below then fails.
        if (loadedLibraries.get(sdkId)==null) {
            loadedLibraries.put(sdkId,new HashSet());
        }
        if (((HashSet)loadedLibraries.get(sdkId)).contains(libName)) {
            result=true;
        } else {
            try {
                String sdk=System.getProperty("idcard.sdk.current.fullpath");
                if ((sdk != null)&&(sdk.length()==0)) {
                    sdk=null;
                }
                if (sdk != null) {
                    // For example, property /opt/sdk, sdkId reader and libName core give
                    // /opt/sdk/reader/libcore.so.
                    sdk=new StringBuilder(String.valueOf(sdk)).append("/").append(sdkId).append("/lib").append(libName).append(".so").toString();
                }
                
                // A missing or empty property, or a missing file, returns false without attempting
                // a load; because nothing is recorded, a later call tries again.
                if ((sdk!=null)&&(new File(sdk)).exists()) {
                    System.load(sdk);
                    ((HashSet)loadedLibraries.get(sdkId)).add(libName);
                    result=true;
                }
            } catch (Exception e) {
                result=false;
            } catch (UnsatisfiedLinkError e) {
                result=false;
            }
        }
        return result;
    }

}
