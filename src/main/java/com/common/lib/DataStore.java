package com.common.lib;

import com.common.lib.listener.FloatAccountChangeListner;

/**
 * Holds what the SDK shares with its widgets, such as the listener that the float window's
 * switch-account buttons call.
 */
public class DataStore {
    private static final DataStore instance = new DataStore();
    private FloatAccountChangeListner mFloatAccountChangeListner;

    public static DataStore getInstance() {
        return instance;
    }

    public FloatAccountChangeListner getmFloatAccountChangeListner() {
        return mFloatAccountChangeListner;
    }

    public void setmFloatAccountChangeListner(FloatAccountChangeListner mFloatAccountChangeListner) {
        this.mFloatAccountChangeListner = mFloatAccountChangeListner;
    }
}
