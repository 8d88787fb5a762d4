package com.lanvebex.mk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * MkCmdLineAnalyser: parsing, its error reasons, help and usage.
 */
public class MkCmdLineAnalyserTest {

	/**
	 * Builds an analyser as a build tool declares it.
	 * @return a new analyser
	 */
	private static MkCmdLineAnalyser analyser() {
		MkCmdLineAnalyser cmd = new MkCmdLineAnalyser("Builds frameworks");
		cmd.setExeName("mkbuild");
		cmd.addSimpleSwitch("v", "verbose");
		cmd.addValuedSwitch("o", "output file", "file");
		cmd.setMandatory("o");
		cmd.addListValuedSwitch("l", "libraries", "lib");
		cmd.addSimpleSwitch("debug", "debug build");
		cmd.addSimpleSwitch("release", "release build");
		cmd.addMandatoryChoice("debug", "release");
		cmd.addSimpleSwitch("a", "all");
		cmd.addSimpleSwitch("n", "none");
		cmd.addOptionalChoice("a", "n");
		return cmd;
	}

	/**
	 * Switches, their values and the positional values are read.
	 */
	@Test
	public void parsesACommandLine() {
		MkCmdLineAnalyser cmd = analyser();
		assertTrue(cmd.parse(new String[] { "FwA", "-o", "out.xml", "-l", "x", "y", "-debug", "FwB" }));
		assertTrue(cmd.hasSwitch("debug"));
		assertFalse(cmd.hasSwitch("v"));
		assertEquals("out.xml", cmd.getValuedSwitch("o"));
		assertEquals(Arrays.asList("x", "y"), cmd.getListValuedSwitch("l"));
		assertEquals(Arrays.asList("FwA", "FwB"), cmd.getValues());
		assertFalse(cmd.helpRequested());
	}

	/**
	 * Each broken rule gives its reason.
	 */
	@Test
	public void givesTheErrorReason() {
		assertError("unknown option -x", "-x");
		assertError("-o is mandatory", "-debug");
		assertError("missing argument for -o", "-o", "-debug");
		assertError("missing argument for -l", "-o", "f", "-debug", "-l");
		assertError("option -debug and option -release are exclusive", "-o", "f", "-debug", "-release");
		assertError("option -a and option -n are exclusive", "-o", "f", "-debug", "-a", "-n");
		assertError("you must specify one of those options: -debug -release", "-o", "f");
	}

	/**
	 * Parses a command line that must fail.
	 * @param reason the expected reason
	 * @param args the command line
	 */
	private static void assertError(String reason, String... args) {
		MkCmdLineAnalyser cmd = analyser();
		assertFalse(cmd.parse(args));
		assertEquals(reason, cmd.getErrorReason());
	}

	/**
	 * -h skips the checks.
	 */
	@Test
	public void helpSkipsTheChecks() {
		MkCmdLineAnalyser cmd = analyser();
		assertTrue(cmd.parse(new String[] { "-h", "-release", "-debug" }));
		assertTrue(cmd.helpRequested());
	}

	/**
	 * The usage shows the groups, the mandatory and optional switches, and each description.
	 */
	@Test
	public void printsTheUsage() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		analyser().printUsage(new PrintStream(out, true));
		String[] lines = out.toString().split(System.lineSeparator());
		assertEquals("Builds frameworks", lines[0]);
		String usage = lines[2];
		assertTrue(usage.startsWith("Usage: mkbuild "));
		for (String part : new String[] { "(-debug | -release) ", "[-a | -n] ", "[-v] ", " -o file ", "[-l lib1 lib2 ...] " }) {
			assertTrue(usage, usage.contains(part));
		}
		assertEquals(11, lines.length);
		assertTrue(Arrays.asList(lines).contains(String.format("%-26s%s", "-o file", "output file")));
		assertTrue(Arrays.asList(lines).contains(String.format("%-26s%s", "-h", "display this help")));
	}
}
