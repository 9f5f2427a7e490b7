// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served): one position fix as
// LocationClient (the stand-in beside it) reports it. No fix: latitude and longitude Double.MIN_VALUE.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeNone = 62;

    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    int locType = TypeNone;
    String addrStr;
    String locationDescribe;

    public BDLocation() {
    }

    public BDLocation(BDLocation location) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.locType = location.locType;
        this.addrStr = location.addrStr;
        this.locationDescribe = location.locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
