// Stand-in for the org.javagi runtime, which can't be had here: only what this library calls.
package org.javagi.base;

/**
 * A Java enum that maps a native enum.
 */
public interface Enumeration {

    /**
     * Get the native int of this constant.
     * @return the native int
     */
    int getValue();
}
