/*
 * Opens a pipe with GLib, registers a Java callback on its read end, writes the joined arguments
 * to the write end, and iterates the default main context until the callback has printed them. The
 * pipe struct, the buffers and the upcall stub all live in one confined arena. The callback can
 * use that arena because GLib dispatches it on the thread that iterates.
 */
import static java.lang.foreign.ValueLayout.ADDRESS;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_LONG;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.invoke.MethodHandle;

import org.almevik.glib.IOCondition;
import org.almevik.glib.UnixFDSourceFunc;
import org.almevik.glib.UnixPipe;
import org.almevik.glib.UnixPipeEnd;

/**
 * Example: opens a pipe with GLib, watches its read end in GLib's main loop and writes the
 * arguments to its write end.
 */
public class PipeWatch {

    /**
     * The global arena keeps the library loaded for the life of the JVM.
     */
    static final SymbolLookup GLIB = SymbolLookup.libraryLookup("libglib-2.0.so.0", Arena.global());

    /**
     * orElseThrow throws NoSuchElementException for a missing symbol, so a bad name fails while
     * the class initializes.
     */
    static MethodHandle bind(SymbolLookup library, String name, FunctionDescriptor descriptor) {
        return Linker.nativeLinker().downcallHandle(library.find(name).orElseThrow(), descriptor);
    }

    static final MethodHandle OPEN_PIPE = bind(GLIB, "g_unix_open_pipe", FunctionDescriptor.of(JAVA_INT, ADDRESS, JAVA_INT, ADDRESS));
    static final MethodHandle FD_ADD = bind(GLIB, "g_unix_fd_add", FunctionDescriptor.of(JAVA_INT, JAVA_INT, JAVA_INT, ADDRESS, ADDRESS));
    static final MethodHandle ITERATION = bind(GLIB, "g_main_context_iteration", FunctionDescriptor.of(JAVA_INT, ADDRESS, JAVA_INT));
    /**
     * read and write share one shape: an int fd, a buffer and a long length in, a long byte count
     * out.
     */
    static final FunctionDescriptor READ_WRITE = FunctionDescriptor.of(JAVA_LONG, JAVA_INT, ADDRESS, JAVA_LONG);
    static final MethodHandle READ = bind(Linker.nativeLinker().defaultLookup(), "read", READ_WRITE);
    static final MethodHandle WRITE = bind(Linker.nativeLinker().defaultLookup(), "write", READ_WRITE);

    public static void main(String[] args) throws Throwable {
        if (args.length == 0) {
            System.out.println("usage: java --enable-native-access=ALL-UNNAMED -cp target/classes example/PipeWatch.java WORD...");
            return;
        }
        try (var arena = Arena.ofConfined()) {
            var pipe = new UnixPipe(arena);
            // invokeExact needs the int cast to match the descriptor; with flags 0 and a NULL
            // error pointer, a failure shows only as a 0 return.
            if ((int) OPEN_PIPE.invokeExact(pipe.handle(), 0, MemorySegment.NULL) == 0) {
                throw new IllegalStateException("g_unix_open_pipe failed");
            }
            var fds = pipe.readFds();
            System.out.println("read fd " + fds[UnixPipeEnd.READ.getValue()] + ", write fd " + fds[UnixPipeEnd.WRITE.getValue()]);

            // An array so the lambda can set the flag that the loop below polls.
            boolean[] fired = {false};
            UnixFDSourceFunc watch = (fd, conditions) -> {
                // Zero-filled and read one byte short, so the text stays NUL-terminated.
                var buffer = arena.allocate(4096);
                try {
                    // invoke, unlike invokeExact, lets the returned byte count be dropped without
                    // a cast; each call takes a fresh 4096-byte buffer from the arena.
                    READ.invoke(fd, buffer, buffer.byteSize() - 1);
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
                System.out.println("fd " + fd + " " + conditions + ": " + buffer.getString(0));
                fired[0] = true;
                // Returning false asks GLib to remove the watch, so it runs once.
                return false;
            };
            FD_ADD.invoke(fds[UnixPipeEnd.READ.getValue()], IOCondition.IN.getValue(), watch.toCallback(arena), MemorySegment.NULL);

            // allocateFrom appends a NUL, which the write leaves out: the arguments a and bc give
            // "a bc", so 4 of the 5 bytes are written.
            var message = arena.allocateFrom(String.join(" ", args));
            WRITE.invoke(fds[UnixPipeEnd.WRITE.getValue()], message, message.byteSize() - 1);
            // With may_block 1, each iteration waits for an event; the bytes already written make
            // the read end ready.
            while (!fired[0]) {
                ITERATION.invoke(MemorySegment.NULL, 1);
            }
        }
    }
}
