/*
 * Checks the plugin's update warning against a local HTTPS server. keytool makes a self-signed
 * certificate for updates.example, a hosts file points that name to loopback, and a pom.xml is
 * served with the version held in servedVersion. The server is started twice with these as JVM
 * options: first serving 9.9.9, where three warning lines must appear, then serving the build's
 * plugin.version, where the output must hold no warning and no exception.
 */
package com.pelroria.waystones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check against a stand-in of the update server on this machine, as the README shows:
 * a self-signed certificate for updates.example, an HTTPS server on port 443 and the stand-in
 * server started with a hosts file and that certificate as its trust store.
 */
class UpdateCheckIT {
    /**
     * Store password of the PKCS12 file keytool writes; it must match -storepass and the
     * trustStorePassword option given to the server.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    @TempDir
    Path folder;

    /**
     * Volatile because the test thread sets it between starts while the HTTP server's own thread
     * reads it on each request.
     */
    private volatile String servedVersion;

    @Test
    void anotherVersionOnTheUpdateServerWarns() throws Exception {
        Path keystore = folder.resolve("updates.p12");
        // Uses keytool from the JDK running the test, giving a key pair and a certificate valid
        // two days whose subject alternative name matches updates.example for hostname checks.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "updates", "-keyalg", "RSA", "-dname", "CN=updates.example",
                "-ext", "SAN=dns:updates.example", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        // Passed as jdk.net.hosts.file, so name lookups in the server process send updates.example
        // to the local HTTPS server.
        Path hosts = Files.writeString(folder.resolve("hosts"), "127.0.0.1 updates.example\n");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(keystore)) {
            keys.load(input, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are set, since this side presents the generated certificate; the nulls
        // take the default trust managers and random source.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer updates = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        updates.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Starts with no permits; each handled request adds one.
        Semaphore served = new Semaphore(0);
        updates.createContext("/waystones/pom.xml", exchange -> {
            // The parent's 0.1 must be passed over: the first start must report 9.9.9, the
            // project's own version.
            byte[] pom = ("<project><parent><version>0.1</version></parent><version>" + servedVersion
                    + "</version></project>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, pom.length);
            exchange.getResponseBody().write(pom);
            exchange.close();
            served.release();
        });
        updates.start();
        String[] options = {"-Djdk.net.hosts.file=" + hosts, "-Djavax.net.ssl.trustStore=" + keystore,
                "-Djavax.net.ssl.trustStorePassword=changeit"};
        String version = System.getProperty("plugin.version");
        try {
            servedVersion = "9.9.9";
            try (ServerProcess server = new ServerProcess(folder, options)) {
                server.await("[WARNING] [Waystones] There is a newer version of Waystones available!");
                server.await("[WARNING] [Waystones] Current version: " + version + " | Latest version: 9.9.9");
                server.await("[WARNING] [Waystones] Update your plugin version to the latest at https://plugins.example/waystones");
            }
            servedVersion = version;
            try (ServerProcess server = new ServerProcess(folder, options)) {
                // Two permits in all, one from the first start's request and one from this
                // start's, so the check has been answered; fails after 30 seconds.
                assertTrue(served.tryAcquire(2, 30, TimeUnit.SECONDS));
                // Gives the plugin a second after the response to print anything before the output
                // is read.
                Thread.sleep(1000);
                String printed = server.settle();
                // The printed output becomes the failure message.
                assertFalse(printed.contains("There is a newer version") || printed.contains("threw an exception"), printed);
            }
        } finally {
            // Stops at once even when an assertion failed, freeing port 443.
            updates.stop(0);
        }
    }
}
