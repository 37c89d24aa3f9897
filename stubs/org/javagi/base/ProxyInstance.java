// Stand-in for the org.javagi runtime, which can't be had here: only what this library calls.
package org.javagi.base;

/**
 * Base class of a Java proxy for a native struct.
 */
public class ProxyInstance {

    private final java.lang.foreign.MemorySegment address;

    /**
     * Create a proxy for the native memory at this address.
     * @param address the native memory
     */
    public ProxyInstance(java.lang.foreign.MemorySegment address) {
        this.address = address;
    }

    /**
     * Get the native memory of this proxy.
     * @return the native memory
     */
    public java.lang.foreign.MemorySegment handle() {
        return address;
    }
}
