package com.pelvavex.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvavex.photosuit.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Test support: the server stand-in on a free local port, and waits for work on other threads. */
public final class StandIn {
    /** The stand-in's data folder: a copy of stubs/server/data that a test may change. */
    public static File data;
    private static HttpServer server;

    /** Starts the stand-in once per run and points the app's base_url setting at it. */
    public static String start() throws IOException {
        if (server == null) {
            data = Files.createTempDirectory("standin").toFile();
            Path from = new File("stubs/server/data").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            server = StubServer.start(0, data);
        }
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "base_url", url);
        return url;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
