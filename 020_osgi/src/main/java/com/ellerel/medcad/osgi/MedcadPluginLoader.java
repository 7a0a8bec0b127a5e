/*
 * Runs an embedded OSGi framework that installs and starts plugin JARs from the configured plugins
 * directory. It also copies each bundle's js resources into the frontend plugins directory and
 * exposes the plugins' descriptors and actions through an Activator. Callers run init, then start,
 * then query, then stop. init clears frontend files left from earlier runs before start extracts
 * new ones. start hands the framework's own bundle context to the Activator so its trackers see
 * every plugin service. The constructors may take a list of ids so that only the matching JARs are
 * loaded.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.measurement.MeasurementAPI;
import com.ellerel.medcad.definitions.measurement.MeasurementDescriptor;
import com.ellerel.medcad.services.Services;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MedcadPluginLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(MedcadPluginLoader.class);

    private final Framework framework;
    private final Activator activator;
    private final Path jarPluginPath;
    private final Path frontendPluginPath;
    private BundleContext bundleContext;

    /**
     * Uses the first FrameworkFactory found on the classpath by ServiceLoader. It fails with
     * IllegalStateException when none is found, so an OSGi implementation must be present at
     * runtime.
     */
    private static Framework createFramework(Path pluginPath) {
        return StreamSupport.stream(ServiceLoader.load(FrameworkFactory.class).spliterator(), false)
                .findFirst()
                .map(factory -> factory.newFramework(getConfiguration(pluginPath)))
                .orElseThrow(() -> new IllegalStateException("Unable to load FrameworkFactory service."));
    }


    private static Map<String, String> getConfiguration(Path pluginPath) {
        return new HashMap<String, String>() {{
            // The system bundle exports these host packages, so plugin bundles can import the
            // shared definitions, services and logging API instead of bundling their own copies.
            put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
                    "org.slf4j;version=1.7.25," +
                    "com.ellerel.medcad," +
                    "com.ellerel.medcad.definitions," +
                    "com.ellerel.medcad.definitions.behavior," +
                    "com.ellerel.medcad.definitions.links," +
                    "com.ellerel.medcad.definitions.action," +
                    "com.ellerel.medcad.definitions.measurement," +
                    "com.ellerel.medcad.definitions.modal," +
                    "com.ellerel.medcad.definitions.responses," +
                    "com.ellerel.medcad.services," +
                    "sun.awt.image");
            // The bundle cache lives under the plugins directory, for example "/opt/plugins/cache"
            // for "/opt/plugins", and it is wiped on the first init of each run.
            put(Constants.FRAMEWORK_STORAGE, pluginPath.toString() + "/cache");
            // clean the storage area on first framework init
            put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        }};
    }

    /**
     * When true, only JARs whose name is an id plus ".jar" are installed; ids is read only in that
     * case.
     */
    private Boolean loadByIds = false;
    private List<String> ids;

    public MedcadPluginLoader(Services services) {
        this.jarPluginPath = services.config.getPluginsDirectory();
        this.frontendPluginPath = services.config.getFrontendPluginsDirectory();
        this.activator = new Activator(services);
        this.framework = createFramework(jarPluginPath);
    }

    /**
     * Example: loadById true with ids ["scale"] installs "scale.jar" but skips "scale.JAR" and
     * "other.jar", because the match is an exact, case-sensitive equality.
     */
    public MedcadPluginLoader(Services services, Boolean loadById, List<String> ids) {
        this(services);
        this.loadByIds = loadById;
        this.ids = ids;
    }

    public void init() {
        try {
            framework.init();
            // Runs after framework.init so a failure there leaves the frontend files untouched.
            // Clearing old files matters because Files.copy in extractFrontend throws when a
            // target file already exists.
            cleanFrontendPluginsDirectory();
        } catch (IOException | BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    /**
     * Walks the whole tree and deletes each entry it reaches; nothing happens when the directory
     * does not exist yet.
     */
    private void cleanFrontendPluginsDirectory() throws IOException {
        if (Files.exists(frontendPluginPath)) {
            try (Stream<Path> paths = Files.walk(frontendPluginPath)) {
                paths.map(Path::toFile)
                        .filter(File::exists)
                        .forEach(File::delete);
            }
        }
    }

    public void start() {
        try {
            framework.start();
            // The framework must be started first, because installAndStart reads its bundle
            // context and installs bundles into it.
            installAndStart();
        } catch (BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    public void stop() {
        try {
            // Trackers are closed before the framework stops, while the services they hold are
            // still registered.
            activator.stop(bundleContext);
            framework.stop();
        } catch (BundleException e) {
            throw new MedcadPluginLoaderException(e);
        }
    }

    private void installAndStart() {
        // The context is kept so that stop can hand it back to the Activator.
        bundleContext = framework.getBundleContext();
        // Trackers open before any plugin is installed, so services registered by the bundles
        // started below are caught as they appear.
        activator.start(bundleContext);

        // listFiles returns null when the path is not a readable directory; in that case nothing
        // is installed and plugin init is skipped.
        File[] listOfFiles = new File(jarPluginPath.toString())
                .listFiles(new JarFileNameFilter());

        if (listOfFiles != null) {

            Arrays.stream(listOfFiles)
                    .filter(item -> !loadByIds ||
                            (loadByIds && ids.stream().anyMatch(id -> item.getName().equals(id + ".jar"))))
                    .forEach(item -> {
                        try {
                            // Installing from a file URI makes bundle.getLocation() that same URI,
                            // which extractFrontend later turns back into a path to the JAR.
                            Bundle bundle = bundleContext.installBundle(item.toURI().toString());
                            bundle.start();
                            // Each failure is logged per JAR and the loop goes on, so one broken
                            // plugin does not stop the others from loading.
                            extractFrontend(bundle);
                            updateMeasurementJsFileLocations(bundle);
                            LOGGER.info("Bundle plugin={} installed", item.getName());
                        } catch (BundleException e) {
                            LOGGER.error("Bundle registration failed {}", item.getName(),
                                    new MedcadPluginLoaderException(e));
                        } catch (URISyntaxException e) {
                            LOGGER.error("Bundle extraction failed {}", item.getName(),
                                    new MedcadPluginLoaderException(e));
                        }
                    });

            // Plugin setup runs once, after every selected JAR has been tried, so each PluginSetup
            // service gets the shared Services.
            activator.initServices();
        }
        LOGGER.info("Total installed bundles {}", bundleContext.getBundles().length);
    }

    private void extractFrontend(Bundle bundle) throws URISyntaxException {
        // Looks recursively for every entry under the bundle's js folder; findEntries returns null
        // when the bundle has none.
        Enumeration<URL> bundleResources = bundle.findEntries("js", "*", true);

        while (bundleResources != null && bundleResources.hasMoreElements()) {
            // The JAR is opened again as a zip file system for each resource and closed after the
            // copy by try-with-resources.
            Path jarFilePath = Paths.get(new URI(bundle.getLocation()));

            try (FileSystem fs = FileSystems.newFileSystem(jarFilePath, (ClassLoader) null)) {
                URL resource = bundleResources.nextElement();
                // The resource path keeps its leading folder. For example, "/js/app.js" in bundle
                // "my.plugin" goes to frontendPluginPath/my.plugin/js/app.js.
                Path toFolder = Paths.get(frontendPluginPath + File.separator + bundle.getSymbolicName() +
                        resource.getFile());

                File tmp = new File(toFolder.getParent().toUri());
                // Parent folders are created on demand. When mkdirs fails, that file is skipped
                // without an error.
                if (tmp.exists() || tmp.mkdirs()) {
                    // Directory entries also match "*". Copying one only creates an empty folder
                    // at the target.
                    Files.copy(fs.getPath(resource.getFile()), toFolder);
                }
            } catch (IOException ex) {
                LOGGER.error("Failed copy plugin frontend {}", bundle.getBundleId(),
                        new MedcadPluginLoaderException(ex));
            }
        }
    }

    /**
     * Sets the browser-facing script path on each measurement plugin, using only the frontend
     * folder's own name so that the path stays relative.
     */
    private void updateMeasurementJsFileLocations(Bundle bundle) {
        ServiceReference<?>[] services = bundle.getRegisteredServices();
        if (services != null) {
            Arrays.stream(services).forEach(item -> {
                // The service is looked up through the plugin's own bundle context, so the
                // descriptor changed here is the plugin's live instance.
                Object service = bundle
                        .getBundleContext()
                        .getService(item);
                if (service instanceof MeasurementAPI) {
                    MeasurementDescriptor descriptor = ((MeasurementAPI) service).getDescriptor();
                    // Example: a frontend folder "/srv/frontend" with bundle "my.plugin" and
                    // source path "measure.js" gives "frontend/my.plugin/measure.js" where the
                    // separator is "/".
                    descriptor.setJsFile(frontendPluginPath.getFileName() +
                            File.separator + bundle.getSymbolicName() +
                            File.separator + descriptor.getSourcePath());
                }
            });
        }
    }

    public BaseDescriptor[] getAllDescriptors() {
        return activator.getDescriptors();
    }

    public Map<String, PluginSubmit> getAllActions() {
        return activator.getEndpointActions();
    }

    public Map<String, GetForm> getFormStructureActions() {
        return activator.getFormStructureActions();
    }
}
