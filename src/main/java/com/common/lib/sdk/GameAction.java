package com.common.lib.sdk;

/**
 * What a role submitted to the platform server has just done.
 */
public enum GameAction {
    CREATE_ROLE, ENTER_SERVER, LEVEL_ACHEVIED
}
