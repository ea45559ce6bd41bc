// Part of the stand-in loyalty server: the endpoints of one group of screens.
package com.tellelin.server;

class DiscoveryApi {

    static void register(LoyaltyServer server) {
    }
}
