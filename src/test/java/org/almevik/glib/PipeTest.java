/*
 * Exercises UnixPipe and UnixFDSourceFunc against the system GLib. g_unix_open_pipe fills a pipe
 * struct whose two fds readFds copies out. A UnixFDSourceFunc turned into a function pointer with
 * toCallback is registered with g_unix_fd_add and fired by one main context iteration. The
 * downcall handles are bound once per class, and the tests that touch native memory keep it in a
 * confined arena closed at their end.
 */
package org.almevik.glib;

import static java.lang.foreign.ValueLayout.ADDRESS;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_LONG;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link UnixPipe} and {@link UnixFDSourceFunc} on pipes that the system GLib opens.
 */
class PipeTest {

    private static final SymbolLookup GLIB = SymbolLookup.libraryLookup("libglib-2.0.so.0", Arena.global());

    private static MethodHandle bind(SymbolLookup library, String name, FunctionDescriptor descriptor) {
        return Linker.nativeLinker().downcallHandle(library.find(name).orElseThrow(), descriptor);
    }

    private static final MethodHandle G_UNIX_OPEN_PIPE = bind(GLIB, "g_unix_open_pipe",
            FunctionDescriptor.of(JAVA_INT, ADDRESS, JAVA_INT, ADDRESS));
    private static final MethodHandle G_UNIX_FD_ADD = bind(GLIB, "g_unix_fd_add",
            FunctionDescriptor.of(JAVA_INT, JAVA_INT, JAVA_INT, ADDRESS, ADDRESS));
    private static final MethodHandle G_MAIN_CONTEXT_ITERATION = bind(GLIB, "g_main_context_iteration",
            FunctionDescriptor.of(JAVA_INT, ADDRESS, JAVA_INT));
    private static final MethodHandle G_MAIN_CONTEXT_FIND_SOURCE_BY_ID = bind(GLIB, "g_main_context_find_source_by_id",
            FunctionDescriptor.of(ADDRESS, ADDRESS, JAVA_INT));
    private static final MethodHandle WRITE = bind(Linker.nativeLinker().defaultLookup(), "write",
            FunctionDescriptor.of(JAVA_LONG, JAVA_INT, ADDRESS, JAVA_LONG));

    /**
     * Fails the test unless GLib reports success, then copies both fds out of the struct.
     */
    private static int[] openPipe(UnixPipe pipe) throws Throwable {
        assertTrue((int) G_UNIX_OPEN_PIPE.invokeExact(pipe.handle(), 0, MemorySegment.NULL) != 0);
        return pipe.readFds();
    }

    @Test
    void readsAndWritesTheFdsThatGLibFills() throws Throwable {
        try (var arena = Arena.ofConfined()) {
            var pipe = new UnixPipe(arena);
            var fds = openPipe(pipe);
            // Expects both fds to be distinct and above the standard streams 0 to 2.
            assertTrue(fds[UnixPipeEnd.READ.getValue()] > 2 && fds[UnixPipeEnd.WRITE.getValue()] > 2);
            assertNotEquals(fds[UnixPipeEnd.READ.getValue()], fds[UnixPipeEnd.WRITE.getValue()]);

            // The test expects a null array to leave both slots 0, and a third int to run past the
            // end of the struct.
            pipe.writeFds(null, arena);
            assertArrayEquals(new int[] {0, 0}, pipe.readFds());
            assertThrows(IndexOutOfBoundsException.class, () -> pipe.writeFds(new int[] {1, 2, 3}, arena));
        }
    }

    @Test
    void proxyFromAnAddressSharesTheStructAndStopsAtItsEnd() {
        try (var arena = Arena.ofConfined()) {
            var pipe = new UnixPipe(arena);
            // MemorySegment.ofAddress gives a zero-length segment, and the proxy is expected to
            // size it to the struct. Writes through view then land in pipe's memory, while offset
            // 8, past the two 4-byte ints, throws.
            var view = new UnixPipe(MemorySegment.ofAddress(pipe.handle().address()));
            view.writeFds(new int[] {7, 8}, arena);
            assertArrayEquals(new int[] {7, 8}, pipe.readFds());
            assertThrows(IndexOutOfBoundsException.class, () -> view.handle().get(JAVA_INT, 8));
        }
    }

    @Test
    void mainLoopCallsTheCallbackAndFalseRemovesTheSource() throws Throwable {
        try (var arena = Arena.ofConfined()) {
            var fds = openPipe(new UnixPipe(arena));
            int readFd = fds[UnixPipeEnd.READ.getValue()];
            List<Object> calls = new ArrayList<>();
            UnixFDSourceFunc func = (fd, conditions) -> {
                calls.add(List.of(fd, conditions));
                return false;
            };
            // The function pointer lives in arena, so it stays callable only until this try block
            // ends; the returned id is used below to check removal.
            int id = (int) G_UNIX_FD_ADD.invokeExact(readFd, IOCondition.IN.getValue(), func.toCallback(arena), MemorySegment.NULL);
            // invokeExact needs the long cast and 1L to match JAVA_LONG; allocateFrom makes "x"
            // plus a NUL, and only the one byte is written.
            assertEquals(1L, (long) WRITE.invokeExact(fds[UnixPipeEnd.WRITE.getValue()], arena.allocateFrom("x"), 1L));
            // With may_block 1, the iteration waits for the readable fd and returns 1 once it has
            // dispatched a source.
            assertEquals(1, (int) G_MAIN_CONTEXT_ITERATION.invokeExact(MemorySegment.NULL, 1));

            assertEquals(List.of(List.of(readFd, Set.of(IOCondition.IN))), calls);
            // NULL means the source is gone, removed because the callback returned false.
            assertEquals(MemorySegment.NULL, (MemorySegment) G_MAIN_CONTEXT_FIND_SOURCE_BY_ID.invokeExact(MemorySegment.NULL, id));
        }
    }

    /**
     * upcall is called directly, with no native code: true answers 1, and a throwing callback
     * answers 0 instead of letting the exception escape.
     */
    @Test
    void upcallAnswersTheBooleanAndZeroForAThrowingCallback() {
        assertEquals(1, ((UnixFDSourceFunc) (fd, conditions) -> true).upcall(3, 1, MemorySegment.NULL));
        UnixFDSourceFunc failing = (fd, conditions) -> {
            throw new IllegalStateException("test failure, logged on purpose");
        };
        assertEquals(0, failing.upcall(3, 1, MemorySegment.NULL));
    }
}
