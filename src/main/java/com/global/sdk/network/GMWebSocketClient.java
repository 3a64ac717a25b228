/*
 * Subclasses the Java-WebSocket client so each connection event of the customer-service socket is
 * logged with its details. The library calls these handlers on its own connection thread, not on
 * the main thread, so subclass code that touches views has to switch threads.
 */
package com.global.sdk.network;

import com.gm88.gmutils.SDKLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * WebSocket client of the online customer service. The handlers only log; callers subclass it and
 * call super.
 */
public class GMWebSocketClient extends WebSocketClient {
    private static final String TAG = "GMWebSocketClient";

    public GMWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        SDKLog.d(TAG, "onOpen " + getURI() + " status=" + handshakedata.getHttpStatus());
    }

    @Override
    public void onMessage(String message) {
        SDKLog.d(TAG, "onMessage " + message);
    }

    /**
     * remote is true when the server side started the close.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        SDKLog.d(TAG, "onClose code=" + code + " reason=" + reason + " remote=" + remote);
    }

    @Override
    public void onError(Exception ex) {
        SDKLog.e(TAG, "onError", ex);
    }
}
