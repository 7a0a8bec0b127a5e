package com.dorlafen.msg;

/**
 * The configuration of a service task, as the service factory looks it up by URL.
 */
public class ServiceInfo extends SessionConfig {
}
