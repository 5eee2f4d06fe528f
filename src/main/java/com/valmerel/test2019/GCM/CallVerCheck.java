/*
 * Callback interface; implementers receive a version string through callVerCheck.
 */
package com.valmerel.test2019.GCM;

public interface CallVerCheck {
    public void callVerCheck(String ver);
}
