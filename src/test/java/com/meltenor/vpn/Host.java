package com.meltenor.vpn;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valtavo.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.OpenVPNService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric, as Android would: the backend stand-in on 127.0.0.1
 * with the settings pointing the app at it, the engine's binder for bindService, the activities
 * and services the app started, and screenshots of what is shown.
 */
public final class Host {

    public static BackendServer backend;

    private Host() {
    }

    public static void startBackend() throws IOException {
        backend = new BackendServer(null);
        int port = backend.start(0);
        System.setProperty("backend.servers.url", "http://127.0.0.1:" + port + "/servers");
        System.setProperty("backend.geolocation.url", "http://127.0.0.1:" + port + "/json");
    }

    public static void stopBackend() {
        if (backend != null)
            backend.stop();
        backend = null;
    }

    /**
     * Hands the engine service's binder to bindService with its START_SERVICE action, and returns
     * the service.
     */
    public static OpenVPNService bindEngine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenVPNService.class)
                .setAction("de.blinkt.openvpn.START_SERVICE");
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(intent));
        return service;
    }

    /**
     * Starts the next service the app asked for, of the given class, or returns null.
     */
    public static <T extends Service> T startService(Class<T> serviceClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !serviceClass.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null)
            return null;
        ServiceController<T> controller = Robolectric.buildService(serviceClass, intent).create();
        controller.startCommand(0, 1);
        return controller.get();
    }

    /**
     * Creates and shows the activity that the given one started last, or returns null.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        Class<? extends Activity> next =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Runs the main looper, with real time passing for the network, until the condition holds.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /**
     * Draws the activity's window into target/screens/name.png and returns the file.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsoluteFile();
    }
}
