/*
 * Stand-in for the liveness SDK's quality ordering (com.dravelin.FaceSDK, not in the tree):
 * a frame's face quality, compared by its total score.
 */
package com.dravelin.FaceSDK;

import com.dravelin.facedetectv1small.FaceDetect;

public class FaceQualityScoreCompare implements Comparable<FaceQualityScoreCompare> {
    final float score;

    public FaceQualityScoreCompare(FaceDetect.THIDFaceQualityScore quality) {
        score = quality == null ? 0 : quality.totalScore;
    }

    @Override
    public int compareTo(FaceQualityScoreCompare o) {
        return Float.compare(score, o.score);
    }
}
