package com.valvabex.plugin.resource;

/**
 * 公共框架安装校验开关：false 时安装后按 md5.list 校验框架文件
 */
class ResourceConfig {
    /**
     * Mutable static, false by default so checks run. true skips the md5.list check.
     */
    static boolean bypassCheck = false;
}
