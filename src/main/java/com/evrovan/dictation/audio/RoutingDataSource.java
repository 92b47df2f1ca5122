/*
 * ExoPlayer DataSource that picks an inner source for each URI and forwards open, read, getUri and
 * close to it. open chooses the file, asset, content or fallback source from the URI, and close
 * clears that choice so the instance can be opened again. open may only be called while nothing is
 * open.
 */
package com.evrovan.dictation.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.evrovan.framework.util.ByteShortConverter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

public class RoutingDataSource implements DataSource {

    private final DataSource fileSource;
    private final DataSource assetSource;
    private final DataSource contentSource;
    private final DataSource fallbackSource;

    /**
     * Source chosen by open and null while closed; open asserts it is null, so opening twice
     * without close fails.
     */
    private DataSource upstream;
    private boolean endOfStream;
    private Queue<Byte> pending = new ArrayDeque<>();
    private byte[] chunk = new byte[60];
    private int chunkSize = 60;

    private boolean passthrough = true;

    public RoutingDataSource(Context context, TransferListener<? super DataSource> listener,
                             DataSource fallbackDataSource) {

        // Only the fallback is null-checked; the three local sources are built here and share the
        // listener.
        fallbackSource = Assertions.checkNotNull(fallbackDataSource);
        fileSource = new FileDataSource(listener);

        assetSource = new AssetDataSource(context, listener);
        contentSource = new ContentDataSource(context, listener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Assertions.checkState(upstream == null);

        // Select the upstream.
        String scheme = dataSpec.uri.getScheme();
        if (Util.isLocalFileUri(dataSpec.uri)) {
            if (dataSpec.uri.getPath().startsWith("/android_asset/")) {
                upstream = assetSource;
            } else {
                upstream = fileSource;
            }
        } else if ("asset".equals(scheme)) {
            upstream = assetSource;
        } else if ("content".equals(scheme)) {
            upstream = contentSource;
        } else {
            // Any other scheme, such as http, goes to the fallback source given by the caller.
            upstream = fallbackSource;
        }

        // Open the source and return.
        return upstream.open(dataSpec);
    }

    @Override
    public Uri getUri() {
        // Null while nothing is open.
        return upstream == null ? null : upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        if (upstream != null) {
            try {
                upstream.close();
            } finally {
                upstream = null;
            }
        }
    }
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        Log.i("use_exo", "read:" + readLength);

        // In passthrough mode the opened source's return value, including end of input, is passed
        // back unchanged.
        if (passthrough) {
            return upstream.read(buffer, offset, readLength);
        }

        boolean enough = readLength <= pending.size();
        if (!enough && !endOfStream) {
            // not enough buffered data, read more from upstream
            byte[] bytes = new byte[chunkSize];
            if (upstream.read(bytes, 0, chunkSize) == -1) {
                endOfStream = true;
            }
            short[] resample = null;
            byte[] newData = ByteShortConverter.shortsToBytes(resample);
            if (newData != null) {
                for (int k = 0; k < newData.length; k++) {
                    pending.add(newData[k]);
                }
            }
        }

        int actualLength = pending.size() == 0 ? C.RESULT_END_OF_INPUT : pending.size();

        // For example, 100 bytes requested with 60 queued returns 60; with the queue empty,
        // actualLength is C.RESULT_END_OF_INPUT, which is -1, so the loop is skipped and -1 is
        // returned.
        int max = Math.min(actualLength, readLength);

        for (int i = 0; i < max; i++) {
            buffer[offset + i] = pending.poll();
        }
        return max;
    }
}
