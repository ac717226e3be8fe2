/*
 * Holds the detection flow's configuration and last results as static state: public compile-time
 * switches plus private fields with defaults for thresholds, limits, action lists, watermark,
 * image saving and identity data. Most getters are static, but most setters are instance methods
 * that still write the static fields, so a value set through any instance changes what every
 * caller reads through the class. Several getters, such as getName or getLongestTimeForLook, are
 * instance methods too and need an object even though they read shared state. Values live for the
 * whole process until overwritten.
 */
package com.dravelin.facelivedetection.data;

public class ValueUtils {

    /**
     * The public final booleans are compile-time constants inlined into callers, so flipping one
     * takes a rebuild of every class that reads it, and a branch guarded by a false one, such as
     * OPEN_LOG, can be dropped by the compiler.
     */
    public final static boolean OPEN_SOUND = true;

    public final static boolean SOUND_BREAKABLE = false;

    public final static boolean OPEN_LOG = false;//是否启用日志

    public final static boolean is5ik = false;//策略：true 5宫格， false 3宫格

    public final static boolean isCheckNoFace = true;//检查无人脸与已经开始后依然有人脸在的情况  （自行决定）

    public final static boolean isCheckMoreFace = true;//检查是否多张人脸出现  （默认true）

    public final static boolean isCheckBadColor = true;//是否启用皮肤区域的颜色检测

    public final static boolean isCheckBadContinuity = true;//是否启用颜色连续性检测 （默认true）

    public final static boolean isCheckBad3DStructure = true;//是否启用 3D算法  （默认true）

    /**
     * The private fields below start at the defaults written here and keep them until a setter
     * runs; no setter checks range, null or ordering.
     */
    private static boolean isDebug = false;

    private static boolean needGuide = true;

    private static boolean needCheck = false;

    private static String idNum;

    private static String name;

    /**
     * Image arrays are kept by reference, not copied, and as static fields they stay reachable
     * after a run ends until a setter replaces them.
     */
    private static byte[] imageArrForWater;//带水印

    private static byte[] imageArrForCut;//裁剪

    private static byte[] imageArrForThumb;//缩放

    /**
     * These hold the last values written until a setter overwrites them, so reading them before a
     * run sets them returns what an earlier run left, or null and false at startup.
     */
    private static String reasonForFail;//识别失败原因

    private static boolean isCheckSuccess;//是否识别成功

    private static String version;//版本信息

    private static String versionForSdk;//与sdk相对的版本

    private static String dateForRelease;//版本更新日期

    /**
     * thresholdFacesNum (5) is a separate limit from multiFaceNum (3) and from
     * ConstantValues.MAX_FACE_NUM (20).
     */
    private static int thresholdFacesNum = 5;//最大人脸检测数量

    /**
     * Both bright-mean bounds are plain floats set separately with no check, so a caller must keep
     * the minimum (30) below the maximum (200) for a valid window to exist.
     */
    private static float thresholdBrightMeanMax = 200;//亮度平均值阈值

    private static float thresholdBrightMeanMin = 30;//亮度最小值阈值

    private static float thresholdUnderExposure = 0.3f;//过暗

    private static float thresholdOverExposure = 0.4f;//过曝

    //活体构造方法传入参数

    private static boolean isLiveTimeSettable = true;//可否允许设置最大沉默（静默）时间

    private static boolean isNoFaceInterrupted = true;//当无人脸的情况是否终止检测

    private static boolean isMultiFaceInterrupted = true;//当存在多张人脸的情况是否终止检测

    private static boolean isRandomable = true;//是否使用随机策略（否则根据自定义的Action模型中的第几个排list）

    /**
     * Kept as a string of digit characters, like types below whose comment lists 1, 2 and 4 for
     * "124"; as an int the leading zero would be lost, and 012 in Java source is even the octal
     * literal for 10.
     */
    private static String actions = "012";//健康版所适用的动作动作

    private static int singleActionDectTime = 8;//单个动作验证次数

    private static String types = "124";//健康版所适用的提示类型（1，2，4）

    /**
     * Default 100, readable statically; its setter accepts any value, zero and negatives included.
     */
    private static int curProcessMaxNum = 100;//进度条最大值 (默认100)

    private static int frameScale = 100;//默认为100,抽帧比例基数（单位：百分比），高性能机可减少，低性能则增多；

    /**
     * 主动动作时的缩放比例
     * 原始人脸宽，高 * activeMovementScale /100
     */
    private static int activeMovementScale = 100;

    /**
     * 被动动作时的缩放比例
     * 原始人脸宽，高 * unActiveMovementScale /100
     */
    private static int unActiveMovementScale = 120;

    private static int processMaxFrames = 60;//每个动作进行动态检验的最大帧数（主要用于被动动作检测）

    /**
     * maxEyeDis (80) is a different field from maxEyeDistance (20) further down, with its own
     * static getter.
     */
    private static int maxEyeDis = 80;//允许的双眼最大距离限制

    private static int longestTimeForLook = 20;//允许的拍摄直视镜头的静默时间

    private static int noFaceNum = 3;//允许无人脸数量上限

    private static int multiFaceNum = 3;//允许多人脸数量上限

    private static int liveTimeCount = 20;//允许的拍摄总时间（秒）

    private static boolean isWaterable = false;//是否可允许加水印

    private static String waterTitle = "内部专用";//水印内容

    private static String waterPositions = "4";//水印位置

    private static boolean isAddRectable = true;//是否加区域

    private static boolean isSizeSetable = true; //是否手动设置人脸框 和 椭圆框

    /**
     * 缩略图是否启用
     */
    private static boolean isThumbSavable = false;

    private static boolean isCuttable = false;//能否裁切

    /**
     * The two save flags are set independently; isSaveSdcard has a static setter while
     * isPgpSaveSdcard needs an instance.
     */
    private static boolean isSaveSdcard = true;//是否指定存储，不保存直接回调byte数组

    private static boolean isPgpSaveSdcard = true;//保存到PGP中的图片是否保存路径

    /**
     * maxImgNum and savePicMax both default to 5 but are separate fields with separate setters, so
     * changing one leaves the other at 5.
     */
    private static int maxImgNum = 5;//获取的同一人脸图片的最大数量

    private static int intervalImgNum = 2;//间隔存储数量

    private static int selectImgNum = 1;//选取的最清晰图片数量

    private static int savePicMax = 5;//最大存储张数

    /**
     * These ten min and max fields each default to 20, so every minimum equals its maximum until
     * set; their getters and setters are all instance methods.
     */
    private static int maxEyeDistance = 20;//取最大最小眼睛距离  (暂时未添加此参数)

    private static int minEyeDistance = 20;//取最大最小眼睛距离 (暂时未添加此参数)

    private static int maxLight = 20;//取最大最小亮度 (暂时未添加此参数)

    private static int minLight = 20;//取最大最小亮度 (暂时未添加此参数)

    private static int maxEulerAngle = 20;//取最大最小角度 (暂时未添加此参数)

    private static int minEulerAngle = 20;//取最大最小角度 (暂时未添加此参数)

    private static int maxMouthClose = 20;//取最大最小闭嘴程度 (暂时未添加此参数)

    private static int minMouthClose = 20;//取最大最小闭嘴程度 (暂时未添加此参数)

    private static int maxFuzzyDegree = 20;//取最大最小模糊程度 (暂时未添加此参数)

    private static int minFuzzyDegree = 20;//取最大最小模糊程度 (暂时未添加此参数)

    private static boolean distingguishReason = false;//加强区分相似动作

    public static boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isNeedGuide() {
        return needGuide;
    }

    public void setNeedGuide(boolean needGuide) {
        ValueUtils.needGuide = needGuide;
    }

    public static boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        ValueUtils.needCheck = needCheck;
    }

    public static boolean isLiveTimeSettable() {
        return isLiveTimeSettable;
    }

    public void setLiveTimeSettable(boolean liveTimeSettable) {
        ValueUtils.isLiveTimeSettable = liveTimeSettable;
    }

    public static boolean isNoFaceInterrupted() {
        return isNoFaceInterrupted;
    }

    public void setNoFaceInterrupted(boolean noFaceInterrupted) {
        ValueUtils.isNoFaceInterrupted = noFaceInterrupted;
    }

    public static boolean isMultiFaceInterrupted() {
        return isMultiFaceInterrupted;
    }

    public void setMultiFaceInterrupted(boolean multiFaceInterrupted) {
        ValueUtils.isMultiFaceInterrupted = multiFaceInterrupted;
    }

    public static boolean isRandomable() {
        return isRandomable;
    }

    public void setRandomable(boolean randomable) {
        ValueUtils.isRandomable = randomable;
    }

    public static String getActions() {
        return actions;
    }

    /**
     * Takes any string, null included, with no check on which digits it holds.
     */
    public void setActions(String actions) {
        ValueUtils.actions = actions;
    }

    public static String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        ValueUtils.types = types;
    }

    public static int getCurProcessMaxNum() {
        return curProcessMaxNum;
    }

    public void setCurProcessMaxNum(int curProcessMaxNum) {
        ValueUtils.curProcessMaxNum = curProcessMaxNum;
    }

    public static int getFrameScale() {
        return frameScale;
    }

    public void setFrameScale(int frameScale) {
        ValueUtils.frameScale = frameScale;
    }

    /**
     * Per the formula in the field's doc, the default 100 keeps a 200-pixel-wide face at 200,
     * while unActiveMovementScale's default 120 makes it 240.
     */
    public static int getActiveMovementScale() {
        return activeMovementScale;
    }

    public void setActiveMovementScale(int activeMovementScale) {
        ValueUtils.activeMovementScale = activeMovementScale;
    }

    public static int getUnActiveMovementScale() {
        return unActiveMovementScale;
    }

    public void setUnActiveMovementScale(int unActiveMovementScale) {
        ValueUtils.unActiveMovementScale = unActiveMovementScale;
    }

    public static int getProcessMaxFrames() {
        return processMaxFrames;
    }

    public void setProcessMaxFrames(int processMaxFrames) {
        ValueUtils.processMaxFrames = processMaxFrames;
    }

    public static int getMaxEyeDis() {
        return maxEyeDis;
    }

    public void setMaxEyeDis(int maxEyeDis) {
        ValueUtils.maxEyeDis = maxEyeDis;
    }

    public int getLongestTimeForLook() {
        return longestTimeForLook;
    }

    public void setLongestTimeForLook(int longestTimeForLook) {
        ValueUtils.longestTimeForLook = longestTimeForLook;
    }

    public static int getNoFaceNum() {
        return noFaceNum;
    }

    public void setNoFaceNum(int noFaceNum) {
        ValueUtils.noFaceNum = noFaceNum;
    }

    public static int getMultiFaceNum() {
        return multiFaceNum;
    }

    public void setMultiFaceNum(int multiFaceNum) {
        ValueUtils.multiFaceNum = multiFaceNum;
    }

    public static int getLiveTimeCount() {
        return liveTimeCount;
    }

    public void setLiveTimeCount(int liveTimeCount) {
        ValueUtils.liveTimeCount = liveTimeCount;
    }

    public static boolean isWaterable() {
        return isWaterable;
    }

    public void setWaterable(boolean waterable) {
        ValueUtils.isWaterable = waterable;
    }

    public static String getWaterTitle() {
        return waterTitle;
    }

    public void setWaterTitle(String waterTitle) {
        ValueUtils.waterTitle = waterTitle;
    }

    public static String getWaterPositions() {
        return waterPositions;
    }

    public void setWaterPositions(String waterPositions) {
        ValueUtils.waterPositions = waterPositions;
    }

    public static boolean isAddRectable() {
        return isAddRectable;
    }

    public void setAddRectable(boolean addRectable) {
        ValueUtils.isAddRectable = addRectable;
    }

    public boolean isSizeSetable() {
        return isSizeSetable;
    }

    public void setSizeSetable(boolean sizeSetable) {
        ValueUtils.isSizeSetable = sizeSetable;
    }

    public boolean isThumbSavable() {
        return isThumbSavable;
    }

    public void setThumbSavable(boolean thumbSavable) {
        ValueUtils.isThumbSavable = thumbSavable;
    }

    public static boolean isCuttable() {
        return isCuttable;
    }

    public void setCuttable(boolean cuttable) {
        ValueUtils.isCuttable = cuttable;
    }

    public static boolean isSaveSdcard() {
        return isSaveSdcard;
    }

    public static void setSaveSdcard(boolean saveSdcard) {
        ValueUtils.isSaveSdcard = saveSdcard;
    }

    public static boolean isPgpSaveSdcard() {
        return isPgpSaveSdcard;
    }

    public void setPgpSaveSdcard(boolean pgpSaveSdcard) {
        ValueUtils.isPgpSaveSdcard = pgpSaveSdcard;
    }

    public static int getMaxImgNum() {
        return maxImgNum;
    }

    public static void setMaxImgNum(int maxImgNum) {
        ValueUtils.maxImgNum = maxImgNum;
    }

    public static int getIntervalImgNum() {
        return intervalImgNum;
    }

    public void setIntervalImgNum(int intervalImgNum) {
        ValueUtils.intervalImgNum = intervalImgNum;
    }

    public int getSelectImgNum() {
        return selectImgNum;
    }

    public void setSelectImgNum(int selectImgNum) {
        ValueUtils.selectImgNum = selectImgNum;
    }

    public static int getSavePicMax() {
        return savePicMax;
    }

    public void setSavePicMax(int savePicMax) {
        ValueUtils.savePicMax = savePicMax;
    }

    public int getMaxEyeDistance() {
        return maxEyeDistance;
    }

    public void setMaxEyeDistance(int maxEyeDistance) {
        ValueUtils.maxEyeDistance = maxEyeDistance;
    }

    public int getMinEyeDistance() {
        return minEyeDistance;
    }

    public void setMinEyeDistance(int minEyeDistance) {
        ValueUtils.minEyeDistance = minEyeDistance;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        ValueUtils.maxLight = maxLight;
    }

    public int getMinLight() {
        return minLight;
    }

    public void setMinLight(int minLight) {
        ValueUtils.minLight = minLight;
    }

    public int getMaxEulerAngle() {
        return maxEulerAngle;
    }

    public void setMaxEulerAngle(int maxEulerAngle) {
        ValueUtils.maxEulerAngle = maxEulerAngle;
    }

    public int getMinEulerAngle() {
        return minEulerAngle;
    }

    public void setMinEulerAngle(int minEulerAngle) {
        ValueUtils.minEulerAngle = minEulerAngle;
    }

    public int getMaxMouthClose() {
        return maxMouthClose;
    }

    public void setMaxMouthClose(int maxMouthClose) {
        ValueUtils.maxMouthClose = maxMouthClose;
    }

    public int getMinMouthClose() {
        return minMouthClose;
    }

    public void setMinMouthClose(int minMouthClose) {
        ValueUtils.minMouthClose = minMouthClose;
    }

    public int getMaxFuzzyDegree() {
        return maxFuzzyDegree;
    }

    public void setMaxFuzzyDegree(int maxFuzzyDegree) {
        ValueUtils.maxFuzzyDegree = maxFuzzyDegree;
    }

    public int getMinFuzzyDegree() {
        return minFuzzyDegree;
    }

    public void setMinFuzzyDegree(int minFuzzyDegree) {
        ValueUtils.minFuzzyDegree = minFuzzyDegree;
    }

    /**
     * Reports the last value written, false until a setter runs; it is not derived from
     * reasonForFail, so the two can disagree if only one is set.
     */
    public boolean isCheckSuccess() {
        return isCheckSuccess;
    }

    public void setCheckSuccess(boolean checkSuccess) {
        ValueUtils.isCheckSuccess = checkSuccess;
    }

    /**
     * Identity values are held in plain static strings for the life of the process and returned as
     * stored, null until set.
     */
    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        ValueUtils.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        ValueUtils.name = name;
    }

    public byte[] getImageArrForWater() {
        return imageArrForWater;
    }

    public void setImageArrForWater(byte[] imageArrForWater) {
        ValueUtils.imageArrForWater = imageArrForWater;
    }

    public byte[] getImageArrForCut() {
        return imageArrForCut;
    }

    public void setImageArrForCut(byte[] imageArrForCut) {
        ValueUtils.imageArrForCut = imageArrForCut;
    }

    public byte[] getImageArrForThumb() {
        return imageArrForThumb;
    }

    public void setImageArrForThumb(byte[] imageArrForThumb) {
        ValueUtils.imageArrForThumb = imageArrForThumb;
    }

    public String getReasonForFail() {
        return reasonForFail;
    }

    public void setReasonForFail(String reasonForFail) {
        ValueUtils.reasonForFail = reasonForFail;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        ValueUtils.version = version;
    }

    public String getVersionForSdk() {
        return versionForSdk;
    }

    public void setVersionForSdk(String versionForSdk) {
        ValueUtils.versionForSdk = versionForSdk;
    }

    public String getDateForRelease() {
        return dateForRelease;
    }

    public void setDateForRelease(String dateForRelease) {
        ValueUtils.dateForRelease = dateForRelease;
    }

    public static float getThresholdBrightMeanMax() {
        return thresholdBrightMeanMax;
    }

    public static void setThresholdBrightMeanMax(float thresholdBrightMeanMax) {
        ValueUtils.thresholdBrightMeanMax = thresholdBrightMeanMax;
    }

    public static float getThresholdBrightMeanMin() {
        return thresholdBrightMeanMin;
    }

    public static void setThresholdBrightMeanMin(float thresholdBrightMeanMin) {
        ValueUtils.thresholdBrightMeanMin = thresholdBrightMeanMin;
    }

    public static float getThresholdUnderExposure() {
        return thresholdUnderExposure;
    }

    public static void setThresholdUnderExposure(float thresholdUnderExposure) {
        ValueUtils.thresholdUnderExposure = thresholdUnderExposure;
    }

    public static float getThresholdOverExposure() {
        return thresholdOverExposure;
    }

    public static void setThresholdOverExposure(float thresholdOverExposure) {
        ValueUtils.thresholdOverExposure = thresholdOverExposure;
    }

    public static int getThresholdFacesNum() {
        return thresholdFacesNum;
    }

    /**
     * Stored without a range check; a zero or negative count is accepted as is.
     */
    public static void setThresholdFacesNum(int thresholdFacesNum) {
        ValueUtils.thresholdFacesNum = thresholdFacesNum;
    }

    public static boolean isDistingguishReason() {
        return distingguishReason;
    }

    /**
     * 设置单个动作验证次数
     */
    public static void setSingleActionDectTime(int time) {
        // Accepted without a range check, replacing the default of 8 for every later reader.
        singleActionDectTime = time;
    }

    public static int getSingleActionDectTime() {
        return singleActionDectTime;
    }

    /**
     * Defaults to false and is written only through the static setter below.
     */
    private static boolean bIsFaceDetected;

    /** Whether a face has been seen since the last reset. */
    public static void setbIsFaceDetected(boolean detected) {
        bIsFaceDetected = detected;
    }

    /** Voice prompts follow the OPEN_SOUND switch. */
    public static boolean isNeedVoicePrompt() {
        // OPEN_SOUND is a compile-time true, so this always returns true; reading it through this
        // method keeps the constant out of callers' compiled code, so a change to OPEN_SOUND needs
        // only this class rebuilt for them.
        return OPEN_SOUND;
    }
}
