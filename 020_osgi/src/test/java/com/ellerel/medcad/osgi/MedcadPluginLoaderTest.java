package com.ellerel.medcad.osgi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.medcad.services.Services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the loader on Felix with a plugin folder holding 021's links bundle.
 */
class MedcadPluginLoaderTest {

    private static final String LINKS = "["
            + "{\"name\":\"Search\",\"position\":\"SEARCH\",\"url\":\"http://localhost/search\","
            + "\"searchParams\":{\"study\":\"STUDY\"},\"openType\":\"SAME_WINDOW\"},"
            + "{\"name\":\"Viewer\",\"position\":\"VIEWER\",\"url\":\"http://localhost/view\",\"openType\":\"NEW_WINDOW\"}]";

    private Path plugins;
    private Path frontend;
    private Services services;

    @BeforeEach
    void setUp() throws IOException {
        // Under target/, not a JUnit temp dir: Felix may still be writing its cache after stop.
        Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "medcad");
        plugins = Files.createDirectories(dir.resolve("plugins"));
        frontend = dir.resolve("frontend");
        Files.copy(Paths.get(System.getProperty("linksPluginJar")), plugins.resolve("links.jar"));
        Files.write(plugins.resolve("links.json"), LINKS.getBytes(StandardCharsets.UTF_8));
        services = new Services(null, null, null, null, new ConfigurationService() {
            public Path getPluginsDirectory() {
                return plugins;
            }

            public Path getFrontendPluginsDirectory() {
                return frontend;
            }
        });
    }

    @Test
    void listsTheLinksOfTheLinksPlugin() {
        MedcadPluginLoader loader = new MedcadPluginLoader(services);
        loader.init();
        loader.start();
        try {
            assertArrayEquals(new BaseDescriptor[] {
                    new LinkDescriptor("link-to-0", "Search", Position.SEARCH, new Link("http://localhost/search",
                            new SearchParam[] { new SearchParam("study", "STUDY") }, OpenType.SAME_WINDOW)),
                    new LinkDescriptor("link-to-1", "Viewer", Position.VIEWER, new Link("http://localhost/view",
                            new SearchParam[0], OpenType.NEW_WINDOW))
            }, loader.getAllDescriptors());
            // A links plugin has no submit endpoints and no forms.
            assertTrue(loader.getAllActions().isEmpty());
            assertTrue(loader.getFormStructureActions().isEmpty());
        } finally {
            loader.stop();
        }
    }

    @Test
    void installsOnlyTheJarsNamedByIdWhenLoadingById() {
        MedcadPluginLoader loader = new MedcadPluginLoader(services, true, List.of("other"));
        loader.init();
        loader.start();
        try {
            assertEquals(0, loader.getAllDescriptors().length);
        } finally {
            loader.stop();
        }
    }

    @Test
    void copiesEachBundlesJsToTheFrontendFolder() throws IOException {
        Path stale = Files.createDirectories(frontend).resolve("stale.js");
        Files.write(stale, new byte[] { 1 });
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "viewer.js.plugin");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve("js.jar")), manifest)) {
            jar.putNextEntry(new JarEntry("js/main.js"));
            jar.write("console.log(1);".getBytes(StandardCharsets.UTF_8));
        }

        MedcadPluginLoader loader = new MedcadPluginLoader(services);
        loader.init();
        loader.start();
        try {
            assertFalse(Files.exists(stale));
            assertEquals("console.log(1);", new String(Files.readAllBytes(
                    frontend.resolve("viewer.js.plugin/js/main.js")), StandardCharsets.UTF_8));
        } finally {
            loader.stop();
        }
    }

    @Test
    void copiesJsFromAPluginsFolderWhosePathHasASpace() throws IOException {
        plugins = Files.createDirectories(plugins.resolveSibling("plugins dir"));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "spaced.js.plugin");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve("js.jar")), manifest)) {
            jar.putNextEntry(new JarEntry("js/main.js"));
            jar.write("console.log(2);".getBytes(StandardCharsets.UTF_8));
        }

        MedcadPluginLoader loader = new MedcadPluginLoader(services);
        loader.init();
        loader.start();
        try {
            assertEquals("console.log(2);", new String(Files.readAllBytes(
                    frontend.resolve("spaced.js.plugin/js/main.js")), StandardCharsets.UTF_8));
        } finally {
            loader.stop();
        }
    }
}
