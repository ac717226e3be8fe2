/*
 * Builds GET requests whose parameters travel in the query string. The parameter map is encoded
 * onto the URL, no body is produced, and the request is tagged with the caller's tag or, if that
 * is empty, with the final URL.
 */
package com.hk515.network.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.RequestBody;

public class GetRequest extends Request<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request buildRequest(RequestBody body) throws UnsupportedEncodingException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        okhttp3.Request r = null;
        applyFormParams(builder);

        // Stores the expanded URL back in the field, so the expanded URL is also what the tag
        // falls back to.
        url = appendQuery(url, jsonParams.values);
        if (tag != null && !TextUtils.isEmpty(tag)) {
            r = builder
                    .get()
                    .url(url)
                    .tag(tag)
                    .build();
        } else {
            r = builder
                    .get()
                    .url(url)
                    .tag(url)
                    .build();
        }
        return r;
    }

    @Override
    protected RequestBody buildBody() {
        return null;
    }

    protected String appendQuery(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            if ((url.indexOf('&')) > 0 || url.indexOf('?') > 0) {
                builder.append("&");
            } else {
                builder.append("?");
            }

            for (String key : params.keySet()) {
                // Only values are URL-encoded as UTF-8, with a space becoming '+'; keys are
                // appended unchanged.
                String value = URLEncoder.encode(params.get(key).toString(), "UTF-8");
                builder.append(key).append("=").append(value).append("&");
            }
            //length()-1代表最后一个 & 符号
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return url;
    }
}
