/*
 * Stand-in for the maker's AgentWeb fork com.lorneno.web (library not served): DefaultWebClient, only its
 * OpenOtherPageWays (how a link to another app is opened).
 */
package com.lorneno.web;

public final class DefaultWebClient {
    private DefaultWebClient() {
    }

    public enum OpenOtherPageWays {
        /** Open the other app directly. */
        DERECT,
        /** Do not open other apps. */
        DISALLOW
    }
}
