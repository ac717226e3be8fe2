/*
 * Carries the result of a version check: whether a newer version exists, its name and code, an
 * upgrade mode, a message and a download link. versionCode, upgradeMessage and apkDownLoadUrl
 * start non-null, so their getters return a string even before any setter runs, while versionName
 * has no initializer and stays null until set.
 */
package com.hk515.patient.entity;

public class UpgradeInfo {
    /**
     * Defaults to false, so an instance nobody filled in reports no new version.
     */
    private boolean isHasNewVersion;
    /**
     * 版本名
     */
    private String versionName;
    /**
     * 版本Code
     */
    private String versionCode = "";
    /**
     * 升级模式
     */
    private int upgradeMode = 0;
    /**
     * 升级提示信息
     */
    private String upgradeMessage = "";
    /**
     * Apk下载链接
     */
    private String apkDownLoadUrl = "";

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(int upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }

    public String getApkDownLoadUrl() {
        return apkDownLoadUrl;
    }

    public void setApkDownLoadUrl(String apkDownLoadUrl) {
        this.apkDownLoadUrl = apkDownLoadUrl;
    }

    public boolean isHasNewVersion() {
        return isHasNewVersion;
    }

    public void setIsHasNewVersion(boolean isHasNewVersion) {
        this.isHasNewVersion = isHasNewVersion;
    }
}
