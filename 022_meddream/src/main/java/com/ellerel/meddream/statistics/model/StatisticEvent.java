/*
 * Spring application event that carries one statistic payload to listeners such as the file
 * writer, which reads it through getAbstractEvent.
 */
package com.ellerel.meddream.statistics.model;

import org.springframework.context.ApplicationEvent;

public class StatisticEvent extends ApplicationEvent {
    private static final long serialVersionUID = -7943242363694438464L;
    private final AbstractEvent abstractEvent;

    public StatisticEvent(Object source, AbstractEvent abstractEvent) {
        super(source);
        this.abstractEvent = abstractEvent;
    }

    public AbstractEvent getAbstractEvent() {
        return abstractEvent;
    }
}
