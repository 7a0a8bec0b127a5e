/*
 * Thin service that starts preparation of one instance by delegating to
 * JobService.runPreparationJob.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.content.model.InstanceId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreparationService {

    @Autowired
    JobService jobService;

    public static final String PREPARATION_FILE_NAME = "preparation.log";

    /**
     * Passes a null log file name; how null is handled depends on JobService.
     */
    public void prepare(InstanceId instanceId) throws Exception{
        jobService.runPreparationJob(instanceId, null);
    }

    public void prepare(InstanceId instanceId, String logFileName) throws Exception{
        jobService.runPreparationJob(instanceId, logFileName);
    }
}
