package com.tapjoy;

/** Stand-in (see Tapjoy). */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
