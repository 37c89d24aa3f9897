// Stand-in for the org.javagi runtime, which can't be had here: only what this library calls.
package org.javagi.base;

/**
 * A Java callback that native code can call through a function pointer.
 */
public interface FunctionPointer {

    /**
     * Create a native function pointer that calls this callback.
     * @param arena for upcall stub memory allocations
     * @return the native function pointer
     */
    java.lang.foreign.MemorySegment toCallback(java.lang.foreign.Arena arena);
}
