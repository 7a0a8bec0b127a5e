package com.syvilia.bridges.ea.core.internal.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ContentHandler;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.URIHandler;

/**
 * URI converter of a resource set that hands every call to the set's former converter, but
 * reports the EA files loaded read-only with the read-only attribute, so editors treat them as
 * such.
 */
final class DelegatingUriConverter implements URIConverter {

	private final URIConverter delegate;
	private final Set<URI> readOnlyURIs = new HashSet<>();

	private DelegatingUriConverter(URIConverter delegate) {
		this.delegate = delegate;
	}

	/**
	 * Marks the URI read-only in the URI converter of the resource set, installing this converter
	 * there first if needed.
	 */
	static synchronized void setDelegatingUriConverter(ResourceSet resourceSet, URI uri) {
		URIConverter converter = resourceSet.getURIConverter();
		if (!(converter instanceof DelegatingUriConverter)) {
			converter = new DelegatingUriConverter(converter);
			resourceSet.setURIConverter(converter);
		}
		((DelegatingUriConverter) converter).readOnlyURIs.add(converter.normalize(uri));
	}

	@Override
	public Map<String, ?> getAttributes(URI uri, Map<?, ?> options) {
		Map<String, ?> attributes = delegate.getAttributes(uri, options);
		if (!readOnlyURIs.contains(normalize(uri))) {
			return attributes;
		}
		Map<String, Object> result = new HashMap<>(attributes);
		result.put(ATTRIBUTE_READ_ONLY, Boolean.TRUE);
		return result;
	}

	@Override
	public URI normalize(URI uri) {
		return delegate.normalize(uri);
	}

	@Override
	public Map<URI, URI> getURIMap() {
		return delegate.getURIMap();
	}

	@Override
	public EList<URIHandler> getURIHandlers() {
		return delegate.getURIHandlers();
	}

	@Override
	public URIHandler getURIHandler(URI uri) {
		return delegate.getURIHandler(uri);
	}

	@Override
	public EList<ContentHandler> getContentHandlers() {
		return delegate.getContentHandlers();
	}

	@Override
	public InputStream createInputStream(URI uri) throws IOException {
		return delegate.createInputStream(uri);
	}

	@Override
	public InputStream createInputStream(URI uri, Map<?, ?> options) throws IOException {
		return delegate.createInputStream(uri, options);
	}

	@Override
	public OutputStream createOutputStream(URI uri) throws IOException {
		return delegate.createOutputStream(uri);
	}

	@Override
	public OutputStream createOutputStream(URI uri, Map<?, ?> options) throws IOException {
		return delegate.createOutputStream(uri, options);
	}

	@Override
	public void delete(URI uri, Map<?, ?> options) throws IOException {
		delegate.delete(uri, options);
	}

	@Override
	public Map<String, ?> contentDescription(URI uri, Map<?, ?> options) throws IOException {
		return delegate.contentDescription(uri, options);
	}

	@Override
	public boolean exists(URI uri, Map<?, ?> options) {
		return delegate.exists(uri, options);
	}

	@Override
	public void setAttributes(URI uri, Map<String, ?> attributes, Map<?, ?> options) throws IOException {
		delegate.setAttributes(uri, attributes, options);
	}
}
