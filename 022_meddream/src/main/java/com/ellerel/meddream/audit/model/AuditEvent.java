package com.ellerel.meddream.audit.model;

import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;

import org.springframework.context.ApplicationEvent;

/**
 * Carries one audit message to the AuditEventListener, which sends it to the audit repository.
 */
public class AuditEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    private final transient AuditMessage auditMessage;

    public AuditEvent(Object source, AuditMessage auditMessage) {
        super(source);
        this.auditMessage = auditMessage;
    }

    public AuditMessage getAuditMessage() {
        return auditMessage;
    }
}
