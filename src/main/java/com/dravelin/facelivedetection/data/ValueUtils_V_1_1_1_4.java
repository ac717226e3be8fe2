/*
 * Holds the liveness-detection settings and the results of one check as private static fields,
 * each with its own default, read and written through getters and setters. Every field is static,
 * so each setter changes a value shared by the whole process, and every instance sees the same
 * values as the static getters. Most setters are instance methods, so a caller needs an instance
 * to write even though that instance holds no data of its own; a few setters and many getters are
 * static. No setter checks its argument, so ranges and min/max order hold only while callers keep
 * them.
 */
package com.dravelin.facelivedetection.data;

/**
 * Declares no constructor, so the implicit public no-argument one applies; an instance carries
 * nothing of its own, since no field belongs to an instance.
 */
public class ValueUtils_V_1_1_1_4 {
    /**
     * Starts as true, so debug mode stays on until setDebug(false) is called on some instance.
     */
    private static boolean isDebug = true; // 是否为调试模式，调试模试的log信息将会打印在控制台上
    private static boolean needGuide = true;//是否需要加入引导界面
    private static boolean needCheck = false; // 服务器权限
    /**
     * Read and written only through static methods near the end of the class, so it can be changed
     * without an instance.
     */
    private static int thresholdFacesNum = 5; // 最多进行五次活体检测
    /**
     * This and the next three thresholds are floats with static getters and setters; by default
     * the lower brightness bound 30 sits below the upper bound 200, but no setter keeps that
     * order.
     */
    private static float thresholdBrightMeanMax = 200; // 过亮后亮度 阈值
    private static float thresholdBrightMeanMin = 30; // 过暗前亮度 阈值
    private static float thresholdUnderExposure = 0.3f; // 欠曝光点 阈值
    private static float thresholdOverExposure = 0.4f; // 过曝光点 阈值
    private static boolean isLiveTimeSettable = true; // 属否可设置活体检测时长
    private static boolean isNoFaceInterrupted = true;// 未检测到人脸时是否中断
    private static boolean isMultiFaceInterrupted = true; // 多人时是否中断
    private static boolean isRandomable = true; // 是否为随机
    /**
     * Held as one string whose characters each name an action; setActions stores any string as
     * given, so an empty string or an unknown code is not rejected here.
     */
    private static String actions = "012"; // 活体动作配置（”0“左右摇头、”1“上下点头、”2“张大嘴） 并排顺序
    private static int singleActionDectTime = 8; // 单个动作检测时间
    /**
     * Same form as actions: a string of single-character codes that setTypes stores unchecked.
     */
    private static String types = "124"; // 1随机-字符随机；2随机-动作随机；4默认
    private static int curProcessMaxNum = 100; // 当前动作进度的最大值
    private static int frameScale = 100; // 帧率
    private static int activeMovementScale = 60; // 有效运动 阈值
    private static int unActiveMovementScale = 160; // 无效运动 阈值
    private static int processMaxFrames = 60; // 每轮动作检测所需帧数
    private static int maxEyeDis = 80; // 双眼最大可区分距离，超出则判定为全脸块
    private static int longestTimeForLook = 20; // 注视屏幕的最长时间
    private static int noFaceNum = 3; // 未检测出人脸的帧数：3秒内未检测出人脸则弹框提示重新检测（指定时间内未检测到人脸）
    private static int multiFaceNum = 3; // 检测出多人脸的帧数：3秒内检测出多人脸则弹框提示重新检测（指定时间内未检测到当前用户即为多人）
    private static int liveTimeCount = 20; // 活体检测总时长
    private static boolean isWaterable = true;// 是否制作水印
    private static String waterTitle = "内部专用"; // 水印文字
    private static String waterPositions = "4"; // 水印位置(0-居中,1-左上, 2-右上, 3-左下,4-右下)
    private static boolean isAddRectable = true;// 是否添加红框
    private static boolean isSizeSetable = true;// 是否可设置返回尺寸
    private static boolean isThumbSavable = false;// 是否需要保存缩略图
    private static boolean isCuttable = false;// 是否为裁剪
    private static boolean isSaveSdcard = false;// 是否保存原图到本地sdcard
    private static boolean isPgpSaveSdcard = true;// 是否保存Pgp算法回传的图到本地sdcard
    /**
     * maxImgNum and savePicMax both default to 5 while selectImgNum is 1; no setter checks that
     * the selection count stays within either maximum.
     */
    private static int maxImgNum = 5; // 最多可检测的张数
    private static int intervalImgNum = 2; // 多少张之间间隔采集
    private static int selectImgNum = 1; // 选取的最佳图片张数
    private static int savePicMax = 5; // 保存的最大图片数
    /**
     * Each of the five max/min pairs from here down to minFuzzyDegree starts at 20 on both sides,
     * so min equals max by default; all ten have only instance getters and setters, and no setter
     * compares the two values of a pair.
     */
    private static int maxEyeDistance = 20; // 人脸双眼的最大距离  不满足则回调异常信息
    private static int minEyeDistance = 20; // 人脸双眼的最小距离  不满足则回调异常信息
    private static int maxLight = 20; // 人脸受光的最大程度  不满足则回调异常信息
    private static int minLight = 20;// 人脸受光的最小程度  不满足则回调异常信息
    private static int maxEulerAngle = 20;  // 人脸摆正的最大角度  不满足则回调异常信息
    private static int minEulerAngle = 20;   // 人脸摆正的最小角度  不满足则回调异常信息
    private static int maxMouthClose = 20;    // 人脸闭嘴的最大程度  不满足则回调异常信息
    private static int minMouthClose = 20;    // 人脸闭嘴的最小程度  不满足则回调异常信息
    private static int maxFuzzyDegree = 20;     // 人脸模糊的最大度  不满足则回调异常信息
    private static int minFuzzyDegree = 20;    // 人脸模糊的最小度  不满足则回调异常信息
    /**
     * Has a static getter but no setter in this class, so the class offers no way to change it
     * from true.
     */
    private static boolean distingguishReason = true;//是否进行原因判断
    /**
     * The fields from here to the end have no initializer, so the flag starts false and the
     * strings and arrays start null until their setters run; every getter for them is an instance
     * method.
     */
    private static boolean isCheckSuccess; // 活体检测是否成功
    private static String idNum; //ID号码
    private static String name; // 姓名
    /**
     * The three image arrays are stored and returned by reference, not copied, so a change a
     * caller makes to an array after setting it, or to one it got back, shows in every later get.
     */
    private static byte[] imageArrForWater; // 用于加水印的图片
    private static byte[] imageArrForCut; // 用于裁剪的图片
    private static byte[] imageArrForThumb; // 用于生成缩略图的图片
    private static String reasonForFail;// 失败原因
    private static String version;// 版本信息
    private static String versionForSdk; //版本名称信息
    private static String dateForRelease;

    /**
     * Static getter paired with an instance setter, a pattern repeated for most settings: reading
     * needs no instance, writing does.
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Assigns the static field, so the new value is seen by every instance and by the static
     * isDebug().
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isNeedGuide() {
        return needGuide;
    }

    public void setNeedGuide(boolean needGuide) {
        ValueUtils_V_1_1_1_4.needGuide = needGuide;
    }

    public static boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        ValueUtils_V_1_1_1_4.needCheck = needCheck;
    }

    public static boolean isLiveTimeSettable() {
        return isLiveTimeSettable;
    }

    public void setLiveTimeSettable(boolean liveTimeSettable) {
        isLiveTimeSettable = liveTimeSettable;
    }

    public static boolean isNoFaceInterrupted() {
        return isNoFaceInterrupted;
    }

    public void setNoFaceInterrupted(boolean noFaceInterrupted) {
        isNoFaceInterrupted = noFaceInterrupted;
    }

    public static boolean isMultiFaceInterrupted() {
        return isMultiFaceInterrupted;
    }

    public void setMultiFaceInterrupted(boolean multiFaceInterrupted) {
        isMultiFaceInterrupted = multiFaceInterrupted;
    }

    public static boolean isRandomable() {
        return isRandomable;
    }

    public void setRandomable(boolean randomable) {
        isRandomable = randomable;
    }

    public static String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        ValueUtils_V_1_1_1_4.actions = actions;
    }

    public static String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        ValueUtils_V_1_1_1_4.types = types;
    }

    public static int getCurProcessMaxNum() {
        return curProcessMaxNum;
    }

    public void setCurProcessMaxNum(int curProcessMaxNum) {
        ValueUtils_V_1_1_1_4.curProcessMaxNum = curProcessMaxNum;
    }

    public static int getFrameScale() {
        return frameScale;
    }

    public void setFrameScale(int frameScale) {
        ValueUtils_V_1_1_1_4.frameScale = frameScale;
    }

    public static int getActiveMovementScale() {
        return activeMovementScale;
    }

    public void setActiveMovementScale(int activeMovementScale) {
        ValueUtils_V_1_1_1_4.activeMovementScale = activeMovementScale;
    }

    public static int getUnActiveMovementScale() {
        return unActiveMovementScale;
    }

    public void setUnActiveMovementScale(int unActiveMovementScale) {
        ValueUtils_V_1_1_1_4.unActiveMovementScale = unActiveMovementScale;
    }

    public static int getProcessMaxFrames() {
        return processMaxFrames;
    }

    public void setProcessMaxFrames(int processMaxFrames) {
        ValueUtils_V_1_1_1_4.processMaxFrames = processMaxFrames;
    }

    public static int getMaxEyeDis() {
        return maxEyeDis;
    }

    public void setMaxEyeDis(int maxEyeDis) {
        ValueUtils_V_1_1_1_4.maxEyeDis = maxEyeDis;
    }

    /**
     * Instance method although the field is static; every instance returns the same value.
     */
    public int getLongestTimeForLook() {
        return longestTimeForLook;
    }

    public void setLongestTimeForLook(int longestTimeForLook) {
        ValueUtils_V_1_1_1_4.longestTimeForLook = longestTimeForLook;
    }

    public static int getNoFaceNum() {
        return noFaceNum;
    }

    public void setNoFaceNum(int noFaceNum) {
        ValueUtils_V_1_1_1_4.noFaceNum = noFaceNum;
    }

    public static int getMultiFaceNum() {
        return multiFaceNum;
    }

    public void setMultiFaceNum(int multiFaceNum) {
        ValueUtils_V_1_1_1_4.multiFaceNum = multiFaceNum;
    }

    public static int getLiveTimeCount() {
        return liveTimeCount;
    }

    public void setLiveTimeCount(int liveTimeCount) {
        ValueUtils_V_1_1_1_4.liveTimeCount = liveTimeCount;
    }

    public static boolean isWaterable() {
        return isWaterable;
    }

    public void setWaterable(boolean waterable) {
        isWaterable = waterable;
    }

    public static String getWaterTitle() {
        return waterTitle;
    }

    public void setWaterTitle(String waterTitle) {
        ValueUtils_V_1_1_1_4.waterTitle = waterTitle;
    }

    public static String getWaterPositions() {
        return waterPositions;
    }

    public void setWaterPositions(String waterPositions) {
        ValueUtils_V_1_1_1_4.waterPositions = waterPositions;
    }

    public static boolean isAddRectable() {
        return isAddRectable;
    }

    public void setAddRectable(boolean addRectable) {
        isAddRectable = addRectable;
    }

    /**
     * This getter and isThumbSavable below are instance methods, so reading these two flags needs
     * an instance.
     */
    public boolean isSizeSetable() {
        return isSizeSetable;
    }

    public void setSizeSetable(boolean sizeSetable) {
        isSizeSetable = sizeSetable;
    }

    public boolean isThumbSavable() {
        return isThumbSavable;
    }

    public void setThumbSavable(boolean thumbSavable) {
        isThumbSavable = thumbSavable;
    }

    public static boolean isCuttable() {
        return isCuttable;
    }

    public void setCuttable(boolean cuttable) {
        isCuttable = cuttable;
    }

    public static boolean isSaveSdcard() {
        return isSaveSdcard;
    }

    /**
     * One of the few static setters; it can be called on the class directly, unlike the instance
     * setters around it.
     */
    public static void setSaveSdcard(boolean isSaveSdcard) {
        ValueUtils_V_1_1_1_4.isSaveSdcard = isSaveSdcard;
    }

    public static boolean isPgpSaveSdcard() {
        return isPgpSaveSdcard;
    }

    public void setPgpSaveSdcard(boolean pgpSaveSdcard) {
        isPgpSaveSdcard = pgpSaveSdcard;
    }

    /**
     * Instance getter, while the interval getter below is static; whichever instance is used, the
     * same shared field comes back.
     */
    public int getMaxImgNum() {
        return maxImgNum;
    }

    public void setMaxImgNum(int maxImgNum) {
        ValueUtils_V_1_1_1_4.maxImgNum = maxImgNum;
    }

    public static int getIntervalImgNum() {
        return intervalImgNum;
    }

    public void setIntervalImgNum(int intervalImgNum) {
        ValueUtils_V_1_1_1_4.intervalImgNum = intervalImgNum;
    }

    public int getSelectImgNum() {
        return selectImgNum;
    }

    public void setSelectImgNum(int selectImgNum) {
        ValueUtils_V_1_1_1_4.selectImgNum = selectImgNum;
    }

    public static int getSavePicMax() {
        return savePicMax;
    }

    public void setSavePicMax(int savePicMax) {
        ValueUtils_V_1_1_1_4.savePicMax = savePicMax;
    }

    public int getMaxEyeDistance() {
        return maxEyeDistance;
    }

    public void setMaxEyeDistance(int maxEyeDistance) {
        ValueUtils_V_1_1_1_4.maxEyeDistance = maxEyeDistance;
    }

    public int getMinEyeDistance() {
        return minEyeDistance;
    }

    public void setMinEyeDistance(int minEyeDistance) {
        ValueUtils_V_1_1_1_4.minEyeDistance = minEyeDistance;
    }

    public int getMaxLight() {
        return maxLight;
    }

    public void setMaxLight(int maxLight) {
        ValueUtils_V_1_1_1_4.maxLight = maxLight;
    }

    public int getMinLight() {
        return minLight;
    }

    public void setMinLight(int minLight) {
        ValueUtils_V_1_1_1_4.minLight = minLight;
    }

    public int getMaxEulerAngle() {
        return maxEulerAngle;
    }

    public void setMaxEulerAngle(int maxEulerAngle) {
        ValueUtils_V_1_1_1_4.maxEulerAngle = maxEulerAngle;
    }

    public int getMinEulerAngle() {
        return minEulerAngle;
    }

    public void setMinEulerAngle(int minEulerAngle) {
        ValueUtils_V_1_1_1_4.minEulerAngle = minEulerAngle;
    }

    public int getMaxMouthClose() {
        return maxMouthClose;
    }

    public void setMaxMouthClose(int maxMouthClose) {
        ValueUtils_V_1_1_1_4.maxMouthClose = maxMouthClose;
    }

    public int getMinMouthClose() {
        return minMouthClose;
    }

    public void setMinMouthClose(int minMouthClose) {
        ValueUtils_V_1_1_1_4.minMouthClose = minMouthClose;
    }

    public int getMaxFuzzyDegree() {
        return maxFuzzyDegree;
    }

    public void setMaxFuzzyDegree(int maxFuzzyDegree) {
        ValueUtils_V_1_1_1_4.maxFuzzyDegree = maxFuzzyDegree;
    }

    public int getMinFuzzyDegree() {
        return minFuzzyDegree;
    }

    public void setMinFuzzyDegree(int minFuzzyDegree) {
        ValueUtils_V_1_1_1_4.minFuzzyDegree = minFuzzyDegree;
    }

    /**
     * Returns false until setCheckSuccess(true) has been called on any instance, since the field
     * has no initializer.
     */
    public boolean isCheckSuccess() {
        return isCheckSuccess;
    }

    public void setCheckSuccess(boolean checkSuccess) {
        isCheckSuccess = checkSuccess;
    }

    /**
     * Returns null until set; the ID number and name are shared fields, so only one pair of values
     * is held for the whole process at a time.
     */
    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        ValueUtils_V_1_1_1_4.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        ValueUtils_V_1_1_1_4.name = name;
    }

    /**
     * Returns the stored array itself, or null if none was set.
     */
    public byte[] getImageArrForWater() {
        return imageArrForWater;
    }

    /**
     * Keeps the caller's array reference; passing null clears it.
     */
    public void setImageArrForWater(byte[] imageArrForWater) {
        ValueUtils_V_1_1_1_4.imageArrForWater = imageArrForWater;
    }

    public byte[] getImageArrForCut() {
        return imageArrForCut;
    }

    public void setImageArrForCut(byte[] imageArrForCut) {
        ValueUtils_V_1_1_1_4.imageArrForCut = imageArrForCut;
    }

    public byte[] getImageArrForThumb() {
        return imageArrForThumb;
    }

    public void setImageArrForThumb(byte[] imageArrForThumb) {
        ValueUtils_V_1_1_1_4.imageArrForThumb = imageArrForThumb;
    }

    /**
     * Null until setReasonForFail runs; a later call replaces the previous reason rather than
     * appending to it.
     */
    public String getReasonForFail() {
        return reasonForFail;
    }

    public void setReasonForFail(String reasonForFail) {
        ValueUtils_V_1_1_1_4.reasonForFail = reasonForFail;
    }

    /**
     * The version strings and release date start null; nothing in this class fills them, so they
     * hold whatever was last set.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        ValueUtils_V_1_1_1_4.version = version;
    }

    public String getVersionForSdk() {
        return versionForSdk;
    }

    public void setVersionForSdk(String versionForSdk) {
        ValueUtils_V_1_1_1_4.versionForSdk = versionForSdk;
    }

    public String getDateForRelease() {
        return dateForRelease;
    }

    public void setDateForRelease(String dateForRelease) {
        ValueUtils_V_1_1_1_4.dateForRelease = dateForRelease;
    }

    /**
     * The accessors from here to the end are all static, for both get and set, so these thresholds
     * can be tuned without an instance.
     */
    public static float getThresholdBrightMeanMax() {
        return thresholdBrightMeanMax;
    }

    public static void setThresholdBrightMeanMax(float thresholdBrightMeanMax) {
        ValueUtils_V_1_1_1_4.thresholdBrightMeanMax = thresholdBrightMeanMax;
    }

    public static float getThresholdBrightMeanMin() {
        return thresholdBrightMeanMin;
    }

    public static void setThresholdBrightMeanMin(float thresholdBrightMeanMin) {
        ValueUtils_V_1_1_1_4.thresholdBrightMeanMin = thresholdBrightMeanMin;
    }

    public static float getThresholdUnderExposure() {
        return thresholdUnderExposure;
    }

    public static void setThresholdUnderExposure(float thresholdUnderExposure) {
        ValueUtils_V_1_1_1_4.thresholdUnderExposure = thresholdUnderExposure;
    }

    public static float getThresholdOverExposure() {
        return thresholdOverExposure;
    }

    public static void setThresholdOverExposure(float thresholdOverExposure) {
        ValueUtils_V_1_1_1_4.thresholdOverExposure = thresholdOverExposure;
    }

    public static int getThresholdFacesNum() {
        return thresholdFacesNum;
    }

    public static void setThresholdFacesNum(int thresholdFacesNum) {
        ValueUtils_V_1_1_1_4.thresholdFacesNum = thresholdFacesNum;
    }

    public static boolean isDistingguishReason() {
        return distingguishReason;
    }

    /**
     * The setter comes before its getter here; both are static, and any int is accepted, including
     * zero or negative values.
     */
    public static void setSingleActionDectTime(int singleActionDectTime) {
        ValueUtils_V_1_1_1_4.singleActionDectTime = singleActionDectTime;
    }

    public static int getSingleActionDectTime() {
        return singleActionDectTime;
    }
}
