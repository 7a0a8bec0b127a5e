/*
 * Request methods RequestBuilder understands; only POST changes the connection's method.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.network;

public enum RequestMethod {
    GET,
    POST;
}
