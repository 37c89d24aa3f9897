package org.almevik.glib;

/**
 * Flags specifying the level of log messages.
 */
public enum LogLevelFlags implements org.javagi.base.Enumeration {

    /**
     * Log level for warnings (<code class="JAVAOnly">int</code> 1 &lt;&lt; 4).
     */
    LEVEL_WARNING(16);

    /**
     * Holds the same int the C flags use, passed unchanged to native code.
     */
    private final int value;
    static {
        org.almevik.glib.GLib.javagi$ensureInitialized();
    }
    LogLevelFlags(int v) {
        value = v;
    }

    @Override
    public int getValue() {
        return value;
    }
}
