package com.velrelia.cccandroid.fishdzz.huawei;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name is the app package followed by the ad-service suffix; code should use this
     * constant rather than retype the string.
     */
    public static final String ins="com.velrelia.cccandroid.fishdzz.huawei.com.huawei.openaliance.ad.app.ins";
  }
}
