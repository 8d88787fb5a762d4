package com.lanvebex.mk.context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two ordered lists derived from the install path entries: each entry's tools folder and
 * each entry's docs/java folder. Only folders that existed when they were added are kept.
 */
public final class MkToolResources {

    /**
     * singleton instance of the manager
     */
    private static MkToolResources instance;

    /**
     * Property containing the CNEXT_PATH (list of File paths)
     */
    private final List<File> toolsCNEXTpath = new ArrayList<File>();

    /**
     * Property containing the list of folders that are holding the java and docs folders (list of File paths)
     */
    private final List<File> javaCNEXTpath = new ArrayList<File>();

    /**
     * Returns the singleton instance of the manager:
     * @return singleton instance of the manager
     */
    public static MkToolResources getInstance() {
        // The first call reads MkContext. If the install path is unset or empty, both lists start
        // empty and only addToolPaths can fill them.
        synchronized (MkToolResources.class) {
            if (instance == null) {
                instance = new MkToolResources();
            }
            return instance;
        }
    }

    /**
     * getToolDirectories method
     * @param toolName name of the tool
     * @return A list of directories containing the tool
     */
    public List<File> getToolDirectories(String toolName) {
        // Only direct children named toolName are matched. The result has one entry per tools
        // folder, in path order, and is empty when nothing matches.
        List<File> foundDir = new ArrayList<File>();
        for (File f : this.toolsCNEXTpath) {
            File fpDir = get(f, toolName);
            if (fpDir != null) {
                foundDir.add(fpDir);
            }
        }
        return foundDir;
    }

    /**
     * locateIn method
     * @param toolName The searched tool
     * @return The file corresponding to the tool
     */
    public File locateIn(String toolName) {
        // Searches each tools folder recursively; the first hit in path order wins.
        for (File f : this.toolsCNEXTpath) {
            File fPath = locateIn(f, toolName);
            if (fPath != null) {
                return fPath;
            }
        }
        return null;
    }

    /**
     * get method
     * @param toolName The searched tool
     * @return The file corresponding to the tool
     */
    public File get(String toolName) {
        // Like getToolDirectories, but returns only the first direct match, with no descent into
        // subfolders.
        for (File f : this.toolsCNEXTpath) {
            File fPath = get(f, toolName);
            if (fPath != null) {
                return fPath;
            }
        }
        return null;
    }

    /**
     * findJar method
     * @param jarName The searched tool
     * @return The file corresponding to the jar
     */
    public File findJar(String jarName) {
        // Looks only in docs/java folders. The exists check also accepts a directory that has the
        // given name.
        for (File jarFile : this.javaCNEXTpath) {
            File fPath = new File(jarFile.getPath() + File.separator + jarName);
            if (fPath.exists()) {
                return fPath;
            }
        }
        return null;
    }

    /**
     * Constructor of MkToolResources
     */
    protected MkToolResources() {

        // install path for adding scripts
        String mkmkInstallPath = MkContext.getInstance().getMkmkInstallPath();
        // With no install path the object stays usable, with empty lists.
        if (mkmkInstallPath == null || mkmkInstallPath.length() == 0) {
            return;
        }
        addToolPaths(mkmkInstallPath);
    }

    /**
     * addToolPaths method
     * @param toolPaths the path of the tools
     */
    public void addToolPaths(String toolPaths) {
        // populate toolsCNEXTpath
        String[] pathArray = toolPaths.split(System.getProperty("path.separator"));
        // For "/a:/b" on Unix, this checks "/a//tools" and "/b//tools". There is no duplicate
        // check, so adding the same path twice lists its folders twice.
        String toolsSuffix = File.separator + File.separator + "tools";
        for (String strPath : pathArray) {
            File fPath = new File(strPath + toolsSuffix);
            if (fPath.exists()) {
                toolsCNEXTpath.add(fPath);
            }
        }
        // populate javaCNEXTpath
        String jarSuffix = File.separator + File.separator + "docs" + File.separator + "java";
        for (String s : pathArray) {
            File fPath = new File(s + jarSuffix);
            if (fPath.exists()) {
                javaCNEXTpath.add(fPath);
            }
        }
    }


    /**
     * locateIn method
     * @param toolsFolder the folder where the tool is
     * @param toolName the searched tool
     *
     * @return the file corresponding to the searched tool
     */
    protected File locateIn(File toolsFolder, String toolName) {
        // Get directory contents
        // one level down.
        File[] files = toolsFolder.listFiles();
        // An unreadable or removed folder lists nothing, so the search goes on elsewhere.
        if (files == null) {
            return null;
        }

        // Depth-first search in listing order, which depends on the file system. A deep match
        // under a directory listed early wins over a plain file listed later in the same folder.
        for (File f : files) {
            // Simple name match
            if (f.isFile() && f.getName().equals(toolName)) {
                return f;
            }
            // descend to next directory (if any)
            if (f.isDirectory()) {
                // A null result means this subtree had no match, so the scan goes on with the next
                // sibling.
                f = locateIn(f, toolName);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * get method
     * @param toolPath the path of the tool
     * @param toolName the name of the tool
     *
     * @return the tool file
     */
    protected File get(File toolPath, String toolName) {
        // Exact name match, and a directory of that name counts as found.
        File fTool = new File(toolPath.getPath() + File.separator + toolName);
        if (fTool.exists()) {
            return fTool;
        }
        return null;
    }

}
