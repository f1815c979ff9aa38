package com.selvalor.vpdp.net;

/**
 * Receives the events of a TcpConnection, on the connection's own thread.
 */
public interface TcpConnectionListener {
    /** One whole frame: data[0..1] hold the length (big-endian) of the len - 2 bytes after them. */
    void onReceivedData(TcpConnection connection, byte[] data, int len);

    /** Called once when the connection ends: error is null after halt() or a clean end of stream. */
    void onConnectionTerminated(TcpConnection connection, Exception error);
}
