package com.syvilia.bridges.ea.core.internal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilia.bridges.ea.core.EAHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the console's main in its own JVM, because main ends with System.exit.
 */
class SqlClientTest {

	@TempDir
	Path dir;

	@Test
	void consoleListsTablesRunsSelectsAndRejectsABadCommand() throws Exception {
		File model = dir.resolve("library.qea").toFile();
		EAHost.buildModel(model).unload();

		String[] output = run(EAHost.class, model, "tables", "select Name from t_object", "select Name from t_package | grep Lib", "drop table t_object", "exit");

		assertEquals("0", output[0]);
		assertTrue(output[1].contains("41 tables found:"), output[1]);
		assertTrue(output[1].contains("t_attribute, t_attributetag, t_cardinality"), output[1]);
		assertTrue(output[1].matches("(?s).*\\|Book *\\|.*\\|Author *\\|.*"), output[1]);
		assertTrue(output[1].matches("(?s).*\\|Library\\|.*") && !output[1].contains("|Model"), output[1]);
		assertTrue(output[2].contains("Unknown input. Enter 'help'"), output[2]);
	}

	@Test
	void consoleEndsAndUnloadsAtTheEndOfItsInput() throws Exception {
		File model = dir.resolve("library.qea").toFile();
		EAHost.buildModel(model).unload();

		String[] output = run(EAHost.class, model, "tables");

		assertEquals("0", output[0]);
		assertTrue(output[1].contains("Unloading: "), output[1]);
	}

	@Test
	void consoleRefusesToStartWithoutLicense() throws Exception {
		File model = dir.resolve("library.qea").toFile();
		Files.createFile(model.toPath());

		String[] output = run(SqlClient.class, model);

		assertEquals("2", output[0]);
		assertEquals("License missing: No license installed for this build (2022-12).", output[2].trim());
	}

	/**
	 * @return the exit code, standard output and standard error
	 */
	private String[] run(Class<?> mainClass, File model, String... input) throws Exception {
		File out = dir.resolve("out.txt").toFile();
		File err = dir.resolve("err.txt").toFile();
		File in = dir.resolve("in.txt").toFile();
		Files.writeString(in.toPath(), String.join("\n", input) + "\n");
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass.getName(), model.getAbsolutePath())
				.redirectInput(in).redirectOutput(out).redirectError(err).start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly();
		}
		assertTrue(ended, "console did not end");
		return new String[] { String.valueOf(process.exitValue()), Files.readString(out.toPath()), Files.readString(err.toPath()) };
	}
}
