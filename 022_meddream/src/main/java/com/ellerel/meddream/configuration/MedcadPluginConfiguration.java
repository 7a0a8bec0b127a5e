/*
 * Wires the medcad plugin host into Spring. A single MedcadService bean receives the bean factory,
 * a Services bundle, the shared DICOM attribute tree builder and the list of plugins enabled in
 * the global settings. The storage, instance, DICOM and study services in that bundle are built in
 * this class, each over the PACS gateway wrapper where it needs one. The configuration service is
 * taken from the context. Spring calls init on the MedcadService after creating it and destroy at
 * shutdown.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.MedcadService;
import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.medcad.services.DicomService;
import com.ellerel.medcad.services.InstanceService;
import com.ellerel.medcad.services.Services;
import com.ellerel.medcad.services.StorageService;
import com.ellerel.medcad.services.StudyService;
import com.ellerel.meddream.api.resource.GlobalSettingsResource;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.service.medcad.DicomAttributeResourceTreeBuilder;
import com.ellerel.meddream.service.medcad.MedcadDicomService;
import com.ellerel.meddream.service.medcad.MedcadInstanceService;
import com.ellerel.meddream.service.medcad.MedcadStorageService;
import com.ellerel.meddream.service.medcad.MedcadStudyService;
import com.ellerel.meddream.settings.GlobalSettingsService;
import com.ellerel.meddream.settings.SystemSettingsService;

import java.util.Arrays;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(MedcadPluginProperties.class)
public class MedcadPluginConfiguration implements BeanFactoryAware {

    /**
     * Spring sets this through setBeanFactory before the bean methods of this class run. The
     * discovery bean casts it to ConfigurableListableBeanFactory, so the context's factory must be
     * of that kind.
     */
    private BeanFactory beanFactory;

    @Bean(initMethod = "init", destroyMethod = "destroy")
    MedcadService medcadPluginDiscoveryService(Services services, DicomAttributeTreeBuilder dicomAttributeTreeBuilder,
                                               final SystemSettingsService settingsService,
                                               final GlobalSettingsService globalSettingsService) {
        // Global settings are read once, when this bean is created, and their plugins.enabled
        // entries become the list of enabled plugins given to MedcadService.
        final GlobalSettingsResource globalSettings = globalSettingsService.loadSettings();
        return new MedcadService((ConfigurableListableBeanFactory) beanFactory, services,
                dicomAttributeTreeBuilder, false, Arrays.asList(globalSettings.plugins.enabled));
    }

    @Bean
    Services services(StorageService storageService, StudyService studyService,
                      InstanceService instanceService, DicomService dicomService, ConfigurationService configurationService) {
        return new Services(storageService, studyService, instanceService, dicomService, configurationService);
    }

    @Bean
    InstanceService instanceService(final PacsGatewayWrapper pacsGatewayWrapper,
                                    final DicomAttributeTreeBuilder dicomAttributeResourceTreeBuilder) {
        // The tree builder is the singleton defined below, so this service and the discovery
        // service share one instance.
        return new MedcadInstanceService(pacsGatewayWrapper, dicomAttributeResourceTreeBuilder);
    }

    @Bean
    DicomAttributeTreeBuilder dicomAttributeResourceTreeBuilder() {
        return new DicomAttributeResourceTreeBuilder();
    }

    @Bean
    StorageService storageService(final PacsGatewayWrapper pacsGatewayWrapper) {
        return new MedcadStorageService(pacsGatewayWrapper);
    }

    @Bean
    DicomService dicomService(PacsGatewayWrapper pacsGatewayWrapper, BuildProperties buildProperties, MedDreamProperties medDreamProperties) {
        // The DICOM service gets the application version from the build information, so a
        // BuildProperties bean must exist in the context.
        return new MedcadDicomService(buildProperties.getVersion(), pacsGatewayWrapper, medDreamProperties);
    }

    @Bean
    StudyService studyService() {
        return new MedcadStudyService();
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }
}
