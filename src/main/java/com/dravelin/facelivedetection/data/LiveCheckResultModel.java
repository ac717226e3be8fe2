/*
 * Mutable holder for one liveness check outcome, filled field by field through its setters; until
 * set, the flags read false, the score 0 and the image and reason null.
 */
package com.dravelin.facelivedetection.data;

public class LiveCheckResultModel {
    private boolean isLivePass;
    private boolean isPicQuliPass;
    private byte[] bestPicBytes;
    private String badReasonString;
    private float score;
    public LiveCheckResultModel()
    {

    }
    public boolean isLivePass() {
        return isLivePass;
    }

    public void setLivePass(boolean livePass) {
        isLivePass = livePass;
    }

    public boolean isPicQuliPass() {
        return isPicQuliPass;
    }

    public void setPicQuliPass(boolean picQuliPass) {
        isPicQuliPass = picQuliPass;
    }

    public byte[] getBestPicBytes() {
        return bestPicBytes;
    }

    /**
     * Keeps the caller's array itself, and the getter hands back that same array, so later writes
     * to it by either side show through.
     */
    public void setBestPicBytes(byte[] bestPicBytes) {
        this.bestPicBytes = bestPicBytes;
    }

    public String getBadReasonString() {
        return badReasonString;
    }

    public void setBadReasonString(String badReaspnString) {
        this.badReasonString = badReaspnString;
    }
    public float getScore() {
        return score;
    }
    public void setScore(float score) {
        this.score = score;
    }
}
