package com.ellerel.medcad.plugin;

import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.LinksAPI;
import com.ellerel.medcad.plugin.service.LinkService;
import com.ellerel.medcad.services.Services;

/**
 * The links plugin: one link descriptor for each entry of the links file in the plugins
 * directory.
 */
public class Plugin implements LinksAPI {

	static final String LINKS_FILE = "links.json";

	private LinkService linkService = new LinkService(null);

	@Override
	public void init(Services services) {
		linkService = new LinkService(services.config.getPluginsDirectory().resolve(LINKS_FILE).toFile());
	}

	@Override
	public LinkDescriptor[] getDescriptors() {
		return linkService.getLinksDescriptor();
	}
}
