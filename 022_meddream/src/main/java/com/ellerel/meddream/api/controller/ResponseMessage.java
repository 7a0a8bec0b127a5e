package com.ellerel.meddream.api.controller;

/**
 * Marks response bodies that the ResponseMessage converter always writes as JSON.
 */
public interface ResponseMessage {
}
