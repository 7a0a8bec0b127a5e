/*
 * Snapshot of the running system taken at construction time for the statistics log: the time, the
 * OS name, the product name and version, license details, and one summary per configured PACS
 * storage. Nested holder classes copy the values out of build, license and configuration objects,
 * so the snapshot is plain serializable data. StorageInfo looks up extra settings in the Spring
 * Environment by configuration index and condenses them into one comma-separated string.
 */
package com.ellerel.meddream.statistics.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseInfoData;
import com.ellerel.meddream.configuration.PacsGatewayProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.info.BuildProperties;
import org.springframework.core.env.Environment;

/**
 * Jackson wraps the JSON in an object keyed by the type name, so readers of the statistics file
 * can tell this event type apart from others.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
public class SystemInfo extends AbstractEvent {
    /**
     * Epoch milliseconds at the moment the snapshot was built.
     */
    private final Long date;
    private final String operatingSystem;
    private final ProductInfo productInfo;
    private final LicenseInfo licenseInfo;
    /**
     * Holds one entry for each element of the PACS configuration list, in list order.
     */
    private final List<StorageInfo> storages = new ArrayList<>();

    public SystemInfo(BuildProperties buildProperties, LicenseInfoData licenseInfoData, PacsGatewayProperties properties, Environment environment) {
        this.date = new Date().getTime();
        this.operatingSystem = System.getProperty("os.name");
        this.productInfo = new ProductInfo(buildProperties.getName(), buildProperties.getVersion());
        this.licenseInfo = new LicenseInfo(licenseInfoData);
        // The index is passed along so StorageInfo can build indexed property keys such as
        // prefix[0].url.
        for (int i = 0; i < properties.getConfigurations().size(); i++) {
            storages.add(new StorageInfo(properties, i, environment));
        }
    }

    public Long getDate() {
        return date;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public List<StorageInfo> getStorages() {
        return storages;
    }

    public static class ProductInfo implements Serializable {
        private final String name;
        private final String version;

        public ProductInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * License fields are copied out of LicenseInfoData, which keeps the serialized snapshot
     * independent of the license classes.
     */
    public static class LicenseInfo implements Serializable {
        private final String serial;
        private final String productId;
        private final String host;
        private final String registeredTo;
        private final String maxConnections;
        private final String validTo;
        private final String updatesTo;
        private final List<String> modules;

        public LicenseInfo(LicenseInfoData licenseInfoData) {
            this.serial = licenseInfoData.getSerial();
            this.productId = licenseInfoData.getProductID();
            this.host = licenseInfoData.getHost();
            this.registeredTo = licenseInfoData.getEndUser().getName();
            // Stored as a string, so it is written as text in the JSON.
            this.maxConnections = Integer.toString(licenseInfoData.getMaxConnection());
            this.validTo = licenseInfoData.getValidTo();
            this.updatesTo = licenseInfoData.getUpdateTo();
            // Keeps only module names, not the full module data.
            this.modules = licenseInfoData.getModules().stream().map(BaseModuleData::getName).collect(Collectors.toList());
        }

        public String getSerial() {
            return serial;
        }

        public String getProductId() {
            return productId;
        }

        public String getHost() {
            return host;
        }

        public String getRegisteredTo() {
            return registeredTo;
        }

        public String getMaxConnections() {
            return maxConnections;
        }

        public String getValidTo() {
            return validTo;
        }

        public String getUpdatesTo() {
            return updatesTo;
        }

        public List<String> getModules() {
            return modules;
        }
    }

    /**
     * Summarises one PACS configuration: its type, plus a type-specific info string, or null when
     * no relevant property is set.
     */
    public static class StorageInfo implements Serializable {
        /**
         * Property keys are built as this prefix, then [index], a dot and the property name.
         */
        private static final String PREFIX = "com.ellerel.meddream.pacs.configurations";
        private final String type;
        private final String info;

        public StorageInfo(PacsGatewayProperties pacsGatewayProperties, int i, Environment environment) {
            List<String> properties = new ArrayList<>();
            this.type = pacsGatewayProperties.getConfigurations().get(i).getType();

            // The type string decides which properties are read; any other type gets no info.
            if ("QR".equals(type)) {
                addPropertyIfExists(properties, i, environment, "multipleModalitySupport");
                addPropertyIfExists(properties, i, environment, "studyLevelRequest");
            } else if ("PacsOne".equals(type) || "Conquest".equals(type)
                    || "Dcm4chee2".equals(type) || "Dcm4chee5".equals(type)) {
                String url = getPropertyValue(i, environment, "url");
                if (url != null) {
                    // Keeps only the text between the first and second colon of the url, so a
                    // value of a:b:c gives b.
                    properties.add(url.split(":")[1]);
                }
            } else if ("Orthanc".equals(type)) {
                addPropertyIfExists(properties, i, environment, "dicomCache");
            }

            // When several properties are found they are joined with commas, for example
            // multipleModalitySupport=true,studyLevelRequest=false.
            if (properties.isEmpty()) {
                this.info = null;
            } else {
                this.info = String.join(",", properties);
            }

        }

        private void addPropertyIfExists(List<String> properties, int i, Environment environment, String property) {
            String propertyValue = getPropertyValue(i, environment, property);
            if (propertyValue != null) {
                properties.add(property + "=" + propertyValue);
            }
        }

        /**
         * Returns null when the Environment has no value for the indexed key, so callers skip that
         * property.
         */
        private String getPropertyValue(int i, Environment environment, String property) {
            return environment.getProperty(PREFIX + "[" + i + "]." + property);
        }

        public String getType() {
            return type;
        }

        public String getInfo() {
            return info;
        }
    }
}
