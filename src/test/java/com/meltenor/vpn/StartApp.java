package com.meltenor.vpn;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the manifest's MAIN/LAUNCHER activity as Android would, with
 * the backend stand-in on 127.0.0.1, lets the start screen go on to the screen it opens and writes
 * a PNG of each screen into target/screens. Excluded from the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void start() throws Exception {
        Host.startBackend();
        Activity start = Host.startMainActivity();
        System.out.println("screen: " + Host.screenshot(start, "1-start"));

        Host.bindEngine();
        Host.idle(1500);
        Activity next = Host.startNext(start);
        System.out.println(start.getClass().getSimpleName() + " finished: " + start.isFinishing()
                + ", opened " + (next == null ? "nothing" : next.getClass().getSimpleName()));
        if (next != null) {
            Host.idle(3000);
            System.out.println("screen: " + Host.screenshot(next, "2-" + next.getClass().getSimpleName()));
        }
    }
}
