/*
 * Parses an authorization result string made of key={value} parts separated by semicolons into its
 * status, memo and result parts. It then splits the result on & to pull out the auth code and the
 * result code. A field whose part is missing stays null, and empty input leaves every field null.
 */
package com.hk515.patient.activity.user.login.model;

import android.text.TextUtils;

/**
 * 支付宝授权结果解析。
 * 原始串形如 resultStatus={9000};memo={...};result={success=true&auth_code=xxx&result_code=200&user_id=...}
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus must be tested before result, because "resultStatus" also starts with
        // "result" and would otherwise be stored as the result.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
        if (result != null) {
            // For result success=true&auth_code="ab"&result_code=200, authCode becomes ab and
            // resultCode becomes 200.
            for (String item : result.split("&")) {
                if (item.startsWith("auth_code=")) {
                    authCode = removeBrackets(item.substring("auth_code=".length()));
                } else if (item.startsWith("result_code=")) {
                    resultCode = removeBrackets(item.substring("result_code=".length()));
                }
            }
        }
    }

    /**
     * 去掉值两端的引号
     */
    private String removeBrackets(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Only one leading and one trailing double quote are removed.
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * 取 key={value} 中的 value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // lastIndexOf keeps any inner braces inside the value; without a closing brace after the
        // prefix, the value runs to the end of the part.
        int end = content.lastIndexOf("}");
        if (end < start) {
            end = content.length();
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
