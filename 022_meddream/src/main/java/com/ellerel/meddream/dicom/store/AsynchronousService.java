/*
 * Starts the DICOM store server when the service is created. This happens only if the
 * configuration reports it available. The server runs on a new thread and is given a fixed pool
 * sized by getMultiThreadCount; the JDK pool rejects a count of zero or less with
 * IllegalArgumentException.
 */
package com.ellerel.meddream.dicom.store;

import com.ellerel.meddream.configuration.DicomServiceConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsynchronousService {

    @Autowired
    AsynchronousService(DicomServiceConfiguration configuration) {
        if(configuration.isAvailable()) {
            ExecutorService executorService = Executors.newFixedThreadPool(
                    configuration.getMultiThreadCount());
            DicomStoreServer server = new DicomStoreServer(configuration, executorService);
            new Thread(server).start();
        }
    }
}
