// Part of the OkGo stand-in (see com.lzy.okgo.OkGo): a GET that is sent asynchronously.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Request;

public class GetRequest {

    private final Request.Builder builder;

    public GetRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public GetRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public void execute(StringCallback callback) {
        OkGo.client.newCall(builder.build()).enqueue(callback);
    }
}
