package com.valsalia.global;

/**
 * What a Renderable writes under (Sequence.appendTo hands it on to XmlUtil.appendValue); its
 * members come with XmlUtil's.
 */
public interface RenderContext {
}
