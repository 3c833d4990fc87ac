/*
 * Declares one callback that receives a single path string and returns nothing.
 */
package com.n2.familycloud.inface;

public interface RebuildCallbackInterface {
    public void callback(String path);
}
