/*
 * Test classes that name this runner get the stub server started once per JVM before their tests
 * run, and a class loader that leaves two packages to the ordinary loader.
 */
package com.zalvedor.hurricaneHound.core;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Runs a test under Robolectric with the stub server up. Apache's HTTP client and the stub
 * server stay outside the sandbox: the first so that DefaultHttpClient links against the real
 * httpclient, the second so that every sandbox shares the one server and its state.
 */
public class StubServerRunner extends RobolectricTestRunner {
    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Called for every test class that uses this runner; startOnce returns at once after its
        // first call.
        StubServer.startOnce();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on Robolectric's own configuration, so its other settings stay, and adds the two
        // package prefixes on top.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
