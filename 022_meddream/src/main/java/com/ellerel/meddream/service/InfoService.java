/*
 * Builds the data for an about view: release notes parsed from a RELNOTES text file under the
 * configured config root, and a product summary that combines the session's license, the branding
 * resource and a remote latest-version check. getProductInformation fetches the license once and
 * passes it to createProduct and createUpdates. Both consult getRebrandingType, which picks none,
 * partly or full from the license's rebranded and used-as-module flags together with the branding
 * resource's own rebranded flag. createUpdates contacts the remote server only for an unbranded
 * license and uses the locally configured version and date when the server cannot be reached. The
 * nested classes are holders shaped for JSON output, and Product and Company are filled through
 * builders.
 */
package com.ellerel.meddream.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseInfoData;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.BrandingResource;
import com.ellerel.meddream.configuration.LicConfiguration;
import com.ellerel.meddream.configuration.MedDreamProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

@Service
public class InfoService {

    private static final Logger log = LoggerFactory.getLogger(InfoService.class);

    /**
     * Values produced by getRebrandingType and stored in Product.rebrandingType; createProduct and
     * createUpdates compare against them with equals.
     */
    private static final String FULL_REBRANDING_TYPE = "full";
    private static final String PARTIAL_REBRANDING_TYPE = "partly";
    private static final String NONE_REBRANDING_TYPE = "none";
    /**
     * Keys of the map built by getNewestVersionAndReleaseDate and read back by isUpdateAvailable
     * and isNewLicenseRequired.
     */
    private static final String VERSION = "version";
    private static final String RELEASE_DATE = "releaseDate";

    private final MedDreamProperties medDreamProperties;
    private final LicConfiguration licConfiguration;
    private final LicensingService licensingService;
    /**
     * Built in the constructor rather than injected; only getNewestVersionAndReleaseDate uses it.
     */
    private final RestTemplate restTemplate;
    private final BrandingService brandingService;

    @Autowired
    public InfoService(
            MedDreamProperties medDreamProperties,
            LicConfiguration licConfiguration,
            LicensingService licensingService,
            BrandingService brandingService
    ) {
        // Construction fails with IllegalArgumentException when no license configuration is
        // supplied, because every product and update request reads the local version and release
        // date from it; the other dependencies are not checked.
        Assert.notNull(licConfiguration, LicConfiguration.class.getName() + " is missing.");
        
        this.medDreamProperties = medDreamProperties;
        this.licConfiguration = licConfiguration;
        this.licensingService = licensingService;
        this.brandingService = brandingService;

        restTemplate = new RestTemplate();
    }

    /**
     * Returns a map with version, releaseDate and notes, where notes is a list of maps, each
     * holding a heading under "title" and its bullet lines under "list", in file order.
     */
    public Map<String, Object> getRelNotes() {
        Map<String, Object> relNotes = new HashMap<>();
        ArrayList<Object> notes = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<String> list = new ArrayList<>();

        // The flag keeps the first heading from flushing an empty group; groupCounter is the index
        // for the next finished group and always equals the current size of notes, so inserting
        // there appends.
        boolean firstTitleAlreadyFound = false;
        int groupCounter = 0;

        Path configRoot = medDreamProperties.getConfigRoot();

        try {
            // The file must have at least one line, since the first line is read unconditionally;
            // NoSuchFileException is caught before the general IOException so that a missing file
            // gets its own message.
            var lines = Files.readAllLines(configRoot.resolve("RELNOTES"), Constants.DEFAULT_CHARSET);
            // parse first line with version and release date
            var firstLine = lines.get(0);
            // For a first line "## 1.4.2 - x", the version starts three characters after "##"
            // (index 3) and ends one character before the first '-' (index 9), giving substring(3,
            // 8) = "1.4.2"; the date starts two characters after that '-', at index 11, giving
            // "x".
            var relnotesVersion = firstLine.substring(
                firstLine.indexOf("##") + 3,
                firstLine.indexOf('-') - 1
            );
            var relnotesReleaseDate = firstLine.substring(firstLine.indexOf('-') + 2);

            // now process each line after the first one
            for (int i = 1; i < lines.size(); i++) {
                // A line ending in ':' starts a group; lines that neither end in ':' nor start
                // with '-' are ignored.
                if (lines.get(i).endsWith(":")) {
                    if (!firstTitleAlreadyFound) {
                        map.put("title", lines.get(i));
                        firstTitleAlreadyFound = true;
                    } else {
                        // Copies are stored because map and list are cleared and reused for the
                        // next heading right afterwards; storing them directly would leave every
                        // entry pointing at the same emptied objects.
                        map.put("list", (List) list.clone());
                        notes.add(groupCounter, map.clone());
                        map.clear();
                        list.clear();
                        map.put("title", lines.get(i));
                        groupCounter += 1;
                    }
                } else if (lines.get(i).startsWith("-")) {
                    // Drops the dash and the character after it, so "- Fixed x" becomes "Fixed x".
                    list.add(lines.get(i).substring(2));
                }
            }

            // Flushes the last group, which has no following heading to trigger it; if the file
            // had no headings at all, this still adds one entry that has only a list.
            map.put("list", (List) list.clone());
            notes.add(groupCounter, map.clone());
            map.clear();
            list.clear();

            relNotes.put("version", relnotesVersion);
            relNotes.put("releaseDate", relnotesReleaseDate);
            relNotes.put("notes", notes);
        } catch (NoSuchFileException e) {
            throw new MedDreamException("Relnotes file not found", e);
        } catch (IOException e) {
            throw new MedDreamException("Error reading relnotes file", e);
        }

        return relNotes;
    }

    /**
     * IOException can come from building the product, which reads the branding resource and the
     * bundled manufacturer JSON.
     */
    public ProductInformation getProductInformation(String sessionID) throws IOException {
        LicenseInfoData licenseInfoData = licensingService.getLicense(sessionID);

        ProductInformation productInformation = new ProductInformation();

        productInformation.setLicense(new License(licenseInfoData));
        productInformation.setProduct(createProduct(licenseInfoData));
        productInformation.setUpdates(createUpdates(licenseInfoData));

        return productInformation;
    }

    private Product createProduct(LicenseInfoData licenseInfoData) throws IOException {
        BrandingResource brandingResource = brandingService.getBrandingResource();
        Product.Builder productBuilder = new Product.Builder();

        // The branding resource supplies the version and name only when both the license and the
        // branding resource say rebranded (a null flag counts as false); otherwise the configured
        // version and the license's software name are used.
        productBuilder.withVersion(licenseInfoData.isRebranded() 
            && Boolean.TRUE.equals(brandingResource.getIsRebranded()) 
            ? brandingResource.getProductVersion() : licConfiguration.getVersion());
        productBuilder.withName(licenseInfoData.isRebranded()
            && Boolean.TRUE.equals(brandingResource.getIsRebranded()) 
            ? brandingResource.getProductName() : licenseInfoData.getSoftware());
        productBuilder.withRebrandingType(getRebrandingType(licenseInfoData));
        // Starts uncertified; only the block below can change this.
        productBuilder.withCertified(false);
        productBuilder.withReleaseDate(licConfiguration.getReleaseDate());

        // A license without a module named VET gets certification data and the "about.fdaText"
        // string, and is marked certified unless it is used as a module; VET licenses leave ce and
        // fdaClarification null, so they are left out of the JSON.
        if (!licenseInfoData.getModuleNames().contains("VET")) {
            productBuilder.withCe(new CertificationData());
            productBuilder.withFdaClarification("about.fdaText");
            productBuilder.withCertified(!licenseInfoData.isUsedAsModule());
        }

        // As a result, none gets only the manufacturer, full gets only the contact company, and
        // partly gets both; each getRebrandingType call fetches the branding resource again.
        if (getRebrandingType(licenseInfoData).equals(NONE_REBRANDING_TYPE) || getRebrandingType(licenseInfoData).equals(PARTIAL_REBRANDING_TYPE)) {
            // The manufacturer is read from a JSON resource on the context class loader, and
            // Jackson maps its name, site, email and address properties onto Company.
            productBuilder.withManufacturer(new Company.Builder(Thread.currentThread().getContextClassLoader().getResourceAsStream("ellerel_props.json")).build());
        }

        if (getRebrandingType(licenseInfoData).equals(FULL_REBRANDING_TYPE) || getRebrandingType(licenseInfoData).equals(PARTIAL_REBRANDING_TYPE)) {
            // The contact company is copied field by field from the branding resource.
            productBuilder.withContactCompany(new Company.Builder(brandingResource).build());
        }
        
        return productBuilder.build();
    }

    private Updates createUpdates(LicenseInfoData licenseInfoData) throws IOException {
        // Both flags start false and stay false for every rebranded license.
        Updates updates = new Updates();
        updates.availableNewVersion = updates.requiresNewLicense = false;

        if (!licenseInfoData.isRebranded() && getRebrandingType(licenseInfoData).equals(NONE_REBRANDING_TYPE)) {
            // Network or HTTP failures never reach here, because the version lookup falls back to
            // local values, which makes the update check compare equal versions and return false.
            Map<String, String> versionData = getNewestVersionAndReleaseDate();
            if (isUpdateAvailable(versionData)) {
                updates.availableNewVersion = true;
            }
            // A date that fails to parse is only logged: requiresNewLicense stays false, while
            // availableNewVersion keeps the result already computed.
            try {
                updates.requiresNewLicense = isNewLicenseRequired(licenseInfoData.getUpdateTo(), versionData);
            } catch (ParseException e) {
                log.error("Could not parse updatesTo date.");
            }
        }
        
        return updates;
    }

    /**
     * Example: license rebranded, branding flag TRUE and used as a module gives full; the same but
     * not used as a module gives partly; any other combination, including a null branding flag,
     * gives none.
     */
    private String getRebrandingType(LicenseInfoData licenseInfoData) throws IOException {
        BrandingResource brandingResource = brandingService.getBrandingResource();

        String ret = NONE_REBRANDING_TYPE;
        if (licenseInfoData.isRebranded() && Boolean.TRUE.equals(brandingResource.getIsRebranded())) {
            if (licenseInfoData.isUsedAsModule()) {
                ret = FULL_REBRANDING_TYPE;
            } else {
                ret = PARTIAL_REBRANDING_TYPE;
            }
        }
        
        return ret;
    }

    /**
     * The response body must hold the version on its first line and the release date on its
     * second; each value is trimmed, so a trailing carriage return or spaces are dropped.
     */
    private Map<String, String> getNewestVersionAndReleaseDate() {
        Map<String, String> versionAndReleaseDateMap = new HashMap<>();
        try {
            String rawContent = restTemplate.getForObject("https://updates.vendor.example/files/viewer/LATEST", String.class);
            log.debug("Latest version from server: '{}'", rawContent);
            String[] strings = rawContent.split("\n");

            versionAndReleaseDateMap.put(VERSION, strings[0].trim());
            versionAndReleaseDateMap.put(RELEASE_DATE, strings[1].trim());
        } catch (ResourceAccessException | RestClientResponseException e) {
            log.error("Could not reach updates.vendor.example, update not available", e);

            versionAndReleaseDateMap.put(VERSION, licConfiguration.getVersion());
            versionAndReleaseDateMap.put(RELEASE_DATE, licConfiguration.getReleaseDate());
        }
        return versionAndReleaseDateMap;
    }

    /**
     * Compares dotted versions part by part as integers and pads the shorter one with zeros:
     * remote 2.12.10 against local 2.12.8 gives 2=2, 12=12, 10>8, so true; remote 2.12 against
     * local 2.12.0 is equal throughout, so false. Integer comparison avoids string order, where
     * "10" sorts before "8"; a non-numeric part throws NumberFormatException.
     */
    public boolean isUpdateAvailable(Map<String, String> versionData) {
        // splitting '2.12.8' into '2', '12' and '8'
        String newestVersion = versionData.get(VERSION);
        String currentVersion = licConfiguration.getVersion();
        log.debug("About to compare versions: remote = '{}', local = '{}'", newestVersion, currentVersion);
        String[] newestVersionArray = newestVersion.split("\\.");
        String[] currentVersionArray = currentVersion.split("\\.");

        int maxLength = Math.max(newestVersionArray.length, currentVersionArray.length);

        int[] compare = new int[maxLength];

        for (int i = 0; i < maxLength; i++) {
            // comparing major, minor and micro versions: if any is greater, we have a winner
            Integer v1 = (i < newestVersionArray.length) ? Integer.parseInt(newestVersionArray[i]) : 0;
            Integer v2 = (i < currentVersionArray.length) ? Integer.parseInt(currentVersionArray[i]) : 0;
            // Integer.compareTo returns exactly -1, 0 or 1 here, so the first unequal part decides
            // the result.
            compare[i] = v1.compareTo(v2);

            if (compare[i] == 1) {
                return true;
            } else if (compare[i] == -1) {
                return false;
            }

            if (i > 0 && compare[i - 1] == 0 && compare[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty updatesTo always counts as requiring a new license. Otherwise both dates are
     * parsed as yyyy-MM-dd, and a new license is needed only when updatesTo is strictly before the
     * newest release date; equal dates need none.
     */
    private boolean isNewLicenseRequired(String updatesTo, Map<String, String> versionData) throws ParseException {
        boolean ret = true;
        if (!StringUtils.isEmpty(updatesTo)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date updatesToDate = sdf.parse(updatesTo);
            Date newestVersionDate = sdf.parse(versionData.get(RELEASE_DATE));

            ret = updatesToDate.compareTo(newestVersionDate) < 0;
        }
        return ret;
    }

    /**
     * Top-level result with license, product and update parts, filled by getProductInformation
     * through its setters.
     */
    public static class ProductInformation {
        private License license;
        private Product product;
        private Updates updates;

        public ProductInformation() {}

        public void setLicense(License license) {
            this.license = license;
        }

        public License getLicense() {
            return license;
        }

        public void setProduct(Product product) {
            this.product = product;
        }

        public Product getProduct() {
            return product;
        }

        public void setUpdates(Updates updates) {
            this.updates = updates;
        }

        public Updates getUpdates() {
            return updates;
        }

        @Override
        public String toString() {
            return "ProductInformation{" +
                    "license=" + license +
                    ", product=" + product +
                    ", updates=" + updates +
                    '}';
        }
    }

    /**
     * Read-only view over the license data: the connected count is turned into text, modules
     * become their names, and registeredTo is the end user's name.
     */
    public static class License {
        final LicenseInfoData licenseInfoData;

        public License(LicenseInfoData licenseInfoData) {
            this.licenseInfoData = licenseInfoData;
        }

        public String getConnections() {
            return Integer.toString(licenseInfoData.getConnected());
        }

        public String getMaxUsers() {
            return licenseInfoData.getMaxConnectionName();
        }

        /**
         * Builds a new list of module names on each call, in the license's module order.
         */
        public List<String> getModules() {
            return licenseInfoData.getModules().stream()
                    .map(BaseModuleData::getName)
                    .collect(Collectors.toList());
        }

        public String getUpdatesTo() {
            return licenseInfoData.getUpdateTo();
        }

        public String getValidTo() {
            return licenseInfoData.getValidTo();
        }

        public String getRegisteredTo() {
            return licenseInfoData.getEndUser().getName();
        }
    }

    /**
     * Has no setters, so it is filled only through its Builder. Fields marked NON_NULL are left
     * out of the JSON when never set, and certified is written as "isCertified".
     */
    public static class Product {
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private CertificationData ce;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private String fdaClarification;
        @JsonProperty("isCertified")
        private boolean certified;
        private String name;
        private String rebrandingType;
        private String releaseDate;
        private String version;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Company manufacturer;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Company contactCompany;

        public CertificationData getCe() {
            return ce;
        }

        public String getFdaClarification() {
            return fdaClarification;
        }

        public boolean isCertified() {
            return certified;
        }

        public String getName() {
            return name;
        }

        public String getRebrandingType() {
            return rebrandingType;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public String getVersion() {
            return version;
        }

        public Company getManufacturer() {
            return manufacturer;
        }

        public Company getContactCompany() {
            return contactCompany;
        }

        /**
         * Each with-method writes straight into one Product, and build returns that same instance,
         * so calls made after build still change it.
         */
        public static class Builder {
            Product product = new Product();

            Builder withVersion(String version) {
                product.version = version;
                return this;
            }

            Builder withName(String name) {
                product.name = name;
                return this;
            }

            Builder withRebrandingType(String rebrandingType) {
                product.rebrandingType = rebrandingType;
                return this;
            }

            Builder withCe(CertificationData certificationData) {
                product.ce = certificationData;
                return this;
            }

            Builder withFdaClarification(String fdaClarification) {
                product.fdaClarification = fdaClarification;
                return this;
            }

            Builder withCertified(boolean certified) {
                product.certified = certified;
                return this;
            }

            Builder withReleaseDate(String releaseDate) {
                product.releaseDate = releaseDate;
                return this;
            }

            Builder withManufacturer(Company manufacturer) {
                product.manufacturer = manufacturer;
                return this;
            }

            Builder withContactCompany(Company contactCompany) {
                product.contactCompany = contactCompany;
                return this;
            }

            Product build() {
                return product;
            }
        }
    }

    /**
     * Every instance carries the same fixed text and number, serialized under the names "class"
     * and "notifiedBodyId".
     */
    public static class CertificationData {
        @JsonProperty("class")
        String className = "Directive 93/42/EEC\nClass IIa active medical device";

        @JsonProperty("notifiedBodyId")
        int notifiedBodyId = 2460;

        public CertificationData() {}
    }

    public static class Company {
        private String name;
        private String site;
        private String email;
        private Address address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        /**
         * Two sources: the branding resource, whose fields are copied into a new Company and
         * Address, or a JSON stream that Jackson deserializes into a Company through its setters.
         */
        public static class Builder {
            Company company;

            public Builder(BrandingResource brandingResource) {
                company = new Company();
                company.name = brandingResource.getCompanyName();
                company.email = brandingResource.getEmail();
                company.site = brandingResource.getSite();

                company.address = new Address();
                company.address.city = brandingResource.getCity();
                company.address.country = brandingResource.getCountry();
                company.address.postCode = brandingResource.getPostCode();
                company.address.street = brandingResource.getStreetAddr();
            }

            /**
             * Any read or mapping failure is passed on as IOException to createProduct and its
             * callers.
             */
            public Builder(InputStream inputStream) throws IOException {
                ObjectMapper objectMapper = new ObjectMapper();
                company = objectMapper.readValue(inputStream, Company.class);
            }

            public Company build() {
                return company;
            }
        }
    }

    /**
     * Postal fields of a Company, set directly by the branding builder or through setters when
     * Jackson reads JSON.
     */
    public static class Address {
        private String city;
        private String country;
        private String postCode;
        private String street;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPostCode() {
            return postCode;
        }

        public void setPostCode(String postCode) {
            this.postCode = postCode;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "city='" + city + '\'' +
                    ", country='" + country + '\'' +
                    ", postCode='" + postCode + '\'' +
                    ", street='" + street + '\'' +
                    '}';
        }
    }

    /**
     * createUpdates writes these flags directly, which the enclosing class can do with private
     * fields of a nested class.
     */
    public static class Updates {
        private boolean availableNewVersion;
        private boolean requiresNewLicense;

        public Updates() {}

        public boolean isAvailableNewVersion() {
            return availableNewVersion;
        }

        public void setAvailableNewVersion(boolean availableNewVersion) {
            this.availableNewVersion = availableNewVersion;
        }

        public boolean isRequiresNewLicense() {
            return requiresNewLicense;
        }

        public void setRequiresNewLicense(boolean requiresNewLicense) {
            this.requiresNewLicense = requiresNewLicense;
        }

        @Override
        public String toString() {
            return "Updates{" +
                    "availableNewVersion=" + availableNewVersion +
                    ", requiresNewLicense=" + requiresNewLicense +
                    '}';
        }
    }
}
