/*
 * Compares the plugin's declared version with the project version in a remote pom.xml, off the
 * main thread, and logs warnings when they differ. CheckForUpdates opens the stream,
 * readProjectVersion extracts the version and CheckVersionAndWarn decides whether to warn. Any
 * failure is rethrown as an unchecked exception inside the async task rather than returned to the
 * caller.
 */
package com.pelroria.waystones.utils;

import com.pelroria.waystones.Waystones;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bukkit.Bukkit;
import org.jspecify.annotations.NonNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class UpdateChecker {
    private final Waystones plugin;

    public UpdateChecker(Waystones plugin) {
        this.plugin = plugin;
    }

    // Checks for updates in an async task
    public void CheckForUpdates() {
        // The network read can block for up to the timeouts, so it runs outside the server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // try-with-resources closes the connection stream whether parsing succeeds or
                // throws.
                try (InputStream pom = openRemotePom()) {
                    String currentVersion = plugin.getDescription().getVersion();
                    CheckVersionAndWarn(currentVersion, readProjectVersion(pom));
                }
            } catch (URISyntaxException | MalformedURLException e) {
                throw new RuntimeException("URL was incorrect", e);
            } catch (IOException e) {
                throw new RuntimeException("Connection failed to open", e);
            } catch (ParserConfigurationException | SAXException e) {
                throw new RuntimeException("Could not read the version from the remote pom.xml", e);
            }
        });
    }

    /**
     * Reads only the project version from the pom, with access to external
     * DTDs and schemas disabled.
     */
    private static String readProjectVersion(InputStream pom)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
        Element project = factory.newDocumentBuilder().parse(pom).getDocumentElement();
        // Only direct children of the root are checked, so a parent version is ignored. For a pom
        // with parent version 1.0 and project version 2.3, the result is 2.3; the first non-empty
        // version wins.
        for (Node child = project.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && "version".equals(child.getNodeName())) {
                String version = child.getTextContent().trim();
                if (!version.isEmpty()) {
                    return version;
                }
            }
        }
        throw new SAXException("Missing project version in pom.xml");
    }

    private void CheckVersionAndWarn(String currentVersion, String latestVersion) {
        // This is plain string inequality, not ordering, so a newer local build or "1.2" against
        // "1.2.0" still warns.
        if (!latestVersion.equals(currentVersion)) {
            plugin.getLogger().warning("There is a newer version of Waystones available!");
            plugin.getLogger().warning("Current version: " + plugin.getDescription().getVersion() + " | Latest version: " + latestVersion);
            plugin.getLogger().warning("Update your plugin version to the latest at https://plugins.example/waystones");
        }
    }

    private static @NonNull InputStream openRemotePom() throws URISyntaxException, IOException {
        URI uri = new URI("https://updates.example/waystones/pom.xml");
        URL url = uri.toURL();

        URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty("UpdateChecker-Requested-With", "Curl");
        // The connect and read limits are 5 seconds each, so a stalled read can hold the async
        // task for about 10 seconds.
        urlConnection.setConnectTimeout(5_000);
        urlConnection.setReadTimeout(5_000);
        return urlConnection.getInputStream();
    }
}
