/*
 * Gathers compile-time constants shared by the detection flow: camera preview size, date patterns,
 * action and frame limits, resource type names, sound prompt keys, two blocks of consecutive
 * integer codes and a set of failure reason codes. Being static final primitives or strings, they
 * are inlined into each class that reads them, so changing a value needs those classes rebuilt
 * too.
 */
package com.dravelin.facelivedetection.data;

public class ConstantValues {
    public final static String SDK_DATA_NAME = "sdkdataV72m";

    /**
     * Width 480 by height 640 gives a portrait 3:4 frame; swapping the two would describe a
     * landscape frame.
     */
    public static final int PREVIEW_WIDTH = 480;
    public static final int PREVIEW_HEIGHT = 640;

    /**
     * Patterns follow java.text.SimpleDateFormat syntax; DATE_FORMAT_2 yields 14 digits with no
     * separators, and since its fields run from year down to second, such strings sort in time
     * order.
     */
    public final static String DATE_FORMAT_0 = "yyyy-MM-dd-HH-mm-ss";//时间格式
    public final static String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_FORMAT_2 = "yyyyMMddHHmmss";

    /**
     * These are counts of steps or checks, not seconds; MAX_FACE (10) and MAX_FACE_NUM (20) are
     * separate limits with different meanings and must not be swapped.
     */
    public final static int TOTAL_GUIDE_TIME = 3;//总计进行几个动作
    public final static int DETE_TIME_COUSMING = 60;//检测次数上限
    public final static int SAVE_PIC_SKIP_FRAME = 2;//跳帧保存图像,1表示不跳帧
    public final static int SAVE_MOUTHANGLE_PIC_MAX_NUM = 10;//保存张嘴闭嘴图像数量上限
    public final static int NO_GUIDE_CHECK_MAX = 5;//免动作检测次数上限
    public final static int LAST_TIME_MAX = 10;//每个动作的停留上限检测次数上限
    public final static int MAX_FACE = 10;//最大活体检测次数
    public static final int MAX_FACE_NUM = 20;//最大不同人脸数量

    /**
     * The values equal Android's resource type names, the form Resources.getIdentifier takes as
     * its type argument.
     */
    public static final String RES_TYPE_STRING = "string";
    public static final String RES_TYPE_LAYOUT = "layout";
    public static final String RES_TYPE_STYLE = "style";
    public static final String RES_TYPE_ID = "id";
    public static final String RES_TYPE_COLOR = "color";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_INTEGER = "integer";
    public static final String RES_TYPE_ANIM = "anim";
    public static final String RES_TYPE_RAW = "raw";

    /**
     * Each key is a distinct lowercase string; the literal value, not the constant name, is what
     * any string comparison or lookup sees, so values must stay exactly as written.
     */
    public static final String SOUND_ANIM_BEGIN = "animbegin";
    public static final String SOUND_ENVIRONMENT_BEGIN = "environmentbegin";
    public static final String SOUND_FACE_IN = "facein";
    public static final String SOUND_OPENMOUTH = "openmouth";
    public static final String SOUND_GAZE = "gaze";
    public static final String SOUND_NOD = "nod";
    public static final String SOUND_SHAKE = "shake";
    public static final String SOUND_FAIL = "fail"; //类型错误
    public static final String SOUND_TIMEOUT = "timeout";
    public static final String SOUND_PASS = "pass";
    public static final String SOUND_TRY_AGAIN = "tryagian";
    public static final String SOUND_LEFT = "left";
    public static final String SOUND_RIGHT = "right";
    public static final String SOUND_TAKEOFFWEAR = "takeoffwear";
    public static final String SOUND_FAIL_2 = "fail2s";//类型错误1
    public static final String SOUND_FAIL_3 = "fail3s";//类型错误2
    public static final String SOUND_GREAT = "great";

    public static final int BASE_VALUE = 5000;//进度条传递控制的初始值
    /**
     * SET_VIEW_n is BASE_VALUE plus n, so the 20 codes run from 5000 to 5019; for example
     * SET_VIEW_7 is 5007.
     */
    public static final int SET_VIEW_0 = BASE_VALUE;
    public static final int SET_VIEW_1 = BASE_VALUE + 1;
    public static final int SET_VIEW_2 = BASE_VALUE + 2;
    public static final int SET_VIEW_3 = BASE_VALUE + 3;
    public static final int SET_VIEW_4 = BASE_VALUE + 4;
    public static final int SET_VIEW_5 = BASE_VALUE + 5;
    public static final int SET_VIEW_6 = BASE_VALUE + 6;
    public static final int SET_VIEW_7 = BASE_VALUE + 7;
    public static final int SET_VIEW_8 = BASE_VALUE + 8;
    public static final int SET_VIEW_9 = BASE_VALUE + 9;
    public static final int SET_VIEW_10 = BASE_VALUE + 10;
    public static final int SET_VIEW_11 = BASE_VALUE + 11;
    public static final int SET_VIEW_12 = BASE_VALUE + 12;
    public static final int SET_VIEW_13 = BASE_VALUE + 13;
    public static final int SET_VIEW_14 = BASE_VALUE + 14;
    public static final int SET_VIEW_15 = BASE_VALUE + 15;
    public static final int SET_VIEW_16 = BASE_VALUE + 16;
    public static final int SET_VIEW_17 = BASE_VALUE + 17;
    public static final int SET_VIEW_18 = BASE_VALUE + 18;
    public static final int SET_VIEW_19 = BASE_VALUE + 19;

    public static final int BASE_VALUE_NEW = 6000;//回调传递进度控制的初始值
    /**
     * LIVE_CALLBACK_n is BASE_VALUE_NEW plus n, giving 22 codes from 6000 to 6021; since this
     * block starts 1000 above BASE_VALUE, the two blocks stay apart unless the first grows past
     * 1000 entries.
     */
    public static final int LIVE_CALLBACK_0 = BASE_VALUE_NEW;
    public static final int LIVE_CALLBACK_1 = BASE_VALUE_NEW + 1;
    public static final int LIVE_CALLBACK_2 = BASE_VALUE_NEW + 2;
    public static final int LIVE_CALLBACK_3 = BASE_VALUE_NEW + 3;
    public static final int LIVE_CALLBACK_4 = BASE_VALUE_NEW + 4;
    public static final int LIVE_CALLBACK_5 = BASE_VALUE_NEW + 5;
    public static final int LIVE_CALLBACK_6 = BASE_VALUE_NEW + 6;
    public static final int LIVE_CALLBACK_7 = BASE_VALUE_NEW + 7;
    public static final int LIVE_CALLBACK_8 = BASE_VALUE_NEW + 8;
    public static final int LIVE_CALLBACK_9 = BASE_VALUE_NEW + 9;
    public static final int LIVE_CALLBACK_10 = BASE_VALUE_NEW + 10;
    public static final int LIVE_CALLBACK_11 = BASE_VALUE_NEW + 11;
    public static final int LIVE_CALLBACK_12 = BASE_VALUE_NEW + 12;
    public static final int LIVE_CALLBACK_13 = BASE_VALUE_NEW + 13;
    public static final int LIVE_CALLBACK_14 = BASE_VALUE_NEW + 14;
    public static final int LIVE_CALLBACK_15 = BASE_VALUE_NEW + 15;
    public static final int LIVE_CALLBACK_16 = BASE_VALUE_NEW + 16;
    public static final int LIVE_CALLBACK_17 = BASE_VALUE_NEW + 17;
    public static final int LIVE_CALLBACK_18 = BASE_VALUE_NEW + 18;
    public static final int LIVE_CALLBACK_19 = BASE_VALUE_NEW + 19;
    public static final int LIVE_CALLBACK_20 = BASE_VALUE_NEW + 20;
    public static final int LIVE_CALLBACK_21 = BASE_VALUE_NEW + 21;

    /**
     * Reason codes are the strings "1" to "10", not ints, so compare them with equals; sorted as
     * text, "10" comes before "2".
     */
    public static class BAD_REASON {
        public final static String NO_FACE = "1";
        public final static String MORE_FACE = "2";
        public final static String NOT_LIVE = "3";
        public final static String BAD_MOVEMENT_TYPE = "4";
        public final static String TIME_OUT = "5";
        public final static String GET_PGP_FAILED = "6";
        public final static String CHECK_3D_FAILED = "7";
        public final static String CHECK_SKIN_COLOR_FAILED = "8";
        public final static String CHECK_CONTINUITY_COLOR_FAILED = "9";
        public final static String CHECK_ABNORMALITY_FAILED = "10";
    }
}
