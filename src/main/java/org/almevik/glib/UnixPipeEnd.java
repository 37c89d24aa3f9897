package org.almevik.glib;

/**
 * Enum values to pass to g_unix_open_pipe to indicate the pipe's read
 * and write ends.
 */
public enum UnixPipeEnd implements org.javagi.base.Enumeration {

    /**
     * The read end of the pipe (<code class="JAVAOnly">int</code> 0), g_unix_open_pipe().
     */
    READ(0),
    /**
     * The write end of the pipe (<code class="JAVAOnly">int</code> 1), g_unix_open_pipe().
     */
    WRITE(1);

    /**
     * Holds the same int the C enum uses, passed unchanged to and from native code.
     */
    private final int value;
    static {
        org.almevik.glib.GLib.javagi$ensureInitialized();
    }
    UnixPipeEnd(int v) {
        value = v;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Maps a native int to its constant. Anything other than 0 or 1 throws IllegalStateException.
     */
    public static UnixPipeEnd of(int value) {
        return switch (value) {
            case 0 -> READ;
            case 1 -> WRITE;
            default -> throw new IllegalStateException("Unexpected value: " + value);
        };
    }

    /**
     * Factory method for creating a enumeration from an address.
     * @param address the enumeration constant
     * @return the enumeration value
     */
    public static UnixPipeEnd of(java.lang.foreign.MemorySegment address) {
        // The pointer value itself is the enum value. The cast keeps its low 32 bits, so address 1
        // yields WRITE.
        return of((int) address.address());
    }
}
