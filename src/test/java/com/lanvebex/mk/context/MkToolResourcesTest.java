package com.lanvebex.mk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MkToolResources over the install folders inst1, inst2 and inst3 (no tools/) of MkmkROOT_PATH.
 */
public class MkToolResourcesTest {

    /**
     * The install folders, in path order
     */
    private final String[] inst = MkContext.getInstance().getMkmkInstallPath().split(File.pathSeparator);

    /**
     * Temporary install folder
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tools are found in the tools folders, directly or below; jars in the first docs/java that
     * has them.
     */
    @Test
    public void findsToolsAndJars() {
        MkToolResources resources = MkToolResources.getInstance();
        assertEquals(new File(inst[0], "tools/mktool"), resources.get("mktool"));
        assertEquals(Arrays.asList(new File(inst[0], "tools/mktool"), new File(inst[1], "tools/mktool")),
                resources.getToolDirectories("mktool"));
        assertEquals(new File(inst[0], "tools/sub/deep/mkdeep"), resources.locateIn("mkdeep"));
        assertEquals(new File(inst[0], "docs/java/a.jar"), resources.findJar("a.jar"));
        assertEquals(new File(inst[2], "docs/java/b.jar"), resources.findJar("b.jar"));
    }

    /**
     * get does not descend, and an unknown name is found nowhere.
     */
    @Test
    public void unknownNamesAreNotFound() {
        MkToolResources resources = MkToolResources.getInstance();
        assertNull(resources.get("mkdeep"));
        assertNull(resources.get("none"));
        assertTrue(resources.getToolDirectories("none").isEmpty());
        assertNull(resources.locateIn("none"));
        assertNull(resources.findJar("none.jar"));
    }

    /**
     * A folder added by addToolPaths is searched after the install path.
     */
    @Test
    public void addsToolPaths() throws Exception {
        MkToolResources resources = new MkToolResources();
        File added = tmp.newFolder("tools", "mktool");
        resources.addToolPaths(tmp.getRoot().getPath());
        assertEquals(new File(inst[0], "tools/mktool"), resources.get("mktool"));
        assertEquals(added, resources.getToolDirectories("mktool").get(2));
    }

    /**
     * A tools folder removed after it was added is skipped by the recursive search.
     */
    @Test
    public void skipsARemovedToolsFolder() throws Exception {
        MkToolResources resources = new MkToolResources();
        File gone = tmp.newFolder("tools");
        resources.addToolPaths(tmp.getRoot().getPath());
        assertTrue(gone.delete());
        assertNull(resources.locateIn("none"));
    }
}
