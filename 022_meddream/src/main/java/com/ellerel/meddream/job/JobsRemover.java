/*
 * Deletes one Spring Batch job instance and everything stored under it straight from the batch
 * metadata tables with plain SQL. remove first collects, through the JobExplorer, the ids of all
 * executions of the instance and of their step executions. It then runs the six DELETE statements
 * from the most dependent rows, the step execution contexts, up to the instance row itself, so
 * each row goes before the rows it refers to. Each step logs how many rows it removed.
 */
package com.ellerel.meddream.job;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Entity;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class JobsRemover {
    private static final Logger log = LoggerFactory.getLogger(JobsRemover.class);
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;
    @Autowired
    JobExplorer jobExplorer;

    /**
     * The named placeholders in the IN clauses are bound to collections, which
     * NamedParameterJdbcTemplate expands into one value per element.
     */
    private static final String SQL_DELETE_STEP_EXECUTION_CONTEXT =
            "DELETE FROM BATCH_STEP_EXECUTION_CONTEXT WHERE STEP_EXECUTION_ID IN (:stepIds)";
    private static final String SQL_DELETE_STEP_EXECUTION =
            "DELETE FROM BATCH_STEP_EXECUTION WHERE STEP_EXECUTION_ID IN (:stepIds)";
    private static final String SQL_DELETE_JOB_EXECUTION_CONTEXT =
            "DELETE FROM BATCH_JOB_EXECUTION_CONTEXT WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    private static final String SQL_DELETE_JOB_EXECUTION_PARAMS =
            "DELETE FROM BATCH_JOB_EXECUTION_PARAMS WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    private static final String SQL_DELETE_JOB_EXECUTION =
            "DELETE FROM BATCH_JOB_EXECUTION WHERE JOB_EXECUTION_ID IN (:executionsIds)";
    private static final String SQL_DELETE_JOB_INSTANCE =
            "DELETE FROM BATCH_JOB_INSTANCE WHERE JOB_INSTANCE_ID = :instanceId";


    public void remove(JobInstance jobInstance) {
        String jobName = jobInstance.getJobName();
        long instanceId = jobInstance.getInstanceId();

        log.debug("Removing job {} instance id={} with all its executions", jobName, instanceId);

        List<JobExecution> jobExecutions = jobExplorer.getJobExecutions(jobInstance);

        // A set, so a step execution reached more than once is deleted only once.
        Set<StepExecution> stepExecutions = new HashSet<>();
        jobExecutions.forEach(jobExecution -> stepExecutions.addAll(jobExecution.getStepExecutions()));

        Set<Long> stepIds = stepExecutions.stream().map(Entity::getId).collect(Collectors.toSet());
        Set<Long> executionsIds = jobExecutions.stream().map(Entity::getId).collect(Collectors.toSet());

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // delete STEP_EXECUTION_CONTEXT
        parameters.addValue("stepIds", stepIds);
        int removedRows = 0;
        // The step deletes are skipped when there are no step executions, since an empty
        // collection would leave the IN list empty; removedRows then stays 0 and both logs report
        // 0.
        if (!stepIds.isEmpty()) {
            removedRows = jdbcTemplate.update(SQL_DELETE_STEP_EXECUTION_CONTEXT, parameters);
        }
        log.debug("Removed {} step execution contexts of job {} instance id={}.", removedRows, jobName, instanceId);

        // delete Step Executions
        if (!stepIds.isEmpty()) {
            // Runs after the context delete because context rows belong to these step execution
            // rows.
            removedRows = jdbcTemplate.update(SQL_DELETE_STEP_EXECUTION, parameters);
        }
        log.debug("Removed {} step executions of job {} instance id={}.", removedRows, jobName, instanceId);

        // delete execution contexts
        parameters = new MapSqlParameterSource();
        parameters.addValue("executionsIds", executionsIds);
        // Context and params rows are removed before the executions they belong to.
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION_CONTEXT, parameters);
        log.debug("Removed {} job execution contexts of job {} instance id={}.", removedRows, jobName, instanceId);

        // delete job execution params
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION_PARAMS, parameters);
        log.debug("Removed {} job execution params of job {} instance id={}.", removedRows, jobName, instanceId);

        // delete job executions
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_EXECUTION, parameters);
        log.debug("Removed {} job executions of job {} instance id={}.", removedRows, jobName, instanceId);

        // delete job instance
        parameters = new MapSqlParameterSource();
        // The instance id is bound as a single value and matched with = rather than IN.
        parameters.addValue("instanceId", jobInstance.getId());
        removedRows = jdbcTemplate.update(SQL_DELETE_JOB_INSTANCE, parameters);
        log.debug("Removed {} job instance of job {} instance id={}.", removedRows, jobName, instanceId);
    }
}
