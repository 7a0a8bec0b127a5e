/*
 * Holds one PACS id's three API slots; null means that capability is unregistered.
 */
package com.ellerel.pacs.gateway;

import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.StorageAPI;

class PacsDefinition
{
    SearchAPI searchAPI;
    StorageAPI storageAPI;
    ImageAPI imageAPI;
}
