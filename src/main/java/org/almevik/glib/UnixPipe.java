package org.almevik.glib;

import java.lang.foreign.Arena;

import org.jspecify.annotations.Nullable;

/**
 * Alias to facilitate handling of a Unix file descriptor pair.
 */
public class UnixPipe extends org.javagi.base.ProxyInstance {

    static {
        // Loads and initializes GLib before any proxy touches native memory.
        org.almevik.glib.GLib.javagi$ensureInitialized();
    }

    /**
     * Create a new UnixPipe proxy instance.
     * <p>This creates a proxy for native memory allocated by C code.
     * The native memory is inaccessible to the Java GC and must be managed manually.
     * The programmer must ensure that the proxy instance is not used after the native memory structure is freed.</p>
     *<p>Use of this constructor is discouraged, except when interacting with native code,
     * such as when implementing a "callback with user_data" pattern.</p>
     * @param address of the native structure
     */
    public UnixPipe(java.lang.foreign.MemorySegment address) {
        // Limits the segment to the 8-byte struct, so field accesses stay within its two ints.
        super(org.javagi.interop.Interop.reinterpret(address, getMemoryLayout().byteSize()));
    }

    /**
     * Allocate a new {@code GUnixPipe} in the given arena.
     * @param arena the arena to use
     */
    public UnixPipe(java.lang.foreign.Arena arena) {
        super(arena.allocate(getMemoryLayout()));
    }

    /**
     * Allocate a new {@code GUnixPipe}.
     * <p>The memory is allocated in an automatic arena and is freed by the
     * JVM garbage collector when it is no longer reachable.
     * <p>To allocate structs that will be used by C code, use the
     * {@link #UnixPipe(Arena)} constructor.</p>
     */
    public UnixPipe() {
        // The automatic arena frees this memory once the proxy is unreachable, so native code must
        // not keep the pointer.
        super(java.lang.foreign.Arena.ofAuto().allocate(getMemoryLayout()));
    }

    /**
     * Allocate a new {@code GUnixPipe} in the given arena.
     * @see UnixPipe#UnixPipe(Arena)
     * @param fds The field that contains the file descriptors belonging to the pipe
     * @param arena Specify the allocator to use
     */
    public UnixPipe(int @Nullable [] fds, Arena arena) {
        this(arena);
        writeFds(fds, arena);
    }

    /**
     * Allocate a new {@code GUnixPipe}.
     * <p>The memory is allocated in an automatic arena and is freed by the
     * JVM garbage collector when it is no longer reachable.
     * To allocate structs that will be used by C code, use the
     * {@link UnixPipe#UnixPipe(int[], Arena)} constructor.
     * <p></p>
     * @see UnixPipe#UnixPipe(Arena)
     * @param fds The field that contains the file descriptors belonging to the pipe
     */
    public UnixPipe(int @Nullable [] fds) {
        this(java.lang.foreign.Arena.ofAuto());
        // The temporary native array goes into its own automatic arena, separate from the
        // struct's.
        writeFds(fds, java.lang.foreign.Arena.ofAuto());
    }

    /**
     * Get the memory layout of {@code GUnixPipe}
     * <p>
     * Used internally.
     * @return the memory layout
     */
    public static java.lang.foreign.MemoryLayout getMemoryLayout() {
        // Two 32-bit ints named fds and nothing else, so the struct is 8 bytes and fds sits at
        // offset 0.
        return java.lang.foreign.MemoryLayout.structLayout(
                java.lang.foreign.MemoryLayout.sequenceLayout(2, java.lang.foreign.ValueLayout.JAVA_INT)
                    .withName("fds")
            ).withName("GUnixPipe");
    }

    /**
     * Get the file descriptors belonging to the pipe.
     * @return the file descriptors belonging to the pipe
     */
    public @Nullable int @Nullable [] readFds() {
        try (var _arena = Arena.ofConfined()) {
            var _offset = getMemoryLayout().byteOffset(java.lang.foreign.MemoryLayout.PathElement.groupElement("fds"));
            // Reads exactly two ints; the confined arena is closed on return.
            return org.javagi.interop.Interop.getIntegerArrayFrom(handle().asSlice(_offset), 2, _arena, org.javagi.base.TransferOwnership.NONE);
        }
    }

    /**
     * Set fds belonging to this struct
     * <p>
     * Used internally.
     * @param fds the value to set; {@code null} clears the field
     * @param arena the arena used for the temporary native array
     */
    public void writeFds(int @Nullable [] fds, java.lang.foreign.Arena arena) {
        var path = java.lang.foreign.MemoryLayout.PathElement.groupElement("fds");
        var _offset = getMemoryLayout().byteOffset(path);
        // This runs before the null check, so an allocation happens whether or not fds is null.
        var _allocation = org.javagi.interop.Interop.allocateNativeArray(fds, false, arena);
        // The slice covers only the 8-byte fds field. A larger source makes copyFrom throw, and a
        // smaller one overwrites only its own bytes.
        var _slice = handle().asSlice(_offset, getMemoryLayout().select(path));
        if (fds == null) {
            // Zero-filling makes both slots read back as 0.
            _slice.fill((byte) 0);
        } else {
            _slice.copyFrom(_allocation);
        }
    }
}
