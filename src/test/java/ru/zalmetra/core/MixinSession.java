package ru.zalmetra.core;

import net.neoforged.fml.loading.MixinLoading;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Starts the mixin loading before any test class, and so any mixin target, loads. */
public class MixinSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        MixinLoading.start();
    }
}
