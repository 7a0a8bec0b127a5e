/*
 * Maps URL patterns to directories on disk for Spring MVC static serving: branding, top-level HTML
 * pages, css/js/lib assets under the config root's md5 folder, robots.txt and report print
 * templates. Each location is turned into a file URI string once, when addResourceHandlers runs.
 */
package com.ellerel.meddream.configuration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.http.CacheControl;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.resource.PathResourceResolver;

@Configuration
@EnableConfigurationProperties(MedDreamProperties.class)
public class StaticResourceHandlerConfiguration implements WebMvcConfigurer {

    public static final String MEDDREAM_PATH = "/";
    public static final String BRANDING_PATH = "/branding/";
    public static final String REPORT_ROOT_PATH = "/report/";
    public static final String REPORT_STAMP_REL_PATH = "stamp/";

    private final MedDreamProperties medDreamProperties;
    /**
     * This is the same property that SettingsProperties.fileLocation binds.
     */
    @Value("${com.ellerel.settings.fileLocation}")
    private Path settingsDir;
    @Value("${com.ellerel.settings.robotsFileName}")
    private String robotsFileName;
    /**
     * The print templates root. Its stamp subfolder backs the second report handler.
     */
    @Value("${report.printTemplatesDir}")
    private Path reportPrintTemplatesDir;

    @Autowired
    public StaticResourceHandlerConfiguration(MedDreamProperties medDreamProperties) {
        this.medDreamProperties = medDreamProperties;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // Branding, css, js and lib responses carry a one-year max-age cache header. HTML pages
        // get no cache header from this handler.
        registry.addResourceHandler("/branding/**")
                .addResourceLocations(settingsDir.resolve("rebranding").toUri().toString())
                .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
        registry.addResourceHandler("/*.html")
                .addResourceLocations(medDreamProperties.getConfigRoot().resolve("md5").toUri().toString());
        registry.addResourceHandler("/css/**")
                .addResourceLocations(medDreamProperties.getConfigRoot().resolve("md5").resolve("css").toUri().toString())
                .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
        registry.addResourceHandler("/js/**")
                .addResourceLocations(medDreamProperties.getConfigRoot().resolve("md5").resolve("js").toUri().toString())
                .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
        registry.addResourceHandler("/lib/**")
                .addResourceLocations(medDreamProperties.getConfigRoot().resolve("md5").resolve("lib").toUri().toString())
                .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
        // resourceChain(false) turns off caching of resolved resources. The custom resolver
        // ignores the requested path and always looks up robotsFileName in settingsDir.
        registry.addResourceHandler("/robots.txt")
                .addResourceLocations(settingsDir.toUri().toString())
                .resourceChain(false)
                .addResolver(new PathResourceResolver() {
                    @Override
                    protected Resource getResource(String resourcePath, Resource location) throws IOException {
                        return super.getResource(robotsFileName, location);
                    }
                });
        // Both report patterns match /report/stamp/x.png. Spring uses the more specific one, so
        // that file is read from reportPrintTemplatesDir/stamp.
        registry.addResourceHandler(REPORT_ROOT_PATH + "**")
                .addResourceLocations(reportPrintTemplatesDir.toUri().toString());
        registry.addResourceHandler(REPORT_ROOT_PATH + REPORT_STAMP_REL_PATH + "**")
                .addResourceLocations(reportPrintTemplatesDir.resolve("stamp").toUri().toString());
    }

}
