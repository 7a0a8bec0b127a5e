/*
 * Decides whether the current user may view objects of a given SOP class. Document-type classes
 * require the document-view role, and everything else is allowed.
 */
package com.ellerel.meddream.service;

import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.toolkit.jdt.document.SrUtils;

import org.springframework.stereotype.Service;

@Service
public class GrantedSoapClassValidator {
	public boolean isGranted(String soapClassUID) {
		// Defaults to true, so a null or unlisted class UID is always granted.
		boolean ret = true;
		// structured reports and encapsulated PDF documents need the document view role
		if (SrUtils.SR_SOP_CLASSES.contains(soapClassUID) || "1.2.840.10008.5.1.4.1.1.104.1".equals(soapClassUID)) {
			ret = RoleUtils.hasRole(Roles.AppRole.ROLE_DOCUMENT_VIEW);
		}
		return ret;
	}
}
