/*
 * Runs face liveness and guide-frame quality checks through one shared, static set of detector
 * objects and result buffers. initSdk must run first: it creates the face detector and the
 * liveness wrapper, fills the reusable point and rect buffers, and starts the first action. After
 * that, each camera frame goes to startLiveDetect, and liveDetectSetMethod switches the action.
 * The guide checks run face detection, mirror the box horizontally, test it against a guide
 * rectangle, and count consecutive good frames in guidePassNum. Every outcome is reported through
 * optional listeners, which are kept in static fields and set through instance setters.
 */
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.dravelin.FaceSDK.FaceLiveDetect;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.FaceDetect.THIDFaceQualityScore;
import com.dravelin.facedetectv1small.FaceDetect.THIDFaceRect;
import com.dravelin.facedetectv1small.IllumineDetect;
import com.dravelin.facedetectv1small.LiveDetect;
import com.dravelin.matching.UvcInputAPI;
import com.livedetect.config.LiveDetectConfig;
import com.livedetect.util.ImageFileUtils;
import com.livedetect.util.DebugLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class LiveDetectHelper {
    private static final String TAG = LiveDetectHelper.class.getSimpleName();

    /**
     * Created fresh by the deprecated qualityCheckForGuide before each asynchronous save, because
     * mFileCallback counts it down and dereferences it when the save finishes.
     */
    private static CountDownLatch mFileSaved;
    static ImageFileUtils.ResultCallback mFileCallback = new ImageFileUtils.ResultCallback() {
        @Override
        public void onResult() {
            mFileSaved.countDown();
        }
    };
    /**
     * Face count from the most recent guide or quality detection that stores it; getFaceNum and
     * getFaceInfo read it.
     */
    private static int faceNum;
    private static IllumineDetect mIllumineDetect = new IllumineDetect();
    /**
     * Reset to 0 when an action passes and by fpsCountByAction; otherwise only changed through
     * setFps.
     */
    private static int fps;
    /**
     * Action codes compared with curActionIndex: ACTION_GAZE enables the gaze shortcut in
     * startLiveDetect, and ACTION_IDLE makes liveDetectSetMethod block the pass callback.
     */
    public static final int ACTION_GAZE = 0;
    public static final int ACTION_SHAKE = 1;
    public static final int ACTION_NOD = 2;
    public static final int ACTION_LEFT = 3;
    public static final int ACTION_RIGHT = 4;
    public static final int ACTION_3DDECT_IN_MOVE = 5;
    public static final int ACTION_IDLE = 6;
    /**
     * Latch that keeps the pass callback to one call per action: set on pass or idle, cleared by
     * initSdk and by liveDetectSetMethod with a non-idle action.
     */
    private static boolean isActioned = false;
    /**
     * Replaced by the array given to initSdk, which reads only its first element as the starting
     * action.
     */
    private static int[] positions = {0, 1, 2};
    private static boolean hasSetMethod = false;


    /**
     * 10 matches none of the ACTION_ codes (0 to 6), so no action-specific branch such as the gaze
     * shortcut applies until an action is set; a passed action puts it back to 10.
     */
    private static int curActionIndex = 10;
    /**
     * All listeners below are static and may be null; a null listener means the matching event is
     * only logged, if at all.
     */
    private static BadMovementCallback badMovementCallback = null;

    // 获取人脸数
    public static int getFaceNum() {
        return faceNum;
    }

    /**
     * Called by startLiveDetect for a single-face frame whose state is FaceDetectError,
     * BadMovementType or LiveDetectError.
     */
    public interface BadMovementCallback {
        void onBadMovementTypeResult();
    }


    /**
     * Called once the NotSingleFace frame counter goes past the configured maximum and the check
     * is enabled.
     */
    public interface NotSingleFaceCallback {
        void onNotSingleFaceResult();

    }

    private static NotSingleFaceCallback notSingleFaceCallback = null;

    /**
     * Called once the NoFace frame counter goes past the configured maximum and the check is
     * enabled.
     */
    public interface NoFaceCallBack {
        void onNoFaceResult();
    }

    private static NoFaceCallBack noFaceCallback = null;

    /**
     * Called for a single-face frame whose liveness state is BadColor.
     */
    public interface BadColorCallback {
        void onBadColorResult();
    }

    private static BadColorCallback badColorCallback = null;

    /**
     * Called for a single-face frame whose liveness state is Bad3DStructure.
     */
    public interface Bad3DStructureCallback {
        void onBad3DStructureResult();
    }

    private static Bad3DStructureCallback bad3dStructureCallback = null;

    /**
     * Called for a single-face frame whose liveness state is BadContinuity.
     */
    public interface BadContinuityCallback {
        void onBadContinuityResult();
    }

    private static BadContinuityCallback badContinuityCallback = null;

    public interface NotLiveCallback {
        void onNotLiveCallback();
    }

    private static NotLiveCallback notLiveCallback = null;

    /**
     * Called at most once per action, on the first frame judged live or on a gaze pass.
     */
    public interface LiveDetectPassCallback {
        void onLiveDetectPass();
    }

    private static LiveDetectPassCallback liveDetectPassCallback = null;

    /**
     * Called for each guide frame whose face box fits the guide and whose exposure is acceptable.
     */
    public interface QualityCheckValidCallback {
        void onQualityCheckValid();
    }

    private static QualityCheckValidCallback qualityCheckValidCallback = null;

    /**
     * Called when a guide frame is too dark: by the thresholds in the deprecated path, or by a
     * non-positive brightMean in the current one.
     */
    public interface UnderExposureCallback {
        void onUnderExposure();
    }

    private static UnderExposureCallback underExposureCallback = null;

    /**
     * Only the deprecated qualityCheckForGuide raises this, when mean brightness or the
     * over-exposure ratio is above its threshold.
     */
    public interface OverExposureCallback {
        void onOverExposure();
    }

    private static OverExposureCallback overExposureCallback = null;

    /**
     * Called when a guide frame has no face, or when the face box lies outside the guide
     * rectangle.
     */
    public interface QualityCheckFailCallback {
        void onQualityCheckFail();
    }

    private static QualityCheckFailCallback qualityCheckFailCallback = null;

    /**
     * Called when guidePassNum reaches the configured guide pass count; the counter then restarts
     * at 0.
     */
    public interface QualityCheckSucessCallback {
        void onQualityCheckSucess();
    }

    private static QualityCheckSucessCallback qualityCheckSucessCallback = null;


    /**
     * Created once by initSdk; every detection and grayscale conversion in this class goes through
     * it, so those methods need initSdk to have run.
     */
    private static FaceDetect mFaceDetect;
    private static FaceLiveDetectWrapper mFaceLiveDetectWrapper;
    /**
     * Ten reusable output objects that initSdk fills and liveDetecting receives; the guide checks
     * replace rect with a fresh 20-slot array.
     */
    private static PointF[] point = new PointF[10];
    private static THIDFaceRect[] rect = new THIDFaceRect[10];

    public static int initSdk(Context context, int[] methodsIdx) {

        // Keeps the caller's array itself; it needs at least one element, because element 0
        // becomes the first action.
        positions = methodsIdx;
        for (int i = 0; i < positions.length; i++) {
            DebugLog.log(TAG, "48 positions[" + i + "] = " + positions[i]);
        }

        // The slots are filled with objects because the liveness call receives these arrays as
        // outputs.
        for (int i = 0; i < 10; i++) {
            point[i] = new PointF();
        }

        for (int i = 0; i < 10; i++) {
            rect[i] = new THIDFaceRect();
        }

        // The detector and wrapper are created only once, but the parameters, the first action and
        // the reset below are applied again on every call.
        if (null == mFaceDetect) {
            mFaceDetect = new FaceDetect();
            mFaceDetect.THIDInitFaceDetect();
        }

        if (null == mFaceLiveDetectWrapper) {
            mFaceLiveDetectWrapper = new FaceLiveDetectWrapper();
        }

        FaceLiveDetectWrapper.LiveDetectParamStruct pStruct = new FaceLiveDetectWrapper.LiveDetectParamStruct();
        // Frames are assumed to be 480 wide by 640 high, the same fixed size that the frame-based
        // guide check and getFaceCutImage hard-code.
        pStruct.imageWidth = 480;
        pStruct.imageHeight = 640;
        pStruct.ProcessMaxFrames = LiveDetectConfig.getProcessMaxFrames();
        pStruct.MaxEyeDis = LiveDetectConfig.getMaxEyeDis();

        // Only the first action is given at init; later actions are switched through
        // liveDetectSetMethod.
        int[] MethodsIdx = new int[1];
        MethodsIdx[0] = positions[0];

        DebugLog.log(TAG, "LiveDetectHelperNew---第一个动作--" + MethodsIdx[0]);

        // Cleared so that the first action can raise the pass callback.
        isActioned = false;

        int nRet = mFaceLiveDetectWrapper.liveDetectInit(context, pStruct, MethodsIdx);

        // Reset layout: slot 0 holds the action, slots 1 to 4 hold config values, slot 5 holds 10,
        // and the remaining slots stay 0.
        int[] resetParams = new int[10];
        resetParams[0] = MethodsIdx[0];
        resetParams[1] = LiveDetectConfig.getResetParam1();
        resetParams[2] = LiveDetectConfig.getResetParam2();
        resetParams[3] = LiveDetectConfig.getResetParam3();
        resetParams[4] = LiveDetectConfig.getResetParam4();
        resetParams[5] = 10;

        // Applied after liveDetectInit, so the reset acts on the wrapper that was just set up.
        mFaceLiveDetectWrapper.liveDetectResetMethod(resetParams);

        // Only the init code is returned; the reset call's outcome is not checked.
        return nRet;
    }

    /**
     * Does nothing; the detector and wrapper stay allocated and are reused by the next initSdk.
     */
    @Deprecated
    public static void unInitSdk() {
    }

    /**
     * Counts NoFace frames; it is cleared only by a single-face frame or after its listener fires.
     */
    private static int noFaceNum = 0;

    /**
     * Runs liveness on one frame through the wrapper, then maps the resulting movementLiveState to
     * exactly one listener or to nothing; initSdk must have created the wrapper first.
     */
    public static void startLiveDetect(byte[] data, LiveDetectHelperNewCallback callback) {
        FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
        if (mFaceLiveDetectWrapper == null) {
            Log.d(TAG, "startLiveDetect(), mFaceLiveDetectWrapper is null");
        }

        mFaceLiveDetectWrapper.liveDetecting(data, result, rect, point);

        // Local copy of the current action, read once per frame for the gaze check below.
        final int curActionIndex = getCurActionIndex();
        // Example: with a maximum of 5 and the check enabled, the sixth counted NoFace frame fires
        // the listener and resets the counter, so the next firing needs six more.
        if (LiveDetect.THIDMovementLiveState.NoFace == result.movementLiveState) {
            noFaceNum++;
            if (noFaceNum > LiveDetectConfig.getNoFaceMaxCount() && LiveDetectConfig.isNoFaceCheckEnabled()) {
                Log.e("result", "活检不通过，无人脸");
                if (noFaceCallback != null) {
                    noFaceCallback.onNoFaceResult();
                }
                noFaceNum = 0;
            }
        } else if (LiveDetect.THIDMovementLiveState.NotSingleFace == result.movementLiveState) {
            multiFaceNum++;
            if (multiFaceNum > LiveDetectConfig.getNotSingleFaceMaxCount() && LiveDetectConfig.isNotSingleFaceCheckEnabled()) {
                Log.e("result", "活检不通过，多人脸");
                if (notSingleFaceCallback != null) {
                    notSingleFaceCallback.onNotSingleFaceResult();
                }
                multiFaceNum = 0;
            }
        } else if (1 == result.faceNum) {
            noFaceNum = 0;
            multiFaceNum = 0;
            // A gaze action can also pass without an IsLive state, once setGazeSucceed(true) has
            // been called from outside.
            if (LiveDetect.THIDMovementLiveState.IsLive == result.movementLiveState || (curActionIndex == ACTION_GAZE && gazeSucceed)) {
                if (!isActioned) {
                    isActioned = true;

                    Log.e("result", "活检通过");
                    Log.e("gaze", "活检通过" + "   gazeSucceed = " + gazeSucceed + " , ACTION_GAZE = " + ACTION_GAZE);

                    // Resetting the action to 10 turns off the gaze shortcut until the next action
                    // is set.
                    fps = 0;
                    setCurActionIndex(10);

                    ImageFileUtils.setCaptureIndex(0);

                    if (liveDetectPassCallback != null) {
                        liveDetectPassCallback.onLiveDetectPass();
                    }
                }
            } else {
                // Only the states named below reach a listener; any other non-live state is
                // ignored.
                if (LiveDetect.THIDMovementLiveState.Bad3DStructure == result.movementLiveState) {
                    Log.e("result", "活检不通过，3d检测失败");
                    if (bad3dStructureCallback != null) {
                        bad3dStructureCallback.onBad3DStructureResult();
                    }
                } else if (LiveDetect.THIDMovementLiveState.BadColor == result.movementLiveState) {
                    Log.e("result", "活检不通过，肤色检测失败");
                    if (badColorCallback != null) {
                        badColorCallback.onBadColorResult();
                    }
                } else if (LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState) {
                    Log.e("result", "活检不通过，连续性检测失败");
                    if (badContinuityCallback != null) {
                        badContinuityCallback.onBadContinuityResult();
                    }
                } else if (LiveDetect.THIDMovementLiveState.FaceDetectError == result.movementLiveState
                        || LiveDetect.THIDMovementLiveState.BadMovementType == result.movementLiveState
                        || LiveDetect.THIDMovementLiveState.LiveDetectError == result.movementLiveState) {
                    Log.e("result", "活检不通过，互斥动作 result.movementLiveState = " + result.movementLiveState.ordinal());
                    if (badMovementCallback != null) {
                        badMovementCallback.onBadMovementTypeResult();
                    }
                }
            }
        }
    }


    public interface LiveDetectHelperNewCallback {
        void onResult(int actionIndex);

        void onResult(int actionIndex, Object result);
    }

    /**
     * Returns the shared array itself, so its contents and length (10 or 20) depend on which
     * method wrote it last.
     */
    public static THIDFaceRect[] getRect() {
        return rect;
    }

    /**
     * Consecutive acceptable guide frames; any rejected frame sets it back to 0.
     */
    private static int guidePassNum = 0;
    private static int multiFaceNum = 0;

    // 引导上传品质检测和位置检测
    @Deprecated
    public static void qualityCheckForGuide(byte[] data, THIDFaceRect guideTHIDFaceRect, QualityCheckCallback callback) {
        // Saves the frame to 0.jpg, waits for the save, decodes the file, detects faces, checks
        // the mirrored box against the guide, then measures lighting on a face crop.
        ImageFileUtils.setCaptureMode(0);

        // await blocks the calling thread until the save callback runs; an interrupt is only
        // printed, and the method goes on to read the file.
        mFileSaved = new CountDownLatch(1);
        ImageFileUtils.saveImageAsync(data, mFileCallback);
        // The frame is read back from the file, so wait until the save has finished.
        try {
            mFileSaved.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // bitmap相关操作
        String filePath = ImageFileUtils.getImageDir() + File.separator + "0.jpg";

        // 读取图片
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // If the file cannot be decoded, no listener fires and the cleanup in this block does not
        // run.
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            byte[] grayData = bitmapToGrayByteArray(bitmap, width, height);
            System.gc();

            Rect _rect = new Rect();
            _rect.left = 0;
            _rect.top = 0;
            _rect.right = width;
            _rect.bottom = height;

            // faceNum goes in as the capacity of the rect array (20) and comes back as the number
            // of faces found.
            int minFaceSize = 40;
            int faceNum[] = new int[]{20};
            THIDFaceRect[] rect = new THIDFaceRect[20];
            for (int i = 0; i < 20; i++) {
                rect[i] = new THIDFaceRect();
            }

            int nRet = mFaceDetect.THIDFaceDetectVer(1, grayData, width, height, _rect, minFaceSize, width, rect, faceNum);

            // Stored in the static fields so that getFaceNum, getRect and getFaceInfo reflect this
            // check.
            LiveDetectHelper.faceNum = faceNum[0];
            LiveDetectHelper.rect = rect;

            DebugLog.log(TAG, "233 faceNum[0] = " + faceNum[0]);

            if (faceNum[0] > 0) {
                // Mirrors the box horizontally to match the guide's coordinates. Example: width
                // 480, box left 100 and right 300 give a mirrored left of 180 and right of 380.
                int left = width - rect[0].right;
                int right = width - rect[0].left;

                DebugLog.log(TAG, "198 left= " + left + " right =  " + right);

                if (guideTHIDFaceRect.left <= left && guideTHIDFaceRect.top <= rect[0].top &&
                        guideTHIDFaceRect.right >= right && guideTHIDFaceRect.bottom >= rect[0].bottom) {
                    // 裁剪人脸区域后做光照检测

                    String filePathCutted = ImageFileUtils.getImageDir() + File.separator + "0.jpg";
                    // The same file is decoded again, faces are detected again, and the first face
                    // is cropped; a null crop ends the call with no listener fired.
                    Bitmap cuttedBitmap = getCuttedBitmap(filePathCutted);

                    if (cuttedBitmap == null) {
                        return;
                    }

                    int widthCutted = cuttedBitmap.getWidth();
                    int heightCutted = cuttedBitmap.getHeight();

                    byte[] grayDataCutted = bitmapToGrayByteArray(cuttedBitmap, widthCutted, heightCutted);
                    System.gc();

                    float[] avgBrightness = new float[]{0};
                    float[] diffBrightness = new float[]{0};
                    float[] overExposureRate = new float[]{0};
                    float[] underExposureRate = new float[]{0};
                    // The detector writes its results into the one-element arrays.
                    mIllumineDetect.THIDIllumineDetect(grayDataCutted, widthCutted, heightCutted, avgBrightness, diffBrightness, overExposureRate, underExposureRate);

                    DebugLog.log(TAG, "平均=" + avgBrightness[0] + " 方差=" + diffBrightness[0] + " 过曝=" + overExposureRate[0] + " 欠曝=" + underExposureRate[0]);

                    // MX4 机型使用放宽的欠曝阈值
                    if (!Build.MODEL.equals("MX4")) {
                        // Under-exposure is tested first, so a frame that is both too dark by one
                        // measure and too bright by another counts as under-exposed.
                        if (avgBrightness[0] < LiveDetectConfig.getUnderExposureMeanThreshold() || underExposureRate[0] > LiveDetectConfig.getUnderExposureRatioThreshold()) {
                            guidePassNum = 0;
                            if (underExposureCallback != null) {
                                underExposureCallback.onUnderExposure();
                            }
                        } else if (avgBrightness[0] > LiveDetectConfig.getOverExposureMeanThreshold() || overExposureRate[0] > LiveDetectConfig.getOverExposureRatioThreshold()) {
                            guidePassNum = 0;
                            if (overExposureCallback != null) {
                                overExposureCallback.onOverExposure();
                            }
                        } else {
                            if (qualityCheckValidCallback != null) {
                                qualityCheckValidCallback.onQualityCheckValid();
                            }
                            // Counted only after the valid listener has been called, and checked
                            // against the pass count below.
                            guidePassNum++;
                        }
                    } else {
                        // Looser under-exposure limits: the mean limit drops by 10 and the ratio
                        // limit rises by 0.1, so 70 and 0.3 would become 60 and 0.4.
                        if (avgBrightness[0] < LiveDetectConfig.getUnderExposureMeanThreshold() - 10 || underExposureRate[0] > LiveDetectConfig.getUnderExposureRatioThreshold() + 0.1) {
                            guidePassNum = 0;
                            if (underExposureCallback != null) {
                                underExposureCallback.onUnderExposure();
                            }
                        } else if (avgBrightness[0] > LiveDetectConfig.getOverExposureMeanThreshold() || overExposureRate[0] > LiveDetectConfig.getOverExposureRatioThreshold()) {
                            guidePassNum = 0;
                            if (overExposureCallback != null) {
                                overExposureCallback.onOverExposure();
                            }
                        } else {
                            if (qualityCheckValidCallback != null) {
                                qualityCheckValidCallback.onQualityCheckValid();
                            }
                            guidePassNum++;
                        }
                    }

                    // Example: with a pass count of 3, the third acceptable frame in a row fires
                    // success and sets the counter back to 0.
                    if (guidePassNum >= LiveDetectConfig.getGuidePassCount()) {
                        guidePassNum = 0;

                        Log.e("result", "引导通过");
                        if (qualityCheckSucessCallback != null) {
                            qualityCheckSucessCallback.onQualityCheckSucess();
                        }
                    }

                } else {
                    guidePassNum = 0;

                    Log.e("result", "引导不通过，矩形框不在指定范围内");
                    if (qualityCheckFailCallback != null) {
                        qualityCheckFailCallback.onQualityCheckFail();
                    }
                }
            } else {
                guidePassNum = 0;

                Log.e("result", "引导不通过，无人脸");
                if (qualityCheckFailCallback != null) {
                    qualityCheckFailCallback.onQualityCheckFail();
                }
            }

            // rect[0] is logged even when no face was found.
            DebugLog.log(TAG, "198 rect[0].left = " + rect[0].left + " rect[0].top = " + rect[0].top + " rect[0].right = " + rect[0].right + " rect[0].bottom = " + rect[0].bottom + "faceDetectSDK nRet=" + nRet + " FaceNum=" + faceNum[0]);

            bitmap.recycle();
            System.gc();
            // Restores capture mode 0 and deletes 0.jpg, so the next call writes a new file.
            ImageFileUtils.setCaptureMode(0);
            ImageFileUtils.deleteFile(ImageFileUtils.getImageDir(), "0.jpg");

            // 打印引导框
            DebugLog.log(TAG, "198 guideTHIDFaceRect.left = " + guideTHIDFaceRect.left +
                    " guideTHIDFaceRect.top = " + guideTHIDFaceRect.top +
                    " guideTHIDFaceRect.right = " + guideTHIDFaceRect.right +
                    " guideTHIDFaceRect.bottom = " + guideTHIDFaceRect.bottom);
        }

    }


    /**
     * Set from outside through setGazeSucceed; startLiveDetect reads it only while the current
     * action is ACTION_GAZE.
     */
    private static boolean gazeSucceed = false;

    /**
     * Current guide check: converts the frame to grayscale, runs liveness and face detection on
     * it, scores quality on the first box, and, if asked, applies the guide and brightness rules;
     * it returns the score, or null when the face is missing or outside the guide.
     */
    public static THIDFaceQualityScore qualityCheckForGuide(THIDFaceRect guideTHIDFaceRect, byte[] data, boolean isQualityCheck) {

        byte[] retData = null;
        // The YUV-to-RGB conversion only runs when UvcInputAPI.isSoLoaded is true.
        if (UvcInputAPI.isSoLoaded) {
            retData = ImageFileUtils.getRgbBuffer();
            UvcInputAPI.UVCYuvtoRgb(480, 640, data , retData);
        }

        THIDFaceQualityScore quality = null;
        // 480 by 640 gives 307200 bytes, one per pixel.
        byte[] grayData = new byte[480 * 640];
        mFaceDetect.ARGBtoGray(retData, grayData, 480, 640);

        FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
        // Liveness runs on this frame only so that its movementLiveState can reject BadContinuity
        // frames below.
        mFaceLiveDetectWrapper.liveDetecting(data, result, rect, point);

        Rect _rect = new Rect();
        _rect.left = 0;
        _rect.top = 0;
        _rect.right = 480;
        _rect.bottom = 640;
        // 480 / 12 is 40, the same minimum face size the other detection paths use.
        int minFaceSize = 480 / 12;

        int faceNum[] = new int[]{20};
        // Replaces the shared rect with a new 20-slot array, so getRect and getFaceInfo see this
        // frame's detection.
        rect = new THIDFaceRect[20];
        for (int i = 0; i < 20; i++) {
            rect[i] = new THIDFaceRect();
        }

        mFaceDetect.THIDFaceDetectVer(1, grayData, 480, 640,
                _rect, minFaceSize, 480, rect, faceNum);
        LiveDetectHelper.faceNum = faceNum[0];

        // 该函数需要提前做数据格式转换
        quality = new THIDFaceQualityScore();

        int[] faceRect = new int[4];
        faceRect[0] = rect[0].left;
        faceRect[1] = rect[0].top;
        faceRect[2] = rect[0].right;
        faceRect[3] = rect[0].bottom;
        // Quality is scored on rect[0] before the face count is checked.
        mFaceDetect.THIDGetFaceQualityFast(grayData, faceRect, quality, 480, 640);

        // When isQualityCheck is false, the score is returned with no listener call and no change
        // to guidePassNum.
        if (isQualityCheck) {
            // A BadContinuity frame is handled like a frame with no face.
            if (faceNum[0] > 0 && LiveDetect.THIDMovementLiveState.BadContinuity != result.movementLiveState) {

                int left = 480 - rect[0].right;
                int right = 480 - rect[0].left;

                if (guideTHIDFaceRect.left <= left && guideTHIDFaceRect.top <= rect[0].top
                        && guideTHIDFaceRect.right >= right && guideTHIDFaceRect.bottom >= rect[0].bottom) {

                    // The only exposure rule here is brightMean above zero; this path never
                    // reports over-exposure.
                    if (quality.brightMean > 0) {
                        if (qualityCheckValidCallback != null) {
                            qualityCheckValidCallback.onQualityCheckValid();
                        }
                        guidePassNum++;
                    } else {
                        guidePassNum = 0;
                        if (underExposureCallback != null) {
                            underExposureCallback.onUnderExposure();
                        }
                    }

                    if (guidePassNum >= LiveDetectConfig.getGuidePassCount()) {
                        guidePassNum = 0;

                        Log.e("result", "引导通过");
                        if (qualityCheckSucessCallback != null) {
                            qualityCheckSucessCallback.onQualityCheckSucess();
                        }
                    }
                } else {
                    guidePassNum = 0;

                    Log.e("result", "引导不通过，矩形框不在指定范围内");
                    if (qualityCheckFailCallback != null) {
                        qualityCheckFailCallback.onQualityCheckFail();
                    }
                    // Returning null tells the caller that this frame failed the guide.
                    quality = null;
                }
            } else {
                guidePassNum = 0;

                Log.e("result", "引导不通过，无人脸");
                if (qualityCheckFailCallback != null) {
                    qualityCheckFailCallback.onQualityCheckFail();
                }
                quality = null;
            }

        }

        return quality;
    }

    /**
     * Loads the raw image, detects faces, and measures lighting on a face crop or on the whole
     * image; the lighting values only go to the debug log. Returns the face count, or 0 when the
     * image cannot be loaded.
     */
    @Deprecated
    public static int qualityCheck(QualityCheckCallback callback) {
        // bitmap相关操作
        Bitmap bitmap = ImageFileUtils.loadBitmap(ImageFileUtils.getRawImagePath(), 1);
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            byte[] grayData = bitmapToGrayByteArray(bitmap, width, height);
            System.gc();

            Rect frameRect = new Rect();
            frameRect.left = 0;
            frameRect.top = 0;
            frameRect.right = width;
            frameRect.bottom = height;

            int minFaceSize = 40;
            int faceNum[] = new int[]{20};
            THIDFaceRect[] rect = new THIDFaceRect[20];
            for (int i = 0; i < 20; i++) {
                rect[i] = new THIDFaceRect();
            }

            int nRet = mFaceDetect.THIDFaceDetectVer(1, grayData, width, height, frameRect,
                    minFaceSize, width, rect, faceNum);
            DebugLog.log(TAG, "197 faceDetectSDK nRet=" + nRet + "FaceNum=" + faceNum
                    + " rect[0].left = " + rect[0].left + " rect[0].top = " + rect[0].top +
                    " rect[0].right = " + rect[0].right + " rect[0].bottom = " + rect[0].bottom);

            if (faceNum[0] > 0) {

                float[] avgBrightness = new float[]{0};
                float[] diffBrightness = new float[]{0};
                float[] overExposureRate = new float[]{0};
                float[] underExposureRate = new float[]{0};
                Bitmap croppedBitmap = null;
                // The config decides whether lighting is measured on the first face box or on the
                // whole image.
                if (LiveDetectConfig.isCropByFaceRect()) {
                    croppedBitmap = ImageFileUtils.cropBitmap(ImageFileUtils.getRawImagePath(), rect[0]);
                } else {
                    croppedBitmap = ImageFileUtils.loadBitmap(ImageFileUtils.getRawImagePath(), 1);
                }
                int croppedWidth = croppedBitmap.getWidth();
                int croppedHeight = croppedBitmap.getHeight();
                byte[] croppedBitmapGray = bitmapToGrayByteArray(croppedBitmap, croppedWidth, croppedHeight);

                mIllumineDetect.THIDIllumineDetect(croppedBitmapGray, croppedWidth, croppedHeight, avgBrightness, diffBrightness, overExposureRate, underExposureRate);
                DebugLog.log(TAG, "平均=" + avgBrightness[0] + "方差=" + diffBrightness[0] + "\n过曝=" + overExposureRate[0] + " 欠曝=" + underExposureRate[0]);

                // ARGB 像素转为 RGB 字节
                byte[] data = new byte[width * height * 3];
                ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
                bitmap.copyPixelsToBuffer(byteBuffer);
                byte[] array = byteBuffer.array();
                for (int i = 0; i < width * height; i++) {
                    System.arraycopy(array, i * 4, data, i * 3, 3);
                }

                croppedBitmap.recycle();
            }

            bitmap.recycle();
            System.gc();

            return faceNum[0];
        }

        return 0;
    }

    /**
     * Decodes the file, detects faces, and returns a crop of the first face, or null if decoding
     * fails or no face is found; the caller owns the returned bitmap.
     */
    public static Bitmap getCuttedBitmap(String filePath) {
        Bitmap result = null;

        Bitmap bitmap = ImageFileUtils.decodeBitmap(filePath);
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            byte[] grayData = bitmapToGrayByteArray(bitmap, width, height);
            // The debug copies are written only when debug saving is enabled in the config.
            if (LiveDetectConfig.isDebugSaveEnabled()) {
                ImageFileUtils.saveRawData(grayData, "/sdcard/raw_pic");
            }

            Rect frameRect = new Rect();
            frameRect.left = 0;
            frameRect.top = 0;
            frameRect.right = width;
            frameRect.bottom = height;

            int minFaceSize = 40;
            int faceNum[] = new int[]{20};
            THIDFaceRect[] rect = new THIDFaceRect[20];
            for (int i = 0; i < 20; i++) {
                rect[i] = new THIDFaceRect();
            }

            mFaceDetect.THIDFaceDetectVer(1, grayData, width, height, frameRect,
                    minFaceSize, width, rect, faceNum);

            if (faceNum[0] > 0) {
                DebugLog.log(TAG, " +++ 341 ++++ faceNum[0] = " + faceNum[0]);
                result = ImageFileUtils.cropBitmap(filePath, rect[0]);
                if (LiveDetectConfig.isDebugSaveEnabled()) {
                    ImageFileUtils.saveBitmap(result, "/sdcard/Pictures/1.jpg");
                }
            }

            // Only the decoded source is recycled; the crop is left to the caller.
            bitmap.recycle();
        }

        return result;
    }


    // 检测所截图片（bitmap）
    public static int liveDetectForCheck(Bitmap bitmap) {
        // Converts the bitmap to grayscale and runs the native liveness process on it with a
        // 34-int result array; returns element 2 of that array, or 0 for a null bitmap.
        int result = 0;
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            byte[] grayData = bitmapToGrayByteArray(bitmap, width, height);

            Rect frameRect = new Rect();
            frameRect.left = 0;
            frameRect.top = 0;
            frameRect.right = width;
            frameRect.bottom = height;

            int faceNum[] = new int[]{20};
            THIDFaceRect[] rect = new THIDFaceRect[20];
            for (int i = 0; i < 20; i++) {
                rect[i] = new THIDFaceRect();
            }

            int[] nRetFrame = new int[34];
            // Elements 0 to 2 are set before the call; element 2 is read back as the result.
            nRetFrame[0] = 1;
            nRetFrame[1] = 0;
            nRetFrame[2] = 0;
            FaceLiveDetect.jniLiveDetectProcess(grayData, nRetFrame);

            result = nRetFrame[2];
        }

        return result;
    }

    // ARGB 位图转灰度数据
    private static byte[] bitmapToGrayByteArray(Bitmap bitmap, int width, int height) {
        // The buffer holds 4 bytes per pixel, which matches ARGB_8888 bitmaps; the conversion
        // needs mFaceDetect, so initSdk must have run.
        byte[] grayData = null;
        ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] array = byteBuffer.array();

        grayData = new byte[width * height];
        mFaceDetect.ARGBtoGray(array, grayData, width, height);
        System.gc();

        return grayData;
    }

    /**
     * Switches to the action in methodsIdx[0]; idle blocks the pass callback, and any other action
     * re-arms it; the array needs at least one element.
     */
    public static void liveDetectSetMethod(int methodsIdx[]) {
        DebugLog.log(TAG, "328  methodIdx[0] = " + methodsIdx[0]);

        if (LiveDetectHelper.ACTION_IDLE == methodsIdx[0]) {
            isActioned = true;
        } else {
            isActioned = false;
        }
        setCurActionIndex(methodsIdx[0]);

        // The action index is stored even when the wrapper is missing, in which case only a log
        // line records it.
        if (mFaceLiveDetectWrapper != null) {
            mFaceLiveDetectWrapper.liveDetectSetMethod(methodsIdx);
        } else {
            DebugLog.log(TAG, "mFaceLiveDetectWrapper is null");
        }
    }

    public static int getFps() {
        return fps;
    }

    public static void setFps(int fps) {
        LiveDetectHelper.fps = fps;
    }

    public static int getCurActionIndex() {
        return curActionIndex;
    }

    public static void setCurActionIndex(int curActionIndex) {
        LiveDetectHelper.curActionIndex = curActionIndex;
    }

    public static boolean isHasSetMethod() {
        return hasSetMethod;
    }

    public static void setHasSetMethod(boolean hasSetMethod) {
        LiveDetectHelper.hasSetMethod = hasSetMethod;
    }

    public static FaceLiveDetectWrapper getmFaceLiveDetectWrapper() {
        return mFaceLiveDetectWrapper;
    }

    public static void setmFaceLiveDetectWrapper(FaceLiveDetectWrapper mFaceLiveDetectWrapper) {
        LiveDetectHelper.mFaceLiveDetectWrapper = mFaceLiveDetectWrapper;
    }

    /**
     * These setters are instance methods but write static fields, so the last call from any
     * instance replaces the listener for all; passing null turns that event off.
     */
    public void setNoFaceCallback(NoFaceCallBack noFaceCallback) {
        LiveDetectHelper.noFaceCallback = noFaceCallback;
    }

    public void setNotSingleFaceCallback(NotSingleFaceCallback notSingleFaceCallback) {
        LiveDetectHelper.notSingleFaceCallback = notSingleFaceCallback;
    }

    public void setBadMovementCallback(BadMovementCallback badMovementCallback) {
        LiveDetectHelper.badMovementCallback = badMovementCallback;
    }

    public void setBadColorCallback(BadColorCallback badColorCallback) {
        LiveDetectHelper.badColorCallback = badColorCallback;
    }

    public void setBad3dStructureCallback(Bad3DStructureCallback bad3dStructureCallback) {
        LiveDetectHelper.bad3dStructureCallback = bad3dStructureCallback;
    }

    public void setBadContinuityCallback(BadContinuityCallback badContinuityCallback) {
        LiveDetectHelper.badContinuityCallback = badContinuityCallback;
    }

    public void setNotLiveCallback(NotLiveCallback notLiveCallback) {
        LiveDetectHelper.notLiveCallback = notLiveCallback;
    }

    public void setLiveDetectPassCallback(LiveDetectPassCallback liveDetectPassCallback) {
        LiveDetectHelper.liveDetectPassCallback = liveDetectPassCallback;
    }

    public void setUnderExposureCallback(UnderExposureCallback underExposureCallback) {
        LiveDetectHelper.underExposureCallback = underExposureCallback;
    }

    public void setOverExposureCallback(OverExposureCallback overExposureCallback) {
        LiveDetectHelper.overExposureCallback = overExposureCallback;
    }

    public void setQualityCheckFailCallback(QualityCheckFailCallback qualityCheckFailCallback) {
        LiveDetectHelper.qualityCheckFailCallback = qualityCheckFailCallback;
    }

    public void setQualityCheckSucessCallback(QualityCheckSucessCallback qualityCheckSucessCallback) {
        LiveDetectHelper.qualityCheckSucessCallback = qualityCheckSucessCallback;
    }

    public void setQualityCheckValidCallback(QualityCheckValidCallback qualityCheckValidCallback) {
        LiveDetectHelper.qualityCheckValidCallback = qualityCheckValidCallback;
    }

    /**
     * Widens the face box to 1.2 times its width and 1.5 times its height, moves it up 10 pixels,
     * and clamps it to a 480 by 640 frame. Example: box 100,200,300,400 becomes left 80, top 140,
     * right 320, bottom 440, a 240 by 300 crop.
     */
    private static Bitmap getFaceCutImage(Bitmap bitmap, THIDFaceRect THIDFaceRect1) {
        Bitmap bmpCut = null;
        if (bitmap != null) {
            if (THIDFaceRect1 != null) {

                int left = THIDFaceRect1.left;
                int top = THIDFaceRect1.top;
                int right = THIDFaceRect1.right;
                int bottom = THIDFaceRect1.bottom;

                int t = THIDFaceRect1.top;
                int b = THIDFaceRect1.bottom;
                int l = THIDFaceRect1.left;
                int r = THIDFaceRect1.right;

                DebugLog.log("info", "人脸特征框t=" + t + "b=" + b + "l=" + l + "r=" + r);
                int h = b - t;
                int w = r - l;

                int nw = (int) (w * 1.2);
                int nh = (int) (h * 1.5);

                // Subtracting 10 from both top and bottom moves the window up without changing its
                // height.
                top = top - (nh - h) / 2 - 10;
                bottom = bottom + (nh - h) / 2 - 10;
                left = left - (nw - w) / 2;
                right = right + (nw - w) / 2;

                // Clamping at an edge keeps the widened size where possible: the window is pinned
                // to the edge and extended to nh or nw.
                if (top < 0) {
                    top = 0;
                    bottom = nh;
                }

                // If the widened height is over 640, top is clamped to 0 and the crop becomes
                // shorter than nh.
                if (bottom > 640) {
                    bottom = 640;
                    top = 640 - nh;
                    if (top < 0) {
                        top = 0;
                    }
                }

                if (left < 0) {
                    left = 0;
                    right = nw;
                }

                if (right > 480) {
                    right = 480;
                    left = 480 - nw;
                    if (left < 0) {
                        left = 0;
                    }
                }

                bmpCut = Bitmap.createBitmap(bitmap, left, top, right - left,
                        bottom - top);
            }
        }
        return bmpCut;
    }

    /**
     * Detects faces in the bitmap and, if the first box is not all zeros, saves an enlarged face
     * crop under the given name and returns true; an all-zero box returns false with nothing
     * saved.
     */
    public static boolean faceClipping(Bitmap bitmap, String name) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth()
                * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] array = byteBuffer.array();

        byte[] m_imageGray = new byte[bitmap.getWidth() * bitmap.getHeight()];

        mFaceDetect.ARGBtoGray(array, m_imageGray, bitmap.getWidth(), bitmap.getHeight());

        Rect frameRect = new Rect();
        frameRect.left = 0;
        frameRect.top = 0;
        frameRect.right = bitmap.getWidth();
        frameRect.bottom = bitmap.getHeight();

        int minFaceSize = 40;
        int width = bitmap.getWidth();
        int faceNum[] = new int[]{20};
        THIDFaceRect[] rect = new THIDFaceRect[20];
        for (int i = 0; i < 20; i++) {
            rect[i] = new THIDFaceRect();
        }

        mFaceDetect.THIDFaceDetectVer(1, m_imageGray, bitmap.getWidth(),
                bitmap.getHeight(), frameRect, minFaceSize, width, rect, faceNum);

        boolean flag; // 轮廓判断
        int l1 = rect[0].left;
        int t1 = rect[0].top;
        int r1 = rect[0].right;
        int b1 = rect[0].bottom;

        // An all-zero first box is taken to mean that no face was found.
        if (l1 == 0 && t1 == 0 && r1 == 0 && b1 == 0) {
            flag = false;
        } else {
            flag = true;

            int mouth_faceno = rect[0].left;

            float clarity[] = new float[1];
            clarity[0] = 0f;
            float background[] = new float[1];
            background[0] = 0f;
            float mean[] = new float[1];
            mean[0] = 0f;
            float var[] = new float[1];
            var[0] = 0f;

            Bitmap faceImage = getFaceCutImage(bitmap, rect[0]);

            // The crop is saved with index 6 and the caller's name.
            ImageFileUtils.saveBitmap(faceImage, 6, name);

            System.gc();
        }
        return flag;
    }





    /**
     * Lets the caller mark a gaze action as done; the next single-face frame while ACTION_GAZE is
     * current then raises the pass listener.
     */
    public static void setGazeSucceed(boolean succeed) {
        gazeSucceed = succeed;
    }

    public static boolean isGazeSucceed() {
        return gazeSucceed;
    }

    /**
     * Clears the consecutive-pass counter, so the next guide success needs a full run of good
     * frames.
     */
    public static void resetGuilderCount() {
        guidePassNum = 0;
    }


    public interface QualityCheckCallback {

        void onResult();

        void onResult(int nRet);
    }




    private static boolean liveDetectStarted;

    /** The face box of the last guide check, or null when it found no face. */
    public static THIDFaceRect getFaceInfo() {
        return faceNum > 0 ? rect[0] : null;
    }

    /** Starts counting frames for the given action. */
    public static void fpsCountByAction(int action) {
        // Also sets the current action, so a later startLiveDetect frame applies the gaze shortcut
        // when action is ACTION_GAZE; isActioned is left as it is.
        fps = 0;
        setCurActionIndex(action);
    }

    /** Marks whether an action's detection has started. */
    public static void updateStartLiveDetect(boolean started) {
        liveDetectStarted = started;
    }
}
