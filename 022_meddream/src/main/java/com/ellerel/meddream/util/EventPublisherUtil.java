/*
 * Wraps audit messages in audit events and publishes them through Spring's application event
 * publisher, skipping null messages.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.audit.model.AuditEvent;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;

import java.util.List;

import org.springframework.context.ApplicationEventPublisher;

public class EventPublisherUtil {

	private EventPublisherUtil() {
		// do nothing
	}

	public static void publishAuditEvent(ApplicationEventPublisher publisher, Object src,
			AuditMessage auditMessage) {
		if (auditMessage != null) {
			publisher.publishEvent(new AuditEvent(src, auditMessage));
		}
	}

	public static void publishAuditEvent(ApplicationEventPublisher publisher, Object src,
			List<AuditMessage> auditMessages) {
		// Messages are published in list order. The first exception, including one from a null
		// list, stops the rest and is rethrown as a MedDreamException, and messages published
		// before it stay published.
		try {
			for (AuditMessage auditMessage : auditMessages) {
				publishAuditEvent(publisher, src, auditMessage);
			}
		} catch (Exception e) {
			throw new MedDreamException("Failed to send audit message", e);
		}
	}
	
}
