package com.lanvebex.mk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvebex.mk.log.MkLogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MkResponsibleMngr over an organisation file and responsible files.
 */
public class MkResponsibleMngrTest {

	/**
	 * Temporary folder for the files
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets the log's error stream back.
	 */
	@After
	public void tearDown() {
		MkLogManager.getInstance().setErrStream(System.err);
	}

	/**
	 * Writes a file in the temporary folder.
	 * @param name file name
	 * @param lines its lines
	 * @return the file
	 */
	private File write(String name, String... lines) throws IOException {
		return Files.write(new File(tmp.getRoot(), name).toPath(), Arrays.asList(lines)).toFile();
	}

	/**
	 * A framework gives its responsible, upper-cased, and the responsible's organisation, or the
	 * trigram when its organisation is unknown.
	 */
	@Test
	public void mapsFrameworksToResponsibles() throws IOException {
		MkResponsibleMngr mngr = new MkResponsibleMngr();
		assertFalse(mngr.hasBeenInitialized());
		mngr.Init(write("org.txt", "org.Lanvebex.Build.JDO"),
				Arrays.asList(write("resp.txt", "2026-01-05 10:00 set by Fw:FwA Resp:jdo", "2026-01-05 10:00 set by Fw:FwB Resp:xyz")));
		assertTrue(mngr.hasBeenInitialized());
		assertEquals("JDO", mngr.getFwRespTrigram("FwA"));
		assertEquals("Lanvebex.Build.JDO", mngr.getRespOrg("JDO"));
		assertEquals("Lanvebex.Build.JDO", mngr.getFwRespOrg("FwA"));
		assertEquals("XYZ", mngr.getFwRespOrg("FwB"));
		assertNull(mngr.getFwRespOrg("FwZ"));
	}

	/**
	 * A missing file is logged as an error and the next one is read; malformed lines are skipped.
	 */
	@Test
	public void skipsMissingFilesAndMalformedLines() throws IOException {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		MkLogManager.getInstance().setErrStream(new PrintStream(err, true));
		MkResponsibleMngr mngr = new MkResponsibleMngr();
		mngr.Init(write("org.txt", "nodot", "org.Lanvebex.Build.JDO"),
				Arrays.asList(new File(tmp.getRoot(), "missing.txt"), write("resp.txt", "2026-01-05 10:00 set by Fw:FwA Resp:jdo",
						"2026-01-05  10:00 set by Fw:FwB Resp:abc", "2026-01-05 10:00 set by Framework:FwC Resp:abc",
						"2026-01-05 10:00 set by Fw:FwD Owner:abc")));
		assertEquals("# mkmk-ERROR:  missing.txt does not exists" + System.lineSeparator(), err.toString());
		assertEquals("Lanvebex.Build.JDO", mngr.getFwRespOrg("FwA"));
		assertNull(mngr.getRespOrg("nodot"));
		assertNull(mngr.getFwRespTrigram("FwB"));
		assertNull(mngr.getFwRespTrigram("FwC"));
		assertNull(mngr.getFwRespTrigram("FwD"));
	}
}
