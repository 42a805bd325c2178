package com.common.lib;

import com.facebook.CallbackManager;

public class BaseCommonApi {
    /**
     * Facebook's callback manager for shares, created by the SDK at the first share. The channel
     * agent hands it every activity result.
     */
    public static CallbackManager sCallbackManager;
}
