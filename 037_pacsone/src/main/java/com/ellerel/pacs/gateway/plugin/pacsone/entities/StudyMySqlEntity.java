/*
 * Maps the study table for MySQL, reading studydate as a plain string.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "study")
public class StudyMySqlEntity extends StudyEntity
{
    @Column(name = "studydate")
    private String studyDate;
}
