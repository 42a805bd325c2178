/*
 * Callback kept in DataStore by setOnFloatAccountChangeListener; destroySDK clears it.
 */
package com.common.lib.listener;

public interface FloatAccountChangeListner {
    void onsuccess();

    void onfailed();
}
