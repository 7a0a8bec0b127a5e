/*
 * Customizes the embedded Tomcat server. It sets the port and installs a cookie processor with a
 * configured SameSite value. It also adds a rewrite valve that writes its rules file into the web
 * root's WEB-INF folder on each start, before Tomcat's RewriteValve loads that file. The rules
 * send a fixed list of page names to index.html.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.Constants;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.valves.rewrite.RewriteValve;
import org.apache.tomcat.util.http.CookieProcessorBase;
import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class TomcatConfiguration implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

    @Value("${server.port}")
    int port;

    /**
     * Falls back to Unset when the property is absent. The value is handed to Tomcat's cookie
     * processor as is.
     */
    @Value("${server.servlet.session.cookie.sameSite:Unset}")
    String sameSite;

    @Override
    public void customize(TomcatServletWebServerFactory factory) {
        factory.setPort(port);
        factory.addContextValves(new CustomRewriteValve());
        factory.addContextCustomizers(new CustomCookieProcessor(sameSite));
    }

    static public class CustomCookieProcessor implements TomcatContextCustomizer {

        String sameSite;

        public CustomCookieProcessor(String sameSite) {
            this.sameSite = sameSite;
        }

        @Override
        public void customize(Context context) {
            // Replaces the context's cookie processor entirely with an RFC 6265 processor that
            // carries the SameSite setting.
            CookieProcessorBase processor = new Rfc6265CookieProcessor();
            processor.setSameSiteCookies(sameSite);
            context.setCookieProcessor(processor);
        }
    }

    static public class CustomRewriteValve extends RewriteValve {

        private static final String INDEX_HTML = "index.html";

        @Override
        protected synchronized void startInternal() throws LifecycleException {
            try {
                // For a container that is not a Context, no file is written, and the parent class
                // loads whatever file is already there.
                if (getContainer() instanceof Context) {
                    createRewriteRules(((Context) getContainer()).getServletContext().getResource(".").toURI());
                }
            } catch (Exception e) {
                throw new LifecycleException("Rewrite rules has failed", e);
            }
            super.startInternal();
        }

        void createRewriteRules(URI contextPath) throws IOException {
            // resourcePath is inherited from RewriteValve. With a root of /app/web and a
            // resourcePath of rewrite.config, this gives /app/web/WEB-INF/rewrite.config.
            Path path = Paths.get(contextPath).resolve("WEB-INF").resolve(resourcePath);
            if (!path.toFile().exists()) {
                Assert.notNull(path.getParent(), "Missing parent for '" + path.toAbsolutePath() + "'");
                Files.createDirectories(path.getParent());
            }
            // Overwrites any existing file, so the generated rules replace earlier content on
            // every start.
            Files.write(path, makeRewriteConfigContent());
        }

        private static byte[] makeRewriteConfigContent() {
            StringBuilder builder = new StringBuilder();

            // Matches every URI that begins with a slash. In rewrite syntax, a condition applies
            // only to the rule right after it.
            builder.append("RewriteCond %{REQUEST_URI} ").append("^/.*").append("\n");

            appendRewriteRule(builder, "", INDEX_HTML, true);

            appendRewriteRule(builder, "403.html", INDEX_HTML, true);
            appendRewriteRule(builder, "404.html", INDEX_HTML, true);
            appendRewriteRule(builder, "login.html", INDEX_HTML, true);
            appendRewriteRule(builder, "search.html", INDEX_HTML, true);
            appendRewriteRule(builder, "view.html", INDEX_HTML, true);
            appendRewriteRule(builder, "reports.html", INDEX_HTML, true);
            appendRewriteRule(builder, "settings.html", INDEX_HTML, true);

            return builder.toString().getBytes(Constants.DEFAULT_CHARSET);
        }

        private static void appendRewriteRule(StringBuilder builder, String srcFile, String trgFile, boolean enabled) {
            // With srcFile login.html, trgFile index.html and enabled true, this emits RewriteRule
            // /login.html /index.html [L]. With enabled false it would give [FL].
            builder.append("RewriteRule ").append('/').append(srcFile).append(' ').append('/').append(trgFile)
                    .append(" [" + (enabled ? "" : "F") + "L]")
                    .append('\n');
        }
    }
}
