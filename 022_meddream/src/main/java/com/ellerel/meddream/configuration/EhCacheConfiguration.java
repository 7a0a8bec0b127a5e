/*
 * Active only under the ehcache profile, it enables Spring caching and scheduling and supplies a
 * UTC clock, a task scheduler and a cache manager built from ehcache.xml on the classpath.
 * cacheManager wraps the native Ehcache manager, then overrides the time-to-idle of the
 * preparation cache with the bound CachePreparationProperties value, so that property takes
 * precedence over the XML file.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.content.cache.ignite.CacheName;

import java.time.Clock;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.cache.ehcache.EhCacheManagerFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Cache configuration with ehcache.
 */
@Profile("ehcache")
@Configuration
@EnableCaching
@EnableScheduling
@EnableConfigurationProperties({ThumbnailsCacheProperties.class, CachePreparationProperties.class})
public class EhCacheConfiguration {

	@Bean
	public Clock systemClock(){
		return Clock.systemUTC();
	}

	// With shared set to false, this factory builds its own native manager instead of a
	// class-loader-wide singleton. acceptExisting lets it take an existing manager of the same
	// name instead of failing.
	@Bean
	public EhCacheManagerFactoryBean ehCacheCacheManager() {
		EhCacheManagerFactoryBean factory = new EhCacheManagerFactoryBean();
		factory.setAcceptExisting(true);
		factory.setConfigLocation(new ClassPathResource("ehcache.xml"));
		factory.setShared(false);
		return factory;
	}

	@Bean
	public CacheManager cacheManager(CachePreparationProperties cacheProperties) {
		CacheManager cacheManager = new EhCacheCacheManager(ehCacheCacheManager().getObject());

		// Depends on ehcache.xml declaring a cache under the name of CacheName.PREPARATION. That
		// cache's native Ehcache configuration is then changed in place.
		Cache cacheableCache = cacheManager.getCache(CacheName.PREPARATION.toString());
		final CacheConfiguration cacheConfiguration =
			((Ehcache)cacheableCache.getNativeCache()).getCacheConfiguration();
		cacheConfiguration.setTimeToIdleSeconds(cacheProperties.getCacheTimeToIdleSeconds());

		return cacheManager;
	}

	@Bean
	public TaskScheduler taskScheduler(){
		return new ThreadPoolTaskScheduler();
	}
}
