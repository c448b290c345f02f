/*
 * Builds each test's sandbox class-loader configuration from Robolectric's default and adds one
 * exclusion for FmodChangeUtils.
 */
package com.vf.voice.changer.funny.sound.effect.music.fmod;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For tests that reach the audio engine stand-in: keeps FmodChangeUtils (plain Java, JNI) out of
 * Robolectric's sandboxes, so its native libraries load once, in the app class loader, whatever
 * sandbox configuration each test uses. Every test class that reaches the engine must use it.
 */
public class EngineTestRunner extends RobolectricTestRunner {
    public EngineTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquireClass makes every sandbox delegate this class to the parent loader instead
        // of defining its own copy. The JVM binds a native library to only one class loader, so
        // per-sandbox copies could not all load it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(FmodChangeUtils.class.getName())
                .build();
    }
}
