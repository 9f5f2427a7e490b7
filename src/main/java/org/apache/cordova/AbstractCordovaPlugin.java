/*
 * Gives Cordova plugins a reflective action dispatcher plus helpers for threading and JSON
 * callbacks. execute finds a public method named after the action with the signature (String,
 * JSONArray, CallbackContext), picks a thread from its ThreadMode annotation and invokes it there.
 * The action reports back through sendSuccessCallback or sendErrorCallback, which both end in
 * sendCallback, where every result is sent with keep-callback set and is delivered on the UI
 * thread.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCordovaPlugin extends CordovaPlugin {



    public Activity getActivity(){
        return cordova!=null?cordova.getActivity():null;
    }


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        try {
            // getMethod sees only public methods, inherited ones included; a missing or non-public
            // match throws NoSuchMethodException and lands in the invalid-operation branch below.
            final Method method =  getClass().getMethod(action,String.class,JSONArray.class,CallbackContext.class);
            final AbstractCordovaPlugin plugin = this;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Anything the action throws comes out of invoke as an exception caught here,
                    // so it becomes an error callback with code -1 and a log line.
                    try {
                        method.invoke(plugin,action,args,callbackContext);
                    } catch (Exception e) {
                        sendErrorCallback(callbackContext, "" + e.getMessage());
                        Log.w(getServiceName(),"invoke  "+action+" error,"+e,e);
                    }
                }
            };
            // With no annotation the action runs inline on the thread that called execute; the
            // annotation's own default (NotUiThread) applies only when the annotation is present
            // without a value.
            ThreadMode threadModeAnnotation = ((ThreadMode) method.getAnnotation(ThreadMode.class));
            if (threadModeAnnotation==null){
                runnable.run();
            }else if(threadModeAnnotation.value() == ThreadMode.Mode.NotUiThread) {
                runOnNotUiThread(false,runnable);
            }else if(threadModeAnnotation.value() == ThreadMode.Mode.NewThread) {
                runOnNotUiThread(true,runnable);
            }else if(threadModeAnnotation.value() == ThreadMode.Mode.OnlyUiThread) {
                runOnUiThread(runnable);
            }
            // True means only that the action was found and dispatched; when it runs on another
            // thread its outcome arrives later through the callback.
            return true;
        }  catch (NoSuchMethodException e) {
            sendErrorCallback(callbackContext, "无效的操作");
        } catch (Exception e) {
            sendErrorCallback(callbackContext,  "" + e.getMessage());
        }
        return false;
    }

    @ThreadMode(ThreadMode.Mode.NotUiThread)
    public void testNetwork(String action, JSONArray args, final CallbackContext callbackContext) {

    }


    /**
     * Queues on the Cordova thread pool when a new thread is demanded or the caller is on the UI
     * thread; otherwise a background caller runs the task inline. For example, NotUiThread called
     * from a pool thread runs in place, while NewThread always queues.
     */
    protected void runOnNotUiThread(boolean runNewThread,Runnable runnable) {
        if (runNewThread || isUiThread()){
            cordova.getThreadPool().execute(runnable);
        }else{
            runnable.run();
        }
    }
    protected void runOnUiThread(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            cordova.getActivity().runOnUiThread(runnable);
        }
    }
    private boolean isUiThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    protected void sendParamErrorCallback(CallbackContext callbackContext){
        sendErrorCallback(callbackContext,"参数不正确");
    }
    protected void sendErrorCallback(CallbackContext callbackContext,String errMsg){
          sendErrorCallback(callbackContext,"-1",errMsg);
    }
    /**
     * Produces {"errorcode": errCode, "errormsg": errMsg} with ERROR status; the two shorter
     * overloads fix the code at -1.
     */
    protected PluginResult sendErrorCallback(CallbackContext callbackContext, String errCode, String errMsg){
        return sendCallback(callbackContext,PluginResult.Status.ERROR,"errorcode",errCode,"errormsg",errMsg);
    }
    protected PluginResult sendSuccessCallback(CallbackContext callbackContext,Object ... paramPair){
        return sendCallback(callbackContext,PluginResult.Status.OK,paramPair);
    }
    /**
     * Treats paramPair as alternating String key and value, e.g. ("a",1,"b",2) gives
     * {"a":1,"b":2}. An odd count or a non-String key throws inside the loop; that is logged and
     * the pairs already added are still sent.
     */
    protected PluginResult sendCallback(CallbackContext callbackContext, PluginResult.Status status, Object ... paramPair){
        JSONObject result = new JSONObject();
        try {
            for (int i = 0;i < paramPair.length;){
                String key = (String)paramPair[i];
                Object val = paramPair[i + 1];
                result.put(key,val);
                i = i + 2;
            }
        } catch (Exception e) {
            Log.e("sendCallback","",e);
        }
        return sendCallback(callbackContext,status,result);
    }

    protected PluginResult sendCallback(final CallbackContext callbackContext,PluginResult.Status status,JSONObject jsonObject){
        final PluginResult pluginResult = new PluginResult(status,jsonObject);
        // Keeps the JavaScript callback open so the same context can take further results, as
        // listener-based actions need.
        pluginResult.setKeepCallback(true);
        // With no context the result is only logged and null is returned.
        if (callbackContext!=null){
            if (isUiThread()) {
                callbackContext.sendPluginResult(pluginResult);
            }else{
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackContext.sendPluginResult(pluginResult);
                    }
                });
            }
        }else{
            Log.e("sendCallback","CallbackContext is null,on "+pluginResult);
            return null;
        }
        return pluginResult;
    }
}
