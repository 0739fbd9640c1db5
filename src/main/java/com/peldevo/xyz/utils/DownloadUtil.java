/*
 * Streams a URL's body into a file on OkHttp's callback thread, so every listener call arrives off
 * the main thread. Each download ends in exactly one call, onFail or onSuccess, after any
 * onProgress calls.
 */
package com.peldevo.xyz.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    /** Downloads url to path on OkHttp's threads, reporting progress, then success or failure. */
    public static void downloadFile(String url, final String path, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status counts as a failure, and no file is created then.
                    if (!response.isSuccessful()) {
                        listener.onFail();
                        return;
                    }
                    // contentLength is -1 when the server sends no length, so a listener must
                    // check total before dividing by it.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(path)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            // Called once per read of up to 8192 bytes, with the running sum; for
                            // example, 20000 bytes read in full buffers give calls at 8192, 16384
                            // and 20000.
                            listener.onProgress(sum, total);
                        }
                    }
                } catch (IOException e) {
                    // A failed read or write can leave a partial file at path.
                    listener.onFail();
                    return;
                }
                // Reached only after both streams have closed, so the file is complete.
                listener.onSuccess();
            }
        });
    }
}
