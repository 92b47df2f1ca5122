/*
 * Start and stop contract for a monitor, with its active state.
 */
package com.evrovan.dictation.monitor;

import android.content.Context;

public interface Monitor {

    public void start(Context context);

    public void stop(Context context);

    public boolean isActive();

}
