package com.zhy.http.okhttp.callback;

import java.io.File;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Stand-in for okhttputils' FileCallBack: saves the response body as destFileDir/destFileName.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            // No progress is reported; the real FileCallBack calls inProgress while writing.
            sink.writeAll(response.body().source());
        } finally {
            sink.close();
        }
        return file;
    }
}
