package com.ellerel.meddream.configuration;

import com.ellerel.license.DecodeConfig;
import com.ellerel.license.service.config.LicConfigData;

import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The licence settings of this build: file, server, decoder key parts and whether it is the
 * veterinary build. Version and release date come from the build information.
 */
@Configuration
@ConfigurationProperties("com.ellerel.license")
public class LicConfiguration extends LicConfigData {

    private final BuildProperties buildProperties;

    private String licServerUrl;
    private Path licFilePath;
    private String software = "MedDream";
    private boolean veterinaryBuild;
    private Decoder decoder = new Decoder();

    public LicConfiguration(BuildProperties buildProperties) {
        this.buildProperties = buildProperties;
    }

    @Override
    public String getLicServerUrl() {
        return licServerUrl;
    }

    public void setLicServerUrl(String licServerUrl) {
        this.licServerUrl = licServerUrl;
    }

    @Override
    public Path getLicFilePath() {
        return licFilePath;
    }

    public void setLicFilePath(Path licFilePath) {
        this.licFilePath = licFilePath;
    }

    @Override
    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    @Override
    public String getVersion() {
        return buildProperties.getVersion();
    }

    @Override
    public String getReleaseDate() {
        return DateTimeFormatter.ISO_LOCAL_DATE.format(buildProperties.getTime().atOffset(ZoneOffset.UTC));
    }

    public boolean isVeterinaryBuild() {
        return veterinaryBuild;
    }

    public void setVeterinaryBuild(boolean veterinaryBuild) {
        this.veterinaryBuild = veterinaryBuild;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    @Override
    public DecodeConfig getDecoderConfig() {
        return new DecodeConfig(decoder.privateExponent, decoder.primeP, decoder.primeQ,
                decoder.primeExponentP, decoder.primeExponentQ, decoder.crtCoefficient);
    }

    /**
     * The key parts the licence decoder is built with, each a hex string.
     */
    public static class Decoder {
        private String privateExponent;
        private String primeP;
        private String primeQ;
        private String primeExponentP;
        private String primeExponentQ;
        private String crtCoefficient;

        public void setPrivateExponent(String privateExponent) {
            this.privateExponent = privateExponent;
        }

        public void setPrimeP(String primeP) {
            this.primeP = primeP;
        }

        public void setPrimeQ(String primeQ) {
            this.primeQ = primeQ;
        }

        public void setPrimeExponentP(String primeExponentP) {
            this.primeExponentP = primeExponentP;
        }

        public void setPrimeExponentQ(String primeExponentQ) {
            this.primeExponentQ = primeExponentQ;
        }

        public void setCrtCoefficient(String crtCoefficient) {
            this.crtCoefficient = crtCoefficient;
        }
    }
}
