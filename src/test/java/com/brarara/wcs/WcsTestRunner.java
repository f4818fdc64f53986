package com.brarara.wcs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test class in a sandbox of its own: the app keeps its Context in static singletons (services, preferences,
 * database), so a test class starts from a fresh process as the app does on a device.
 */
public class WcsTestRunner extends RobolectricTestRunner {

    public WcsTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName())
                .build();
    }
}
