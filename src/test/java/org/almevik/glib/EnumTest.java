/*
 * Checks that the enum constants map to and from their native ints, including from an address
 * segment, and that a mask maps to the set of its bits.
 */
package org.almevik.glib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.foreign.MemorySegment;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tests the mapping of the enums to and from native ints.
 */
class EnumTest {

    @Test
    void unixPipeEndMapsNativeInts() {
        for (var end : UnixPipeEnd.values()) {
            assertSame(end, UnixPipeEnd.of(end.getValue()));
        }
        // The address has low 32 bits of 1 and a bit set above them; the test expects WRITE from
        // it, and an IllegalStateException for 2.
        assertSame(UnixPipeEnd.WRITE, UnixPipeEnd.of(MemorySegment.ofAddress(0x1_0000_0001L)));
        assertThrows(IllegalStateException.class, () -> UnixPipeEnd.of(2));
    }

    @Test
    void win32OSTypeMapsNativeInts() {
        for (var type : Win32OSType.values()) {
            assertSame(type, Win32OSType.of(type.getValue()));
        }
        assertSame(Win32OSType.SERVER, Win32OSType.of(MemorySegment.ofAddress(0x1_0000_0002L)));
        assertThrows(IllegalStateException.class, () -> Win32OSType.of(3));
    }

    @Test
    void ioConditionMaskGivesTheSetBits() {
        // 1|16|64 is 81; 64 matches no constant, so only IN and HUP remain.
        assertEquals(Set.of(IOCondition.IN, IOCondition.HUP), IOCondition.of(1 | 16 | 64));
    }
}
