package com.evrovan.framework.service;

import com.evrovan.framework.sys.SystemHolder;

/**
 * The service locator under its other name: every service is a component of the system context.
 */
public class ServiceManager {

    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }

    public <T> T getService(Class<T> clazz) {
        return SystemHolder.getInstance().getComponent(clazz);
    }
}
