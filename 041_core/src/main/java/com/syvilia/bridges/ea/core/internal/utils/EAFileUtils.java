/*
 * Finds three bundled empty Enterprise Architect template databases (.eap, .eapx, .qea) once, at
 * class load, and copies the one that matches a target's extension into a workspace IFile or a
 * plain java.io.File. Each template is held as a URL, which is used for streaming, and as an EMF
 * URI. Both are resolved through the OSGi bundle when the Eclipse platform runs, otherwise through
 * the classpath or a folder relative to this class. Alongside these are helpers that turn a path
 * string into an existing EMF URI, create temp directories and temp files, read streams,
 * substitute text in workspace files, and delete by URI. Deletion first releases HXTTAccess locks
 * for eap files.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.internal.jdbc.HXTTAccess;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;

public class EAFileUtils {

    /**
     * Removing every character except the dots leaves one dot per package level. For
     * com.syvilia.bridges.ea.core.internal.utils.EAFileUtils that is 7 dots, so this becomes 8
     * times "../". Resolved from this class's package folder, 7 of them reach the classpath root
     * and the 8th goes one level above it. The count follows the class automatically if it moves
     * to another package.
     */
    private static final String TEMPLATE_RELATIVE_SEGMENTS = "../".repeat(EAFileUtils.class.getCanonicalName().replaceAll("[^\\.]", "").length()+1);
    
    /**
     * Relative to the bundle root when the platform runs, otherwise to the classpath root or the
     * folder above it.
     */
    private static final String BASE_EAP_PATH = "template/EABase1558.eap";
    private static final String BASE_EAPX_PATH = "template/EABase1558.eapx";
    private static final String BASE_QEA_PATH = "template/EABase1558.qea";

    /**
     * Static fields initialise in textual order, so TEMPLATE_RELATIVE_SEGMENTS must stay above
     * these calls and each URL must come before its URI, which is derived from it; a failure here
     * throws IllegalStateException and the class fails to load.
     */
    public static final URL EAP_BASE_URL = getUrl(BASE_EAP_PATH);
    public static final URI EAP_BASE_URI = getUri(BASE_EAP_PATH, EAP_BASE_URL);

    public static final URL EAPX_BASE_URL = getUrl(BASE_EAPX_PATH);
    public static final URI EAPX_BASE_URI = getUri(BASE_EAPX_PATH, EAPX_BASE_URL);

    public static final URL QEA_BASE_URL = getUrl(BASE_QEA_PATH);
    public static final URI QEA_BASE_URI = getUri(BASE_QEA_PATH, QEA_BASE_URL);

    /**
     * Resolves the container by its workspace-relative path. The template is then picked from
     * fileName's extension. A missing member, or one that is a file rather than a folder or
     * project, gives FileNotFoundException.
     */
    public static IFile copyBaseEapFile(String existingContainerName, String fileName, IProgressMonitor monitor) throws FileNotFoundException {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource resource = root.findMember(new Path(existingContainerName));
        if (resource != null && resource.exists() && resource instanceof IContainer) {
            IContainer container = (IContainer) resource;
            IFile file = container.getFile(new Path(fileName));
            // getFileExtension returns null when the name has no dot; null then falls through to
            // the .eap template.
            return copyBaseEapFile(file, file.getFileExtension(), monitor);
        } else {
            throw new FileNotFoundException("Container \"" + existingContainerName + "\" does not exist.");
        }
    }

    /**
     * Tries the OSGi bundle entry first, then an absolute classpath lookup, then a URL resolved
     * relative to this class's package folder.
     */
    private static URL getUrl(String localPath) {
        try {
            if (Platform.isRunning()) {
                return Platform.getBundle("com.syvilia.bridges.ea.core").getEntry(localPath);
            } else {
            	// The leading slash makes the lookup start at the classpath root instead of this
            	// class's package.
            	URL resourceFromJar = EAFileUtils.class.getResource("/" + localPath);
            	if (resourceFromJar != null) {
            		return resourceFromJar;
            	}
            	
	            // If the JAR was not found try to resolve it from relative location
            	URL currentResource = EAFileUtils.class.getResource(".");
            	// If this class sits in /x/bin/com/syvilia/bridges/ea/core/internal/utils/, the
            	// eight "../" segments lead to /x/, so the result is /x/template/EABase1558.eap.
            	URL relativeUrl = currentResource.toURI().resolve(TEMPLATE_RELATIVE_SEGMENTS + localPath).toURL();
            	if (relativeUrl != null) {
            		return relativeUrl;
            	}
            }
            
        } catch (Exception e) {
            // Wraps every failure here, including URISyntaxException from toURI, into one
            // unchecked exception that names the path.
            throw new IllegalStateException("Failed to find file: " + localPath, e);
        }
        throw new IllegalStateException("Failed to find file: " + localPath);
    }
    
    /**
     * With the platform running, the URL is ignored and a platform:/plugin URI is built directly.
     * Otherwise the URL's protocol decides, and a candidate is returned only if URIConverter
     * reports it exists.
     */
    private static URI getUri(String localPath, URL url) {
        if (Platform.isRunning()) {
            return URI.createPlatformPluginURI(
                "/com.syvilia.bridges.ea.core/" + localPath, true);
        }
        
        String protocol = url.getProtocol();
        
        if ("jar".equals(protocol)) {
            // A URL such as jar:file:/lib/a.jar!/template/x.eap becomes
            // archive:file:/lib/a.jar!/template/x.eap, EMF's scheme for entries inside archives;
            // the raw jar form is the fallback.
            String uriString = url.toString().replace("jar:", "archive:");
            URI archiveUri = URI.createURI(uriString);
            if (URIConverter.INSTANCE.exists(archiveUri, null)) {
                return archiveUri;
            }
            
            URI jarUri = URI.createURI(url.toString());
            if (URIConverter.INSTANCE.exists(jarUri, null)) {
                return jarUri;
            }
        }
        
        if ("file".equalsIgnoreCase(protocol)) {
            URI fileUri = URI.createURI(url.toString());
            if (URIConverter.INSTANCE.exists(fileUri, null)) {
                return fileUri;
            }
        }
        
        // Any other protocol, or a candidate that does not exist, ends here. The message adds this
        // class's folder URL to help trace which lookup branch produced the URL.
        throw new IllegalStateException("Failed to get URI for file: " + localPath + 
                "   / url e.g.: " + url + 
                "  / resource URL: " + (EAFileUtils.class.getResource(".")) + 
                "  / protocol: " + (protocol));
    }

    /**
     * The extension is compared case-insensitively, so "EAPX" selects the .eapx template; any
     * other value, including null, selects .eap.
     */
    public static IFile copyBaseEapFile(IFile file, String extension, IProgressMonitor monitor) {
        if("eapx".equalsIgnoreCase(extension)) {
            return copyURLFileToIFile(EAPX_BASE_URL, file, monitor);
        } else if("qea".equalsIgnoreCase(extension)) {
            return copyURLFileToIFile(QEA_BASE_URL, file, monitor);
        } else {
            return copyURLFileToIFile(EAP_BASE_URL, file, monitor);
        }
    }

    /**
     * An existing target is overwritten with force and keep-history both true; a missing one is
     * created with force true. The source stream is closed by try-with-resources once Eclipse has
     * consumed it.
     */
    public static IFile copyURLFileToIFile(URL url, IFile targetEAP, IProgressMonitor monitor) {
        try(InputStream resourceStream = url.openStream();) {
            // TODO consider monitor (source from InputStream and as child for file.setContents)

            if (targetEAP.exists()) {
                targetEAP.setContents(resourceStream, true, true, monitor);
            } else {
                targetEAP.create(resourceStream, true, monitor);
            }
            return targetEAP;
        } catch (IOException e) {
            // Read and write failures are kept apart: IOException blames the source URL,
            // CoreException blames the target.
            throw new RuntimeException("Could not read source file: " + url, e);
        } catch (CoreException e) {
            throw new RuntimeException("Could not write target file: " + targetEAP, e);
        }
    }
    
    /**
     * Same extension rule as the IFile variant, writing straight to the file system instead of the
     * workspace.
     */
    public static File copyBaseEapFile(File file, String extension, IProgressMonitor monitor) {
        if("eapx".equalsIgnoreCase(extension)) {
            return copyURLFileToFile(EAPX_BASE_URL, file, monitor);
        } else if("qea".equalsIgnoreCase(extension)) {
            return copyURLFileToFile(QEA_BASE_URL, file, monitor);
        } else {
            return copyURLFileToFile(EAP_BASE_URL, file, monitor);
        }
    }

    /**
     * FileOutputStream creates or truncates targetFile, so the parent folder must already exist.
     * Bytes are copied in 1024-byte chunks until read returns -1.
     */
    public static File copyURLFileToFile(URL url, File targetFile, IProgressMonitor monitor) {
        try (InputStream resourceStream = url.openStream();
                OutputStream outStream = new FileOutputStream(targetFile);) {
            // TODO consider monitor (source from InputStream / File and as child for file.setContents)
            byte[] buffer = new byte[1024];
            int length;
            while ((length = resourceStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            return targetFile;
        } catch (IOException e) {
            throw new RuntimeException("Could not write file '" + url
                    + "' to: " + targetFile, e);
        }
    }

    /**
     * Tries four interpretations of path in order and returns the first that exists: as given
     * (normalised through URIConverter's URI map), as a file path, as a platform workspace
     * resource (only while the platform runs), then relative to user.dir. Returns null if none
     * exists.
     */
    public static URI createRealUri(String path) {
        URI uri = URI.createURI(path);
        uri = uri == null ? null : URIConverter.INSTANCE.normalize(uri);
        if (uri != null && URIConverter.INSTANCE.exists(uri, null /* null means default options */)) {
            return uri;
        }

        uri = URI.createFileURI(path);
        if (URIConverter.INSTANCE.exists(uri, null /* null means default options */)) {
            return uri;
        }

        if (Platform.isRunning()) {
            uri = URI.createPlatformResourceURI(path, true);
            if (URIConverter.INSTANCE.exists(uri, null /* null means default options */)) {
                return uri;
            }
        }

        // The last attempt joins user.dir and path with "/", so "models/a.eap" run from /work
        // becomes /work/models/a.eap.
        uri = URI.createFileURI(System.getProperty("user.dir") + "/" + path);
        if (URIConverter.INSTANCE.exists(uri, null /* null means default options */)) {
            return uri;
        }
        return null;
    }

    /**
     * Builds names such as EABridge_<millis>_0 up to _999 in java.io.tmpdir. mkdir returns false
     * for a name that already exists, so the next counter is tried.
     */
    public static File createTempDir() {
        final File baseTempDirectory = new File(System.getProperty("java.io.tmpdir"));
        final String baseName = "EABridge_" + System.currentTimeMillis() + "_";

        for (int counter = 0; counter < 1000; counter++) {
            final File tempDir = new File(baseTempDirectory, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        throw new IllegalStateException("Failed to create directory within 1000 attempts (tried " +
                baseName + "0 to " + baseName + "999) in: " + baseTempDirectory);
    }

    /**
     * Buffers the whole stream in memory and decodes it with the platform default charset. The
     * input stream is closed even on failure, and errors from that close are ignored.
     */
    public static String loadFileContents(InputStream in) throws CoreException, IOException {
        try (OutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) != -1) out.write(buf, 0, length);
            return out.toString();
        } finally {
            try {
                in.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Replaces any existing target; Files.copy still fails if the target's parent folder is
     * missing.
     */
    public static void copyFileToFile(File source, File target) throws IOException {
        if (source == null || target == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
        if (!source.exists()) {
            throw new IllegalArgumentException("Source file must exist but it doesn't: " + source);
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads the file with its own charset and applies each substitution in the map's iteration
     * order, each to the output of the previous one. With a LinkedHashMap {"a"->"b", "b"->"c"},
     * "a" ends as "c". The file is rewritten only when the text actually changed.
     */
    public static void replace(IFile fileToModify, Map<String, String> substitutions) throws CoreException, IOException {
        // TODO doc use-case
        
        String sourceFileContent;
        try (InputStream in = fileToModify.getContents()) {
            sourceFileContent = new String(in.readAllBytes(), fileToModify.getCharset());
        }
        String targetFileContent = sourceFileContent;

        for (Map.Entry<String, String> entry : substitutions.entrySet()) {
            targetFileContent = targetFileContent.replace(entry.getKey(), entry.getValue());
        }

        if (!targetFileContent.equals(sourceFileContent)) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(targetFileContent.getBytes(fileToModify.getCharset()));
            fileToModify.setContents(inputStream, true, true, new NullProgressMonitor());
        }
    }

    /**
     * Returns false for null or non-existent URIs and refuses platform:/plugin URIs. Workspace
     * resources are deleted through Eclipse and local files through java.io.File; any other scheme
     * throws.
     */
    public static boolean delete(URI uri) throws CoreException {
        if (uri == null || !URIConverter.INSTANCE.exists(uri, null)) {
            return false;
        }
        if (uri.isPlatformPlugin()) {
            throw new IllegalArgumentException("cannot delete a plugin-file");
        } else if (uri.isPlatformResource()) {
            // toPlatformString(true) decodes the URI into a workspace path such as
            // /proj/model.eap.
            IFile model = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
            if(!model.exists()) {
                return false;
            }
            // Release all cll connections before deletion. Should find a better way
            String extension = model.getFileExtension();
            // The prefix match covers both "eap" and "eapx" but not "qea".
            if(extension != null && extension.toLowerCase().startsWith("eap")) {
                HXTTAccess.releaseLocks();
            }
            model.delete(true, new NullProgressMonitor());
            return true;
        } else if (uri.isFile()) {
            File model = new File(uri.toFileString());
            // Release all cll connections before deletion. Should find a better way
            if(model.getName().toLowerCase().contains(".eap")) {
                HXTTAccess.releaseLocks();
            }
            return model.delete();
        } else {
            throw new UnsupportedOperationException(
                    "Deletion of uri scheme not yet implemented: " + uri.scheme());
        }
    }
    
    /**
     * File.createTempFile places the file in java.io.tmpdir with a generated middle part. It
     * throws IllegalArgumentException for a prefix shorter than three characters and uses ".tmp"
     * when the extension is null. Content is written with the platform default charset.
     */
    public static File storeInTempFile(String content, String tmpFilePrefix, String tmpFileExtension) {
        try {
            File tmpFile = File.createTempFile(tmpFilePrefix, tmpFileExtension);
            tmpFile.deleteOnExit();
            try(Writer output = new BufferedWriter(new FileWriter(tmpFile))){
                output.write(content);
            }
            return tmpFile;
        } catch (IOException e) {
            throw new RuntimeException("Could not prepare save temporary file '" + tmpFilePrefix
                    + "' with file extension '" + tmpFileExtension + "'", e);
        }
    }

}
