/*
 * Thin wrapper over java.net.Socket for TcpConnection. The streams and isClosed are
 * package-private, so code outside the package can only construct and close it.
 */
package com.selvalor.vpdp.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A plain TCP client socket. The constructor blocks until connected. The third argument would name
 * the peer for a secured link; every caller passes null, which gives plain TCP.
 */
public class TcpSocket {
    private final Socket socket;

    public TcpSocket(IpAddress ipAddress, int port, String host) throws IOException {
        // Blocks the calling thread for the TCP handshake; a refused or unreachable peer throws
        // IOException.
        socket = new Socket(ipAddress.getInetAddress(), port);
    }

    InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    boolean isClosed() {
        return socket.isClosed();
    }

    public void close() throws IOException {
        socket.close();
    }
}
