package com.evrovan.dictation;

import com.evrovan.framework.pingback.PingbackReporter;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The screens log their events through LogHelper, which needs the PingbackReporter component.
 * Until the data layer (issue 3) serves it, the tests give the app one that drops the events;
 * once it is served, this does nothing.
 */
public final class PingbackGap {
    private PingbackGap() {
    }

    @SuppressWarnings("unchecked")
    public static void fill() throws Exception {
        SystemContext system = SystemHolder.getInstance();
        if (system.getComponent(PingbackReporter.class) == null) {
            Field components = SystemContext.class.getDeclaredField("components");
            components.setAccessible(true);
            ((Map<Class<?>, Object>) components.get(system)).put(PingbackReporter.class, new PingbackReporter() {
                @Override
                public void report(String key) {
                }

                @Override
                public void upload() {
                }
            });
        }
    }
}
