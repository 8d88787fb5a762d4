package com.lanvebex.mk.context;

/**
 * Holds five environment values read once, when the single instance is built. Reading stops at the
 * first variable that is unset or empty, so every later field stays null and initSucced stays
 * false.
 */
public final class MkContext {

    /**
     * singleton instance of MkContext
     */
    private static MkContext singleton = null;

    /**
     * Name of the environment variable for MkmkOS_Buildtime
     */
    private final static String OS_BUILDTIME = "MkmkOS_Buildtime";

    /**
     * Name of the environment variable for MkmkOS_Type
     */
    private final static String OS_TYPE = "MkmkOS_Type";

    /**
     * Name of the environment variable for MkmkOS_NAME
     */
    private final static String OS_NAME = "MkmkOS_NAME";

    /**
     * Name of the environment variable for MkmkOS_BitMode
     */
    private final static String OS_BITMODE = "MkmkOS_BitMode";

    /**
     * Name of the environment variable for MkmkROOT_PATH
     */
    private final static String MKMK_INSTALL_PATH = "MkmkROOT_PATH";

    /**
     * global field mkmkOSBitMode
     */
    private String mkmkOSBitMode = null;

    /**
     * global field mkmkOSBUILDTIME
     */
    private String mkmkOSBUILDTIME = null;

    /**
     * global field mkmkOSNAME
     */
    private String mkmkOSNAME = null;

    /**
     * global field mkmkOSTYPE
     */
    private String mkmkOSTYPE = null;

    /**
     * Global fiel mkmkInstallPath
     */
    private String mkmkInstallPath = null;


    /**
     * Field indicating if the initialization succed
     */
    private boolean initSucced = false;

    /**
     * Returns the singleton instance of the manager:
     * @return singleton instance of the manager
     */
    public static MkContext getInstance() {
        // Locking the class object means two threads calling this for the first time share one
        // instance, and init runs only once per process.
        synchronized (MkContext.class) {
            if (singleton == null) {
                singleton = new MkContext();
            }

            return singleton;
        }
    }

    /**
     * constructor of MkContext
     */
    protected MkContext() {
        init();
    }

    /**
     * Initialization method of the MkContext. Filling fields with needed data
     */
    protected void init() {
        // mkmkOSBUILDTIME field
        mkmkOSBUILDTIME = System.getenv().get(OS_BUILDTIME);
        // The order is fixed: build time, bit mode, name, type, then install path. If MkmkOS_NAME
        // is missing, type and install path stay null even when they are set.
        if (mkmkOSBUILDTIME == null || mkmkOSBUILDTIME.length() == 0) {
            return;
        }

        // mkmkOSBitMode field
        mkmkOSBitMode = System.getenv().get(OS_BITMODE);
        if (mkmkOSBitMode == null || mkmkOSBitMode.length() == 0) {
            return;
        }

        // mkmkOSNAME field
        mkmkOSNAME = System.getenv().get(OS_NAME);
        if (mkmkOSNAME == null || mkmkOSNAME.length() == 0) {
            return;
        }

        // mkmkOSTYPE field
        mkmkOSTYPE = System.getenv().get(OS_TYPE);
        if (mkmkOSTYPE == null || mkmkOSTYPE.length() == 0) {
            return;
        }

        // mkmkInstallPath field
        mkmkInstallPath = System.getenv().get(MKMK_INSTALL_PATH);
        if (mkmkInstallPath == null || mkmkInstallPath.length() == 0) {
            return;
        }

        // Reached only when all five values are non-empty. MkLogManager checks this flag before
        // writing the OS attributes to the log.
        initSucced = true;
    }

    /**
     * Returns the string mkmkOSBitMode:
     * @return string mkmkOSBitMode
     */
    public String getMkmkOSBitMode() {
        return mkmkOSBitMode;
    }

    /**
     * Returns the string mkmkOSBUILDTIME:
     * @return string mkmkOSBUILDTIME
     */
    public String getMkmkOSBUILDTIME() {
        return mkmkOSBUILDTIME;
    }

    /**
     * Returns the string mkmkOSNAME:
     * @return string mkmkOSNAME
     */
    public String getMkmkOSNAME() {
        return mkmkOSNAME;
    }

    /**
     * Returns the string mkmkOSTYPE:
     * @return string mkmkOSTYPE
     */
    public String getMkmkOSTYPE() {
        return mkmkOSTYPE;
    }

    /**
     * Returns the boolean initSucced:
     * @return boolean initSucced
     */
    public boolean isInitSucced() {
        return initSucced;
    }

    /**
     * Sets the boolean initSucced
     * @param initSucced The boolean initSucced to set.
     */
    public void setInitSucced(boolean initSucced) {
        // Setting this to true does not fill any field, so the getters may still return null
        // afterwards.
        this.initSucced = initSucced;
    }

    /**
     * Returns the string mkmkInstallPath:
     * @return string mkmkInstallPath
     */
    public String getMkmkInstallPath() {
        // May hold several entries joined by the platform path separator; MkToolResources splits
        // it on that separator.
        return mkmkInstallPath;
    }

}
