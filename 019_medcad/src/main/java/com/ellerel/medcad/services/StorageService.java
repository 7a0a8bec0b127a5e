/*
 * Declares one lookup returning storages as an array of strings.
 */
package com.ellerel.medcad.services;

public interface StorageService {
    String[] getStorages();
}
