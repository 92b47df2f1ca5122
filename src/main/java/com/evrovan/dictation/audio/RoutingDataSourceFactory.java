/*
 * DataSource.Factory that wraps a fresh source from the given upstream factory in a new
 * RoutingDataSource on each call, passing along the application context and transfer listener.
 */
package com.evrovan.dictation.audio;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class RoutingDataSourceFactory implements DataSource.Factory {

    private final Context appContext;
    private final DataSource.Factory upstreamFactory;
    private final TransferListener<? super DataSource> listener;

    public RoutingDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                  DataSource.Factory upstreamFactory) {
        // The application context is kept so the factory does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return createRoutingSource();
    }

    public RoutingDataSource createRoutingSource() {
        return new RoutingDataSource(appContext, listener, upstreamFactory.createDataSource());
    }
}
