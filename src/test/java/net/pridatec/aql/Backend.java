/*
 * Acts as a JUnit rule that gives each test an empty temporary folder and an HTTP server that
 * serves it. The server listens on the port of the app's server_address resource, so the app
 * reaches it without change. Tests write the files the server should answer with through put.
 */
package net.pridatec.aql;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import standin.BackendStandIn;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in of stubs/server over a fresh data folder, on server_address's port.
 */
public class Backend extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        // The folder is created first because the server is given its root.
        super.before();
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_address);
        // Only the port is taken from the address.
        server = BackendStandIn.start(getRoot(), URI.create(address).getPort());
    }

    @Override
    protected void after() {
        stop();
        super.after();
    }

    public void stop() {
        // A delay of 0 stops the server at once. A test may call this early to make requests fail,
        // and after() calls it again.
        server.stop(0);
    }

    public File put(String path, String content) throws IOException {
        return put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public File put(String path, byte[] content) throws IOException {
        File file = new File(getRoot(), path);
        // Creates any missing folders, so that paths such as events/a.json work on a fresh root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }
}
