/*
 * Stand-in for the liveness SDK's best-frames pool (com.dravelin.FaceSDK, not in the tree): keeps
 * the N frames of highest quality; getPictruePool gives them by rank, best first (rank 0).
 */
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortedPicturePool {
    private final int size;
    private final List<Object[]> frames = new ArrayList<Object[]>();
    private final Map<Integer, byte[]> pool = new LinkedHashMap<Integer, byte[]>();

    public SortedPicturePool(int size) {
        this.size = size;
    }

    public synchronized void updatePicturePool(FaceQualityScoreCompare score, byte[] data) {
        int i = 0;
        while (i < frames.size() && ((FaceQualityScoreCompare) frames.get(i)[0]).compareTo(score) >= 0) {
            i++;
        }
        frames.add(i, new Object[] {score, data});
        while (frames.size() > size) {
            frames.remove(frames.size() - 1);
        }
        pool.clear();
        for (int r = 0; r < frames.size(); r++) {
            pool.put(r, (byte[]) frames.get(r)[1]);
        }
    }

    public Map<Integer, byte[]> getPictruePool() {
        return pool;
    }

    public synchronized void clear() {
        frames.clear();
        pool.clear();
    }
}
