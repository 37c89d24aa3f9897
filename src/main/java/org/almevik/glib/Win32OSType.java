package org.almevik.glib;

/**
 * A set of values describing the possible Windows NT product types,
 * returned in the {@code wProductType} member of the OSVERSIONINFOEXA and
 *     OSVERSIONINFOEXW structs by the `GetVersionEx()` function call
 */
public enum Win32OSType implements org.javagi.base.Enumeration {

    /**
     * The operating system could not be determined.
     */
    ANY(0),
    /**
     * The system is running one of the following versions of the operating system:
     *     Windows Vista, Windows XP Professional, Windows XP Home Edition, or
     *     Windows 2000 Professional (`VER_NT_WORKSTATION` is included in the
     *     {@code wProductType} member of the {@code OSVERSIONINFOEX} struct).
     */
    WORKSTATION(1),
    /**
     * The system is running one of the following versions of the operating system:
     *     Windows Vista Server, Windows Server 2003, Windows XP Professional x64
     *     Edition, or Windows 2000 Server (`VER_NT_DOMAIN_CONTROLLER` or
     *     `VER_NT_SERVER` are included in the {@code wProductType} member of the
     *     {@code OSVERSIONINFOEX} struct).
     */
    SERVER(2);

    /**
     * Holds the same int the C enum uses, so getValue and of(int) round-trip.
     */
    private final int value;
    static {
        org.almevik.glib.GLib.javagi$ensureInitialized();
    }
    Win32OSType(int v) {
        value = v;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Only 0, 1 and 2 map to a constant. Any other value, such as 3, throws IllegalStateException.
     */
    public static Win32OSType of(int value) {
        return switch (value) {
            case 0 -> ANY;
            case 1 -> WORKSTATION;
            case 2 -> SERVER;
            default -> throw new IllegalStateException("Unexpected value: " + value);
        };
    }

    /**
     * Factory method for creating a enumeration from an address.
     * @param address the enumeration constant
     * @return the enumeration value
     */
    public static Win32OSType of(java.lang.foreign.MemorySegment address) {
        // The enum value is carried as the address itself. The int cast keeps the low 32 bits, so
        // an address of 0x1_0000_0002 yields SERVER.
        return of((int) address.address());
    }
}
