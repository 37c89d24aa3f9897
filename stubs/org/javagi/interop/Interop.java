// Stand-in for the org.javagi runtime, which can't be had here: only what this library calls.
package org.javagi.interop;

/**
 * Helpers for moving values between Java and native memory.
 */
public final class Interop {

    private Interop() {
    }

    /**
     * Give a native address the given size.
     * @param address the native address
     * @param size the size in bytes
     * @return a segment of that size at the address
     */
    public static java.lang.foreign.MemorySegment reinterpret(java.lang.foreign.MemorySegment address, long size) {
        return address.reinterpret(size);
    }

    /**
     * Copy ints out of native memory.
     * @param address the first int
     * @param length the number of ints
     * @param arena unused: the ints are copied into a Java array
     * @param transfer unused: the native memory stays with its owner
     * @return the ints, or {@code null} for a NULL address
     */
    public static int[] getIntegerArrayFrom(java.lang.foreign.MemorySegment address, int length,
            java.lang.foreign.Arena arena, org.javagi.base.TransferOwnership transfer) {
        if (address.address() == 0) {
            return null;
        }
        return address.asSlice(0, length * java.lang.foreign.ValueLayout.JAVA_INT.byteSize())
                .toArray(java.lang.foreign.ValueLayout.JAVA_INT);
    }

    /**
     * Copy an int array into native memory.
     * @param array the ints, or {@code null}
     * @param zeroTerminated whether a 0 follows the last int
     * @param arena the arena to allocate in
     * @return the native array, or {@code MemorySegment.NULL} for {@code null}
     */
    public static java.lang.foreign.MemorySegment allocateNativeArray(int[] array, boolean zeroTerminated,
            java.lang.foreign.Arena arena) {
        if (array == null) {
            return java.lang.foreign.MemorySegment.NULL;
        }
        // The arena zero-fills, so the extra slot is the terminating 0.
        var _segment = arena.allocate(java.lang.foreign.ValueLayout.JAVA_INT, array.length + (zeroTerminated ? 1 : 0));
        java.lang.foreign.MemorySegment.copy(array, 0, _segment, java.lang.foreign.ValueLayout.JAVA_INT, 0, array.length);
        return _segment;
    }

    /**
     * Find the {@code upcall} method of a callback type that matches a native function descriptor.
     * @param lookup a lookup with access to the callback type
     * @param type the callback type
     * @param descriptor the native function descriptor
     * @return a method handle whose first parameter is the callback instance
     */
    public static java.lang.invoke.MethodHandle upcallHandle(java.lang.invoke.MethodHandles.Lookup lookup, Class<?> type,
            java.lang.foreign.FunctionDescriptor descriptor) {
        try {
            return lookup.findVirtual(type, "upcall", descriptor.toMethodType());
        } catch (NoSuchMethodException | IllegalAccessException _e) {
            throw new IllegalStateException(_e);
        }
    }
}
