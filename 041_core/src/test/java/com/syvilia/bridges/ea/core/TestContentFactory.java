package com.syvilia.bridges.ea.core;

import com.syvilia.bridges.ea.core.internal.factories.IEAContentFactory;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyResolver;
import com.syvilia.bridges.ea.core.internal.utils.EAAdapterFactory;
import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * The content factory that a caller of the library hands in: EA packages become EPackages, their
 * classes EClasses.
 */
class TestContentFactory implements IEAContentFactory {

	static final String ID = "test";

	@Override
	public String getContentFactoryId() {
		return ID;
	}

	@Override
	public Collection<String> getCompatibleContentTypes() {
		return Collections.emptyList();
	}

	@Override
	public void staticInitialize(EAResource resource) {
	}

	@Override
	public IEAProxyResolver getProxyResolver(EAFactoryContext context) {
		return null;
	}

	@Override
	public int computeDataHash(EAFactoryContext context, Map<?, ?> options) {
		return 0;
	}

	@Override
	public EAAdapterFactory createAdapterFactory() {
		return new EAAdapterFactory();
	}

	@Override
	public int createContents(EAFactoryContext context, Map<?, ?> options) throws SQLException {
		for (Map<String, Object> row : context.db.select("t_package", "Parent_ID = 0", "Package_ID", "Name", "ea_guid")) {
			context.getEAResource().getContents().add(readPackage(context, row));
		}
		return 0;
	}

	private EPackage readPackage(EAFactoryContext context, Map<String, Object> row) throws SQLException {
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setName((String) row.get("Name"));
		int id = (Integer) row.get("Package_ID");
		context.addPackage(pkg, id, (String) row.get("ea_guid"));
		String[] order = { "Package_ID" };
		for (Map<String, Object> child : context.db.selectOrdered("t_package", "Parent_ID = " + id, order, "Package_ID", "Name", "ea_guid")) {
			pkg.getESubpackages().add(readPackage(context, child));
		}
		order[0] = "Object_ID";
		List<Map<String, Object>> elements = context.db.selectOrdered("t_object", "Package_ID = " + id + " AND Object_Type = 'Class'", order,
				"Object_ID", "Name", "ea_guid");
		for (Map<String, Object> element : elements) {
			EClassifier eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName((String) element.get("Name"));
			pkg.getEClassifiers().add(eClass);
			context.addElement(eClass, (Integer) element.get("Object_ID"), (String) element.get("ea_guid"));
		}
		return pkg;
	}

	@Override
	public int initializeContents(EAFactoryContext context, Map<?, ?> options, EList<EObject> contents) throws SQLException {
		int root = context.db.selectSingle("t_package", "Parent_ID = 0", "Package_ID");
		for (EObject pkg : contents) {
			writePackage(context, (EPackage) pkg, root);
		}
		return 0;
	}

	private void writePackage(EAFactoryContext context, EPackage pkg, int parentId) throws SQLException {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("Name", pkg.getName());
		row.put("Parent_ID", parentId);
		row.put("ea_guid", newGuid());
		int id = context.db.insert("t_package", "Package_ID", row);
		context.addPackage(pkg, id, (String) row.get("ea_guid"));
		for (EClassifier eClass : pkg.getEClassifiers()) {
			Map<String, Object> element = new LinkedHashMap<>();
			element.put("Object_Type", "Class");
			element.put("Name", eClass.getName());
			element.put("Package_ID", id);
			element.put("ea_guid", newGuid());
			context.addElement(eClass, context.db.insert("t_object", "Object_ID", element), (String) element.get("ea_guid"));
		}
		for (EPackage sub : pkg.getESubpackages()) {
			writePackage(context, sub, id);
		}
	}

	private static String newGuid() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}
}
