package com.fenvevo.merchant.reader.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches network images through the module's OkHttpClient. Without one (its provider gives null
 * when the client can't be built) the loader's own connection is used.
 */
public class OkHttpImageDownloader extends BaseImageDownloader {

    private final OkHttpClient mClient;

    public OkHttpImageDownloader(final Context context, final OkHttpClient client) {
        super(context);
        mClient = client;
    }

    @Override
    protected InputStream getStreamFromNetwork(final String imageUri, final Object extra) throws IOException {
        if (mClient == null) {
            return super.getStreamFromNetwork(imageUri, extra);
        }
        final Request request = new Request.Builder().url(imageUri).build();
        return mClient.newCall(request).execute().body().byteStream();
    }
}
