/*
 * Builds the system settings once at startup, when Spring calls afterPropertiesSet. It reads the
 * system JSON file, or writes a default one when the file is absent, and validates what it read.
 * It then wraps the result in a SystemSettingsResource and adds values from other sources: sorted
 * PACS storage ids, the build version, the session timeout, multipart size limits, an analytics id
 * and the postMessage whitelist. loadFileSettings and loadSettings only return the two objects
 * built then; neither rereads the file, and both return null if called before initialization.
 */
package com.ellerel.meddream.settings;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.api.resource.SystemSettingsResource;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.configuration.RemotingSecurityProperties;
import com.ellerel.meddream.configuration.SettingsProperties;
import com.ellerel.pacs.gateway.PacsGateway;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 *
 * Loads and stores system settings stored in the file system.
 *
 */
@Service
public class SystemSettingsService implements InitializingBean
{
    private static final Logger LOG = LoggerFactory.getLogger(SystemSettingsService.class);


    /**
     * Points to the configured location directory joined with the system file name.
     */
    private final JsonFileSettings<SystemFileSettingsResource> fileRepository;

    private final PacsGateway pacsGateway;

    private final BuildProperties buildProperties;

    private final ServerProperties serverProperties;

    private final MultipartProperties multipartProperties;

    private final MedDreamProperties medDreamProperties;

    private final RemotingSecurityProperties remotingSecurityProperties;

    /**
     * File contents as read or defaulted; systemSettingsResource is built from this object.
     */
    private SystemFileSettingsResource systemFileSettingsResource;

    private SystemSettingsResource systemSettingsResource;

    public SystemSettingsService(final SettingsProperties properties,
                                 final PacsGateway pacsGateway,
                                 final BuildProperties buildProperties,
                                 final ServerProperties serverProperties,
                                 final RemotingSecurityProperties remotingSecurityProperties,
                                 final MultipartProperties multipartProperties,
                                 final MedDreamProperties medDreamProperties)
    {
        fileRepository = new JsonFileSettings<>(new File(properties.getFileLocation().toFile(),
                                properties.getSystemFileName()));

        this.pacsGateway = pacsGateway;
        this.buildProperties = buildProperties;
        this.serverProperties = serverProperties;
        this.remotingSecurityProperties = remotingSecurityProperties;
        this.multipartProperties = multipartProperties;
        this.medDreamProperties = medDreamProperties;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // read the system settings from file if it exists, or put default values into the file instead
        if (fileRepository.fileExists())
        {
            try
            {
                systemFileSettingsResource = fileRepository.loadSettings(SystemFileSettingsResource.class);
            }
            catch (Exception e)
            {
                LOG.warn("Failed to load system settings. {}. Default system settings will be loaded.", e.getMessage());
                LOG.debug("System settings load failure exception", e);
                // Rethrowing makes a file that exists but cannot be read fail afterPropertiesSet,
                // so the bean does not finish initializing.
                throw e;
            }

            // Validation runs only on settings read from the file; the default object built below
            // is not checked.
            validateFileSettings(systemFileSettingsResource);
        }
        else
        {
            LOG.warn("The file for system settings doesn't exist. Creating one with default values.");
            systemFileSettingsResource = new SystemFileSettingsResource();
            try
            {
                fileRepository.storeSettings(systemFileSettingsResource);
            }
            catch (Exception e)
            {
                // A write failure is only logged, and startup continues with the in-memory
                // defaults.
                LOG.error(e.getMessage(), e);
            }
        }

        systemSettingsResource = new SystemSettingsResource(systemFileSettingsResource);

        fillStorages(systemSettingsResource);
        fillCoreVersion(systemSettingsResource);

        // The duration is reported in whole seconds; for example, a 30-minute session timeout
        // gives 1800.
        systemSettingsResource.setServerSessionTimeout(serverProperties.getServlet().getSession().getTimeout().getSeconds());
        // DataSize converts to bytes; for example, 10MB gives 10485760.
        systemSettingsResource.setAttachmentUploadSizeLimit(multipartProperties.getMaxFileSize().toBytes());
        systemSettingsResource.setAttachmentRequestSizeLimit(multipartProperties.getMaxRequestSize().toBytes());

        // The analytics id is set only when the property is neither null nor empty; otherwise the
        // resource keeps the value it was built with.
        if (!StringUtils.isEmpty(medDreamProperties.getGoogleAnalyticsId()))
            systemSettingsResource.setGoogleAnalyticsId(medDreamProperties.getGoogleAnalyticsId());

        systemSettingsResource.setPostMessageWhitelist(remotingSecurityProperties.getPostMessageWhitelist());
    }

    /**
     * Loads system-related settings from the file.
     *
     * @return System settings stored in the file.
     */
    public SystemFileSettingsResource loadFileSettings()
    {
        // Returns the object cached by afterPropertiesSet, and every caller gets the same
        // instance, so changes made to it are seen by later callers.
        return systemFileSettingsResource;
    }

    /**
     * Loads system settings, using data from the file and overriding some parts from other sources.
     *
     * @return Combined system settings, using data from the file and overriding some parts from other sources.
     */
    public SystemSettingsResource loadSettings()
    {
        return systemSettingsResource;
    }

    /**
     * Adds the sorted list of available storage ids.
     */
    private void fillStorages(SystemSettingsResource resource)
    {
        // getAvailablePacsIds is called twice, and a null result leaves storages unchanged.
        if (pacsGateway.getAvailablePacsIds() != null)
        {
            // Ids are sorted in natural order and appended; for example, [pacs2, pacs1] adds pacs1
            // then pacs2. The raw Collection cast lets the untyped stream result be added to
            // storages.
            resource.storages.addAll((Collection) pacsGateway.getAvailablePacsIds().stream().sorted().collect(Collectors.toList()));
        }
    }

    private void fillCoreVersion(SystemSettingsResource resource) {
        // buildProperties can be null here, and in that case the core version is not set.
        if (buildProperties != null) {
            resource.setCoreVersion(buildProperties.getVersion());
        }
    }

    private void validateFileSettings(SystemFileSettingsResource systemFileSettingsResource)
    {
        // A new validator factory is built on each call; this method runs once per startup, and
        // only when the file exists.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();

        Set<ConstraintViolation<SystemFileSettingsResource>> errorsFound = validator.validate(systemFileSettingsResource);

        if (!errorsFound.isEmpty())
        {
            // All violations are joined into one message of path and message pairs separated by
            // commas, and that message is wrapped in a MedDreamException.
            throw new MedDreamException("Invalid system settings structure",
                    new ConstraintViolationException(errorsFound.stream()
                            .map(e -> e.getPropertyPath().toString() + " " + e.getMessage())
                            .collect(Collectors.joining(", ")), errorsFound));
        }
    }
}
