/*
 * Base for Spring Batch job builders that turn a name and a typed parameter object into a runnable
 * Job. Subclasses implement createJob and build it through createSimpleJob. That gives a SimpleJob
 * with one tasklet step wired to the autowired job repository and transaction manager.
 */
package com.ellerel.meddream.job;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.job.SimpleJob;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.core.step.tasklet.TaskletStep;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class AbstractJob<T> {
    @Autowired
    private JobRepository jobRepository;

    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * The parameter type T is fixed by each subclass.
     */
    public abstract Job createJob(String jobName, T params);

    protected SimpleJob createSimpleJob(String jobName, Tasklet tasklet) {
        SimpleJob simpleJob = new SimpleJob(jobName);
        simpleJob.setJobRepository(jobRepository);
        simpleJob.addStep(createTaskletStep(jobName, tasklet));
        return simpleJob;
    }

    protected TaskletStep createTaskletStep(String jobName, Tasklet tasklet) {
        // The step name is the job name plus "Tasklet", so job "42" gets step "42Tasklet".
        TaskletStep taskletStep = new TaskletStep(jobName + "Tasklet");
        taskletStep.setTasklet(tasklet);
        taskletStep.setJobRepository(jobRepository);
        taskletStep.setTransactionManager(transactionManager);
        return taskletStep;
    }
}
