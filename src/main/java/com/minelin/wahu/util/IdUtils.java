/*
 * Makes a 32-character hex id from a random UUID by removing its four hyphens.
 */
package com.minelin.wahu.util;

import java.util.UUID;

public class IdUtils {

    /**
     * A new, unique id for a chat message.
     */
    public static String createPacketId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
