/*
 * Holds one plugin's manifest: version, update flags, checksums, names and extra key-value data,
 * parsed from JSON text that first goes through ContentTransformer. The three factories read a
 * stream, a UTF-8 file or a string, and return null when the JSON does not parse. A returned
 * object therefore has every parsed field set, either to its JSON value or to its default.
 * isNewerThan orders two manifests by version. equals, hashCode and toString all rest on appId
 * plus newest version, which is how ManifestManager matches installed copies.
 */
package com.valvabex.manifest;

import com.google.common.io.Files;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe_support.content.ContentTransformer;
import com.valvabex.pluginboard.AppInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManifest {
    private static final String KEY_ONLINE = "FLAG_ONLINE";
    private static final String KEY_COMPULSIVELY_UPDATE = "FLAG_COMPULSIVELYUPDATE";
    private static final String KEY_IN_START_UPDATE = "FLAG_UPDATEINSTART";
    private static final String KEY_UPDATE_IN_WIFI = "FLAG_ONLYUPDATEINWIFI";
    private static final String KEY_TIMESTAMP = "TIMESTAMP";
    private static final String KEY_NEWEST_VERSION = "NEWEST_VERSION";
    private static final String KEY_NEWEST_ZIP = "NEWEST_ADD_MD5";
    private static final String KEY_NEWEST_FULL_ZIP = "NEWEST_FULL_ZIPMD5";
    private static final String KEY_SECRET_A = "";
    private static final String KEY_INCREASE_ZIPMD5 = "INCREASE_ZIPMD5";
    private static final String KEY_SECRET_B = "";
    private static final String KEY_MESSAGE = "MESSAGE";
    private static final String KEY_APP = "APPNAME";
    private static final String KEY_DESCRIBE = "APPDESCRIBE";
    private static final String KEY_APPID = "APPID";
    private static final String KEY_EXTRA_BODY = "";
    private static final String KEY_FRAME_VERSION = "REQUIREDFRAMEVERSION";
    public int type = 0;
    /**
     * Defaults to 1, so a manifest without FLAG_ONLINE counts as online.
     */
    private int online = 1;
    public int compulsiveUpdate = 0;
    private int updateAtStart = 0;


    private int onlyWifi = 0;
    private long timestamp = 0L;
    public String newestVersion = "";
    public String newestAddMd5 = "";
    public String newestFullZipMd5 = "";
    private String secretA = "";
    public String increaseZipMd5 = "";
    private String secretB = "";
    public String message = "";
    public String appName = "";
    public String appDescribe = "";
    public String appId = "";
    public Long requiredFrameVersion = 0L;

    /**
     * Rebuilt by each successful parse, so it is non-null afterwards.
     */
    private Map extraData;

    /**
     * Neither parsing nor equals touches this field or fallback; they travel with the object,
     * which is why ManifestManager keeps existing instances across reloads.
     */
    public Object payload;
    public PluginManifest fallback;

    private PluginManifest() {
    }

    /**
     * readStream joins lines without separators, which leaves JSON content unchanged.
     */
    public static PluginManifest fromStream(InputStream is) {
        String s = readStream(is);
        PluginManifest pluginManifest = new PluginManifest();
        if (pluginManifest.parseJson(s)) {
            return pluginManifest;
        } else {
            return null;
        }
    }

    /**
     * PluginManifest from local manifest file
     *
     * @param file Manifest file
     * @return PluginManifest if success, otherwise null
     */
    public static PluginManifest fromFile(File file) {
        // IO errors and JSON errors both end in null.
        try {
            String s = Files.asCharSource(file, Charset.forName("UTF-8")).read();
            PluginManifest pluginManifest = new PluginManifest();
            if (pluginManifest.parseJson(s)) {
                return pluginManifest;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PluginManifest fromString(String s) {
        PluginManifest pluginManifest = new PluginManifest();
        if (pluginManifest.parseJson(s)) {
            return pluginManifest;
        } else {
            return null;
        }
    }

    /**
     * Drops the first character of each version, splits the rest on dots, and compares the first
     * three parts as integers from left to right. It returns true only when this version is
     * strictly greater. For example, "v1.2.10" against "v1.2.3": 1 equals 1, 2 equals 2, and 10 is
     * greater than 3, so true, where a text comparison would say otherwise. Equal versions give
     * false. Expects at least three numeric parts after the first character.
     */
    public boolean isNewerThan(PluginManifest compared) {
        boolean result = false;
        Logger.info("isNew Log", "VersionsNow:" + this.newestVersion + ",otherVersion:" + compared.newestVersion);
        String[] thisVersion = this.newestVersion.substring(1).split("\\.");
        String[] otherVersion = compared.newestVersion.substring(1).split("\\.");
        if (thisVersion.length == 0 || otherVersion.length == 0) {
            if (thisVersion.length == 0 && otherVersion.length != 0) {
                result = false;
            } else if (thisVersion.length != 0 && otherVersion.length == 0 || (thisVersion.length == 0 && otherVersion.length == 0)) {
                result = true;
            }
        } else if (Integer.parseInt(thisVersion[0]) > Integer.parseInt(otherVersion[0])) {
            result = true;
        } else if (Integer.parseInt(thisVersion[0]) == Integer.parseInt(otherVersion[0])) {
            if (Integer.parseInt(thisVersion[1]) > Integer.parseInt(otherVersion[1])) {
                result = true;
            } else if (Integer.parseInt(thisVersion[1]) == Integer.parseInt(otherVersion[1])) {
                if (Integer.parseInt(thisVersion[2]) > Integer.parseInt(otherVersion[2])) {
                    result = true;
                } else {
                    result = false;
                }
            } else
                result = false;
        } else
            result = false;
        return result;
    }

    /**
     * A missing key never fails the parse; each field just takes the shown default. Only text that
     * is not a JSON object returns false, and that happens in the JSONObject constructor, before
     * any field is assigned.
     */
    private boolean parseJson(String content) {
        String realcontent = new ContentTransformer().transform(content);
        try {
            JSONObject json = new JSONObject(realcontent);
            this.online = json.optInt(KEY_ONLINE, 1);
            this.compulsiveUpdate = json.optInt(KEY_COMPULSIVELY_UPDATE, 0);
            this.updateAtStart = json.optInt(KEY_IN_START_UPDATE, 0);
            this.onlyWifi = json.optInt(KEY_UPDATE_IN_WIFI, 0);
            this.timestamp = json.optLong(KEY_TIMESTAMP, 0L);
            this.newestVersion = json.optString(KEY_NEWEST_VERSION, "");
            this.newestAddMd5 = json.optString(KEY_NEWEST_ZIP, "");
            this.newestFullZipMd5 = json.optString(KEY_NEWEST_FULL_ZIP, "");
            this.secretA = json.optString(KEY_SECRET_A, "");
            this.increaseZipMd5 = json.optString(KEY_INCREASE_ZIPMD5, "");
            this.secretB = json.optString(KEY_SECRET_B, "");
            this.message = json.optString(KEY_MESSAGE, "");
            this.appName = json.optString(KEY_APP, "");
            this.appDescribe = json.optString(KEY_DESCRIBE, "");
            this.appId = json.optString(KEY_APPID, "");
            this.requiredFrameVersion = json.optLong(KEY_FRAME_VERSION, 0L);

            // Each element is a two-item array read as key then value, so [["a","1"],["b","2"]]
            // gives a→"1" and b→"2". A repeated key keeps the later value.
            JSONArray extraBody = json.optJSONArray(KEY_EXTRA_BODY);
            this.extraData = new HashMap();
            if (extraBody != null)
                for (int i = 0; i < extraBody.length(); ++i) {
                    JSONArray extraKV = extraBody.optJSONArray(i);
                    extraData.put(extraKV.optString(0), extraKV.optString(1));
                }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the extra entry whose key is the decimal text of the fixed constant also used by
     * isFrameVersionSupported; returns null when absent.
     */
    public String getExtraValue() {
        return extraData == null ? null : (String) extraData.get(String.valueOf(20160413L));
    }

    /**
     * Relative path of this manifest
     *
     * @return value
     */
    public String getPath() {
        // For example, appId "news" and version "v1.2.3" give "news/v1.2.3/" followed by the
        // suffix from AppInfo.
        return appId + "/" + newestVersion + "/" + AppInfo.getPathSuffix();
    }

    public boolean isOnline() {
        return this.online == 1;
    }

    public boolean isCompulsivelyUpdate() {
        return this.compulsiveUpdate == 1;
    }

    public boolean allowsMobileUpdate() {
        return this.onlyWifi == 0;
    }

    /**
     * The stored value goes through AppInfo.resolve on every call rather than once at parse time.
     */
    public String getSecretA() {
        return AppInfo.resolve(secretA);
    }

    public String getSecretB() {
        return AppInfo.resolve(secretB);
    }

    public String getMd5ListPath() {
        return getIdentifier() + "/md5.list";
    }

    /**
     * Manifest Id, consisted of appId and newest version
     *
     * @return app id with version
     */
    public String getIdentifier() {
        // For example, "news_v1.2.3"; the same string prefixes the md5 list path and serves as the
        // hash and text form.
        return appId + "_" + newestVersion;
    }

    public boolean isFrameVersionSupported() {
        // A manifest without REQUIREDFRAMEVERSION defaults to 0 and so is always supported.
        return requiredFrameVersion <= 20160413L;
    }

    private static String readStream(InputStream is) {
        InputStreamReader isReader = null;
        StringBuilder sBuilder = new StringBuilder();
        try {
            if (is != null) {
                isReader = new InputStreamReader(is);
                BufferedReader bReader = new BufferedReader(isReader);
                String line;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // the stream is not closed here
            closeAll();
        }
        return sBuilder.toString();
    }

    private static void closeAll(Closeable... closeables) {
        for (Closeable o : closeables) {
            try {
                if (o != null)
                    o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two manifests match when appId and newestVersion match; flags, checksums and names are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PluginManifest)
            return this.appId.equals(((PluginManifest) o).appId) &&
                    this.newestVersion.equals(((PluginManifest) o).newestVersion);
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Equal manifests share an identifier, so their hashes agree, as equals requires.
        return getIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return getIdentifier();
    }

}
