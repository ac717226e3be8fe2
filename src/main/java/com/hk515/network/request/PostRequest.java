/*
 * Builds POST requests whose body kind follows whichever of setBody or addParams was called last:
 * a raw string, the parameter map as a JSON object, or a multipart form. The request is tagged
 * with the caller's tag or, when that is empty, with the URL.
 */
package com.hk515.network.request;

import android.text.TextUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class PostRequest extends Request<PostRequest> {

    private String body = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest setBody(String body) {
        this.body = body;
        this.bodyType = stringBodyType;
        return this;
    }

    @Override
    protected RequestBody buildBody() {
        RequestBody body = null;

        // This is the default path; with no parameters added the map is empty, so the body is
        // "{}".
        if (bodyType == jsonBodyType) {
            if (jsonParams != null) {
                String value = new JSONObject(jsonParams.values).toString();
                body = RequestBody.create(JSON_MEDIA_TYPE, value);
            } else {
                body = RequestBody.create(JSON_MEDIA_TYPE, "");
            }

        } else if (bodyType == stringBodyType) {

            // The raw string is also labelled application/json.
            body = RequestBody.create(JSON_MEDIA_TYPE, this.body != null ? this.body : "");

        } else if (bodyType == multipartBodyType) {

            body = buildMultipartBody();

        } else {
            body = RequestBody.create(JSON_MEDIA_TYPE, "");
        }

        return body;
    }

    @Override
    protected okhttp3.Request buildRequest(RequestBody body) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        applyFormParams(builder);

        okhttp3.Request r = null;
        if (tag != null && !TextUtils.isEmpty(tag)) {
            // post(body) runs after applyFormParams, so the body from buildBody replaces any form
            // body.
            r = builder
                    .post(body)
                    .url(url)
                    .tag(tag)
                    .build();
        } else {
            r = builder
                    .post(body)
                    .url(url)
                    .tag(url)
                    .build();
        }
        return r;
    }
}
