/*
 * Stand-in for the liveness SDK's frame pool (com.dravelin.FaceSDK, not in the tree): keeps the
 * last N frames, oldest first.
 */
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.List;

public class QueuePicturePool {
    private final int size;
    private final List<byte[]> pool = new ArrayList<byte[]>();

    public QueuePicturePool(int size) {
        this.size = size;
    }

    public synchronized void updatePicturePool(byte[] data) {
        pool.add(data);
        while (pool.size() > size) {
            pool.remove(0);
        }
    }

    public List<byte[]> getPictruePool() {
        return pool;
    }

    public synchronized void clear() {
        pool.clear();
    }
}
