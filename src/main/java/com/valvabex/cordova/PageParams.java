/*
 * Plain mutable holders with no logic: PageOpenParams carries open and preload options,
 * PageSwitchParams reuses all of them unchanged, and PageCloseParams holds only a view id and a
 * position.
 */
package com.valvabex.cordova;

/**
 * 多页面（多WebView）操作的参数。Bridge 按 JS 参数填写，LightCordovaActivity 读取。
 */
public class PageParams {

    /** 打开（或预加载）一个页面 */
    public static class PageOpenParams {
        public String viewId;
        public String url;
        /** 请求标识，同一标识的重复请求被忽略 */
        public String pageId;
        public int width;
        public int height;
        /** 转场方向：0 右 1 左 2 上 3 下 */
        public int position;
        /** true：子窗口（盖在当前页之上）；false：替换当前页 */
        public boolean modal;
        /** true：打开并显示；false：只预加载 */
        public boolean display = true;
        /**
         * Defaults to true, like display and extraFlag, so these stay on unless the filler sets
         * them false; every other flag starts false.
         */
        public boolean visible = true;
        public boolean loaded;
        /** 打开已有页面时是否刷新 */
        public boolean reload;
        public boolean showToolbar;
        public boolean floating;
        /** 页面就绪后执行的 JS */
        public String readyJs;
        public boolean autoCloseAnim;
        public boolean background;
        public String extraData;
        public boolean noLoading;
        public boolean extraFlag = true;
    }

    /** 用新页面替换当前页面 */
    public static class PageSwitchParams extends PageOpenParams {
    }

    /** 关闭页面 */
    public static class PageCloseParams {
        public String viewId;
        public int position;
    }
}
