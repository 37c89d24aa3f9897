package org.almevik.glib;

/**
 * A bitwise combination representing a condition to watch for on an
 * event source.
 */
public enum IOCondition implements org.javagi.base.Enumeration {

    /**
     * There is data to read (<code class="JAVAOnly">int</code> 1).
     */
    IN(1),
    /**
     * There is urgent data to read (<code class="JAVAOnly">int</code> 2).
     */
    PRI(2),
    /**
     * Data can be written without blocking (<code class="JAVAOnly">int</code> 4).
     */
    OUT(4),
    /**
     * Error condition (<code class="JAVAOnly">int</code> 8).
     */
    ERR(8),
    /**
     * Hung up: the connection has been broken (<code class="JAVAOnly">int</code> 16).
     */
    HUP(16),
    /**
     * Invalid request: the file descriptor is not open (<code class="JAVAOnly">int</code> 32).
     */
    NVAL(32);

    /**
     * Holds the bit the C flags use, passed unchanged to and from native code.
     */
    private final int value;
    static {
        org.almevik.glib.GLib.javagi$ensureInitialized();
    }
    IOCondition(int v) {
        value = v;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Maps a native mask to the set of the constants whose bits are set in it.
     */
    public static java.util.Set<IOCondition> of(int value) {
        var _set = java.util.EnumSet.noneOf(IOCondition.class);
        for (var _flag : values()) {
            if ((value & _flag.value) != 0) {
                _set.add(_flag);
            }
        }
        return _set;
    }
}
