package com.syvilia.bridges.ea.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilia.bridges.ea.core.internal.resource.EAResourceImpl;
import com.syvilia.bridges.ea.core.internal.utils.EAFileUtils;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.EAResourceUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EAResourceTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void startHost() throws Exception {
		EAHost.start();
	}

	@Test
	void loadsTheModelAndReadsItsElementsBack() throws Exception {
		File file = dir.resolve("library.qea").toFile();
		EObject savedBook = ((EPackage) EAHost.buildModel(file).getContents().get(0)).getEClassifiers().get(0);
		String guid = EAResourceUtils.getGuidForElement(savedBook);

		EAResource resource = EAResourceUtils.loadEAResourceSilent(URI.createFileURI(file.getAbsolutePath()), true, null);

		assertTrue(resource.isReadonly());
		EPackage model = (EPackage) resource.getContents().get(0);
		assertEquals("Model", model.getName());
		EPackage library = model.getESubpackages().get(0);
		assertEquals("Library", library.getName());
		assertEquals("[Book, Author]", library.getEClassifiers().stream().map(ENamedElement::getName).collect(Collectors.toList()).toString());
		EClass book = (EClass) library.getEClassifiers().get(0);
		assertSame(book, EAResourceUtils.getElementForGuid(resource, guid));
		assertEquals("Element", EAResourceUtils.getObjectTypeForElement(book));
		assertSame(book, resource.getEObject(resource.getURIFragment(book)));
		assertEquals(TestContentFactory.ID + "_Element_" + EAResourceUtils.getIdForElement(book), resource.getURIFragment(book));
	}

	@Test
	void savesAChangeAndReadsItAgain() throws Exception {
		File file = dir.resolve("library.qea").toFile();
		EAHost.buildModel(file);
		URI uri = URI.createFileURI(file.getAbsolutePath());

		EAResourceImpl resource = (EAResourceImpl) EAResourceUtils.loadEAResourceSilent(uri, false, null);
		assertFalse(resource.isReadonly());
		resource.setGlobalEAOption("Stereotype", "entity");
		resource.save(null);
		resource.unload();

		EAResourceImpl reloaded = (EAResourceImpl) EAResourceUtils.loadEAResourceSilent(uri, true, null);
		IDatabaseAccess db = reloaded.adapt(IDatabaseAccess.class, null);
		assertEquals("Stereotype=entity;", db.selectSingle("t_genopt", "AppliesTo = 'class'", "Option"));
	}

	@Test
	void anAccessModelStopsAtTheAccessDriversParser() throws Exception {
		File file = dir.resolve("library.eap").toFile();
		EAFileUtils.copyURLFileToFile(EAFileUtils.EAP_BASE_URL, file, null);

		Exception e = assertThrows(Exception.class,
				() -> EAResourceUtils.loadEAResourceSilent(URI.createFileURI(file.getAbsolutePath()), true, null));
		assertTrue(e.getMessage().contains("FROM t_package") && e.getMessage().contains("SQL parser"), e.getMessage());
	}
}
