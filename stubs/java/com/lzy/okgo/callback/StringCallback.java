// Part of the OkGo stand-in (see com.lzy.okgo.OkGo): reads a successful reply as text and hands
// it to onSuccess on the main thread. A failed request or an error status calls nothing.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class StringCallback implements Callback {

    public abstract void onSuccess(String body, Call call, Response response);

    /**
     * OkGo itself reports a failed request to the callback's onError. This stub has no onError, so
     * the failure is simply lost.
     */
    @Override
    public void onFailure(Call call, IOException e) {}

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        final String body = response.body().string();
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body, call, response);
                }
            });
        }
    }
}
