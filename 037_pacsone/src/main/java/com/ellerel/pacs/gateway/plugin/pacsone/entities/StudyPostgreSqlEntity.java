/*
 * Maps the study table for PostgreSQL, reading studydate as a java.sql.Date.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "study")
public class StudyPostgreSqlEntity extends StudyEntity
{
    @Column(name = "studydate")
    private Date studyDate;
}
