/*
 * Callback interface; implementers receive a token string through getGCM.
 */
package com.valmerel.test2019.GCM;

public interface CallGCM_IMP {
    public void getGCM(String token);
}
