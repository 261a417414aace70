/*
 * The instant-messaging endpoints of the replacement API server (stand-in, see ApiServer).
 */
package com.yougeng.server;

class ImEndpoints {
    static void register(ApiServer server) {
    }
}
