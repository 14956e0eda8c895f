package com.calleria.user.utilities;

import com.calleria.user.Global.RequestURL;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's one Socket.IO connection to the server (RequestURL.SOCKET_URL), made on first use.
 * Screens connect and disconnect it themselves.
 */
public class SocketSingleton {

    private static Socket mSocket;
    private static String mSocketUrl;

    public static synchronized Socket getSocket() {
        // SOCKET_URL is a setting; a socket for an older address is replaced
        if (mSocket == null || !RequestURL.SOCKET_URL.equals(mSocketUrl)) {
            try {
                mSocket = IO.socket(RequestURL.SOCKET_URL);
                mSocketUrl = RequestURL.SOCKET_URL;
            } catch (URISyntaxException e) {
                throw new IllegalStateException("Bad SOCKET_URL: " + RequestURL.SOCKET_URL, e);
            }
        }
        return mSocket;
    }
}
