// Part of the stand-in loyalty server: the endpoints of one group of screens.
package com.tellelin.server;

class RewardsApi {

    static void register(LoyaltyServer server) {
    }
}
