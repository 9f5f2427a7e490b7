// Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener (not served): the listener
// that LocationClient (the stand-in beside it) hands each fix to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
