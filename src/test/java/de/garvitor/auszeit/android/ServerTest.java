package de.garvitor.auszeit.android;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.ServerStandIn;

/** Base of the tests that talk to the servers: one server stand-in per test class, the app pointed at it. */
public abstract class ServerTest {

    protected static ServerStandIn server;

    /**
     * Runs once per test class, so all tests of a class share one server and whatever state it
     * keeps.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStandIn.start();
        // Must run before any test starts a request, or the app would talk to its configured
        // address.
        server.useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
