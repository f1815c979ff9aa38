/*
 * Owns one TcpSocket and a receive thread for it. The constructor starts the thread at once, so
 * the listener must be ready for frames before the constructor returns. The thread reads
 * length-prefixed frames until end of stream, a read error or halt, then closes the socket and
 * calls onConnectionTerminated once. send may be called from any thread meanwhile.
 */
package com.selvalor.vpdp.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A TCP connection that receives on its own thread, started by the constructor. The stream is cut
 * into frames by the two length bytes at their start (big-endian, counting the bytes after them),
 * and each whole frame is handed to the listener in one onReceivedData call.
 */
public class TcpConnection extends Thread {
    private final TcpSocket socket;
    private final TcpConnectionListener listener;
    /**
     * Written by halt on the caller's thread and read by the receive loop; volatile so the loop
     * sees the change.
     */
    private volatile boolean stop = false;
    private volatile boolean running = true;

    public TcpConnection(TcpSocket socket, TcpConnectionListener listener) {
        this.socket = socket;
        this.listener = listener;
        // A daemon thread, so a blocked read does not keep the process alive.
        setDaemon(true);
        start();
    }

    public TcpSocket getSocket() {
        return socket;
    }

    /** True until the receive loop has ended. */
    public boolean isRunning() {
        return running;
    }

    /** Senders on several threads (caption data, ping replies) are kept from interleaving. */
    public synchronized void send(byte[] buff, int offset, int len) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(buff, offset, len);
        out.flush();
    }

    /** Ends the receive loop; the socket is closed and the listener told with a null error. */
    public void halt() {
        stop = true;
        try {
            // Closing the socket wakes the thread out of a blocked read; the flag alone would be
            // seen only after the next frame.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!stop) {
                // A return of -1 before a frame starts is a clean end of stream. An end inside a
                // frame makes readUnsignedByte or readFully throw EOFException instead.
                int b0 = in.read();
                if (b0 < 0) {
                    break;
                }
                int b1 = in.readUnsignedByte();
                // Example: bytes 0x01 0x04 give a length of 260, so the frame is 262 bytes with
                // the two length bytes kept at its front; lengths run from 0 to 65535.
                byte[] frame = new byte[2 + ((b0 << 8) | b1)];
                frame[0] = (byte) b0;
                frame[1] = (byte) b1;
                in.readFully(frame, 2, frame.length - 2);
                // A halt during readFully is caught here, so no frame is delivered after it.
                if (stop) {
                    break;
                }
                try {
                    // A listener failure is printed, and the loop goes on to the next frame.
                    listener.onReceivedData(this, frame, frame.length);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A socket closed on this side (halt, or a listener closing it) is no error.
            if (!stop && !socket.isClosed()) {
                error = e;
            }
        }
        // Set before the final callback, so the listener already sees isRunning as false.
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            listener.onConnectionTerminated(this, error);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
