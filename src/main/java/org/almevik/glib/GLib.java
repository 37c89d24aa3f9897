package org.almevik.glib;

/**
 * Functions of the GLib namespace that this library calls.
 */
public final class GLib {

    /**
     * The system GLib. Its global arena keeps it loaded for the life of the JVM.
     */
    private static final java.lang.foreign.SymbolLookup LIBRARY =
            java.lang.foreign.SymbolLookup.libraryLookup("libglib-2.0.so.0", java.lang.foreign.Arena.global());

    /**
     * {@code void g_log(const gchar *log_domain, GLogLevelFlags log_level, const gchar *format, ...)},
     * bound for one string argument after the format.
     */
    private static final java.lang.invoke.MethodHandle g_log = java.lang.foreign.Linker.nativeLinker().downcallHandle(
            LIBRARY.find("g_log").orElseThrow(),
            java.lang.foreign.FunctionDescriptor.ofVoid(
                java.lang.foreign.ValueLayout.ADDRESS,
                java.lang.foreign.ValueLayout.JAVA_INT,
                java.lang.foreign.ValueLayout.ADDRESS,
                java.lang.foreign.ValueLayout.ADDRESS
            ),
            java.lang.foreign.Linker.Option.firstVariadicArg(3));

    private GLib() {
    }

    /**
     * Make sure the system GLib is loaded. Calling this runs the static initializer of this
     * class, which loads it, once.
     */
    public static void javagi$ensureInitialized() {
    }

    /**
     * Log a message through GLib's {@code g_log}.
     * @param logDomain the log domain
     * @param logLevel the log level
     * @param message the message, logged as is
     */
    public static void log(String logDomain, LogLevelFlags logLevel, String message) {
        try (var _arena = java.lang.foreign.Arena.ofConfined()) {
            // The message goes in as the argument of "%s", so a '%' in it is not read as a format.
            g_log.invokeExact(_arena.allocateFrom(logDomain), logLevel.getValue(), _arena.allocateFrom("%s"), _arena.allocateFrom(message));
        } catch (java.lang.Throwable _t) {
            throw new AssertionError("Unexpected exception occurred: ", _t);
        }
    }
}
