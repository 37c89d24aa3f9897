package org.almevik.glib;

/**
 * Callback invoked when a UNIX file descriptor source triggers.
 */
@FunctionalInterface
public interface UnixFDSourceFunc extends org.javagi.base.FunctionPointer {

    /**
     * This callback is just like
     * {@link SourceFunc} except that the closure also
     * gets passed the file descriptor of the relevant fd.  See
     * g_unix_fd_add() for details.
     * @param fd the UNIX file descriptor that triggered the event
     * @param conditions the {@link IOCondition} mask of the current state
     * @return {@code true} if the source should not be removed
     */
    boolean run(int fd,
            java.util.Set<IOCondition> conditions);

    /**
     * Called from native code; runs the callback and converts the result.
     * Exceptions are logged as a warning and yield {@code 0}.
     * @param fd the UNIX file descriptor that triggered the event
     * @param conditions the native {@link IOCondition} flags
     * @param userData the native user data
     * @return {@code 1} if the source should not be removed, otherwise {@code 0}
     */
    default int upcall(int fd, int conditions, java.lang.foreign.MemorySegment userData) {
        // An exception must not escape into native code, so every Throwable is caught here and
        // only logged.
        try {
            // GLib expects an int boolean: 1 keeps the source attached and 0 removes it.
            return this.run(fd, IOCondition.of(conditions)) ? 1 : 0;
        } catch (java.lang.Throwable _t) {
            org.almevik.glib.GLib.log("java-gi", org.almevik.glib.LogLevelFlags.LEVEL_WARNING, _t + " in UnixFDSourceFunc");
            // A failing callback answers 0, so the source is removed and will not fire again.
            return 0;
        }
    }

    /**
    * {@inheritDoc}
    *@param arena for upcall stub memory allocations
    */
    @Override
    default java.lang.foreign.MemorySegment toCallback(java.lang.foreign.Arena arena) {
        // This must match upcall(int, int, MemorySegment) exactly: int return, int fd, int
        // condition flags and a pointer for user data.
        var _fdesc = java.lang.foreign.FunctionDescriptor.of(
            java.lang.foreign.ValueLayout.JAVA_INT,
                java.lang.foreign.ValueLayout.JAVA_INT,
                java.lang.foreign.ValueLayout.JAVA_INT,
                java.lang.foreign.ValueLayout.ADDRESS
            );

        var _handle = org.javagi.interop.Interop.upcallHandle(java.lang.invoke.MethodHandles.lookup(), UnixFDSourceFunc.class, _fdesc);
        // The stub is bound to this instance and lives only as long as the arena, so the arena
        // must outlive native use of the pointer.
        return java.lang.foreign.Linker.nativeLinker().upcallStub(_handle.bindTo(this), _fdesc, arena);
    }
}
