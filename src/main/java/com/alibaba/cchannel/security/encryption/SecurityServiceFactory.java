/*
 * Provides one shared SecurityServiceProvider per class loader, created eagerly when the class
 * loads.
 */
package com.alibaba.cchannel.security.encryption;

import com.alibaba.cchannel.security.encryption.keystore.SecurityServiceProviderImpl;

/**
 * 提供进程内唯一的 SecurityServiceProvider
 */
public final class SecurityServiceFactory {

    private static final SecurityServiceFactory instance = new SecurityServiceFactory();

    /**
     * Built once with the factory, so every getProvider caller receives the same object.
     */
    private final SecurityServiceProvider provider = new SecurityServiceProviderImpl();

    private SecurityServiceFactory() {
    }

    public static SecurityServiceFactory getInstance() {
        return instance;
    }

    public SecurityServiceProvider getProvider() {
        return provider;
    }
}
