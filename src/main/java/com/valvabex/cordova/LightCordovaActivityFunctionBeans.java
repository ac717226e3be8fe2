/*
 * Groups plain parameter holders with public fields and no methods; all three nested classes carry
 * viewId and transitiontype.
 */
package com.valvabex.cordova;

public class LightCordovaActivityFunctionBeans {

    public static class OpenBean {
        public String viewId;
        public String url;
        public int width, height;
        public int transitiontype;
        public boolean isShow,isPush,isCloseAnim,isLoading,isUseHeader;
        public String backJs;
        public boolean isRefres;
        public boolean hideBehind;

    }

    public static class RemoveBean {
        public String viewId;
        public int transitiontype;
    }

    /**
     * Carries the same fields as OpenBean except isLoading, backJs and isRefres, so callers
     * filling it from an OpenBean drop those three.
     */
    public static class ReplaceBean{
        public String viewId;
        public String url;
        public int width, height;
        public int transitiontype;
        public boolean isShow,isPush,isCloseAnim,isUseHeader;
        public boolean hideBehind;
    }
}
