/*
 * Tests whether a TCP connection to host and port opens within timeoutMs. A refusal, a timeout or
 * any other I/O failure gives false, and the socket is closed either way; a timeout of 0 waits
 * without limit.
 */
package com.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtils {

    public static boolean isNetworkConnected(String host, int port, int timeoutMs) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
