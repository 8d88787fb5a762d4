package com.lanvebex.mk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * MkContext with the five variables that the pom sets for the test JVM.
 */
public class MkContextTest {

    /**
     * All five values are read, and the initialization succeeds.
     */
    @Test
    public void readsTheFiveValues() {
        MkContext context = MkContext.getInstance();
        assertEquals("20261217", context.getMkmkOSBUILDTIME());
        assertEquals("64", context.getMkmkOSBitMode());
        assertEquals("linux_a64", context.getMkmkOSNAME());
        assertEquals("unix", context.getMkmkOSTYPE());
        assertTrue(context.getMkmkInstallPath().endsWith(File.pathSeparator + new File("src/test/resources/inst3").getAbsolutePath()));
        assertTrue(context.isInitSucced());
    }
}
