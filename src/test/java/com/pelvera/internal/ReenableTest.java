/*
 * Checks that re-enabling the library while an old service instance is still shutting down keeps
 * the new instance registered and scanning. The old service's thread is held busy with a latch, so
 * its teardown overlaps the enable call. The thread is then released and awaited before the fresh
 * service gets its start command.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvera.XoneManager;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.reenable")
public class ReenableTest {

    @Test
    public void enableWhileTheOldServiceStillTearsDownKeepsTheNewService() throws Exception {
        Host.device(true);
        ServiceController<XoneService> old = Host.start();
        XoneManager.disable(Host.app());
        Host.settle();
        // Reflection reaches the old instance's private executor so the test can wait for that
        // thread to finish.
        Field executor = XoneService.class.getDeclaredField("mMainExecutorService");
        executor.setAccessible(true);
        ExecutorService oldThread = (ExecutorService) executor.get(old.get());
        // Holding the service thread keeps the old teardown pending while destroy and enable run.
        final CountDownLatch busy = Host.holdServiceThread();
        old.destroy();
        ServiceController<XoneService> fresh = Host.service();
        XoneManager.enable(Host.app());
        busy.countDown();
        // Waiting for termination ensures any late teardown work has run before the new instance
        // is checked.
        assertTrue(oldThread.awaitTermination(5, TimeUnit.SECONDS));

        Host.deliverStart(fresh);
        assertSame(fresh.get(), XoneService.getInstance());
        assertTrue(Host.await(() -> XoneManager.isBluetoothScanning(), 3000));
    }
}
