// Stand-in for the Chirp SDK's io.chirp.util.TransferCounter (not in the tree): counts the bytes sent and received.
package io.chirp.util;

public class TransferCounter {
    private long sent;
    private long received;

    public synchronized void countSent(int bytes) {
        sent += bytes;
    }

    public synchronized void countReceived(int bytes) {
        received += bytes;
    }
}
