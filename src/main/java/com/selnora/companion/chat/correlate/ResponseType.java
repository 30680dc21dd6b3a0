/*
 * Kinds of command response the correlation code can await.
 */
package com.selnora.companion.chat.correlate;

public enum ResponseType {
    REGION_INFO,
    REGION_LIST,
    GROUP_LIST,
    RANK_STATUS
}
