// Stand-in for the org.javagi runtime, which can't be had here: only what this library calls.
package org.javagi.base;

/**
 * Who owns native memory after it is handed over.
 */
public enum TransferOwnership {

    /**
     * The native memory stays with its owner.
     */
    NONE
}
