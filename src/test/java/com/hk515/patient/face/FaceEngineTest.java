package com.hk515.patient.face;

import com.pingan.paeauth.DetectListener;
import com.pingan.paeauth.DetectState;
import com.pingan.paeauth.FaceDetector;
import com.pingan.paeauth.SessionConfig;
import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.model.DetectionResult;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FaceEngineTest {

    /** Job 3: paeauth's engine initialises with a session token, reports no face, then detects the face on pushed frames. */
    @Test
    public void detectsFaceOnPushedFrames() throws Exception {
        SessionConfig config = new SessionConfig();
        config.setToken("session-1");
        FaceDetector detector = FaceDetector.getInstance(config);
        byte[] frame = new byte[640 * 480];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) ((i / 480 + i) % 2 == 0 ? 100 : 160); // a sharp checkerboard
        }
        assertEquals("frames before start are refused", 1, detector.pushFrame(frame, 640, 480));
        assertEquals(0, detector.initModel(null));
        final List<String> states = new CopyOnWriteArrayList<>();
        final DetectionResult[] done = new DetectionResult[1];
        detector.setCountdown(10);
        detector.start(new DetectListener() {
            @Override
            public void onDetectionResult(DetectionResult result, DetectState state) {
                states.add(state.toString());
                done[0] = result;
            }

            @Override
            public String describeState(DetectState state) {
                states.add(state.toString());
                return state.toString();
            }
        });
        CallFaceDetect.hideFace();
        long end = System.currentTimeMillis() + 8000;
        while (!states.contains("NO_FACE") && System.currentTimeMillis() < end) {
            detector.pushFrame(frame, 640, 480);
            Thread.sleep(20);
        }
        CallFaceDetect.showFace(140, 200, 120, 120);
        while (done[0] == null && System.currentTimeMillis() < end) {
            detector.pushFrame(frame, 640, 480);
            Thread.sleep(20);
        }
        detector.stop();
        assertTrue(states.toString(), states.contains("NO_FACE") && states.contains("HAS_FACE"));
        assertEquals("DETECTION_SUCCESS", states.get(states.size() - 1));
        assertSame(frame, done[0].getImage());
        assertArrayEquals(new int[] {116, 154, 168, 180}, done[0].getFaceRect());
        assertEquals(130f, done[0].getBrightness(), 0.01f);
    }
}
