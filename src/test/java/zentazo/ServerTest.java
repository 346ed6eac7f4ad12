/*
 * Starts the server once on a free loopback port and drives both holders through its registry. It
 * round-trips values through the generated stubs. It also calls the holders through a JDK proxy
 * that names methods by hash. Hand-built calls by operation number then check how the skeletons
 * refuse a wrong interface hash, an out-of-range operation number and an argument of the wrong
 * class. HOLDERS feeds the per-holder loops, and all helpers share the static registry that
 * startServer sets.
 */
package zentazo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InvalidClassException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.ServerException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteRef;
import java.rmi.server.SkeletonMismatchException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Every call crosses the real RMI runtime to the server that Server.main starts.
class ServerTest
{
    // The registry name and interface hash of each holder, with its skeleton's operations.
    private record Holder(String name, long interfaceHash, Operation[] operations) {}

    /**
     * The hashes repeat the stubs' constants, so calls built from them pass the skeleton's hash
     * check unless a test changes them on purpose.
     */
    private static final Holder[] HOLDERS = {
        new Holder("LongHolder", 7873230322790001676L, new LongHolder_Skel().getOperations()),
        new Holder("StringHolder", -6034225554944204607L, new StringHolder_Skel().getOperations())
    };

    private static Registry registry;

    @BeforeAll
    static void startServer()
        throws Exception
    {
        int port;
        // Binding port 0 lets the OS choose a free port; closing the socket lets the registry bind
        // that same number.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // Server.main returns once both holders are bound, so lookups can follow at once.
        Server.main(new String[] { String.valueOf(port) });
        registry = LocateRegistry.getRegistry("localhost", port);
    }

    @Test
    void numberIsSetAndReadBack()
        throws Exception
    {
        LongValue number = (LongValue) registry.lookup("LongHolder");
        assertInstanceOf(LongHolder_Stub.class, number);
        // null is included to show that an absent value survives marshalling both ways.
        for (Long value : Arrays.asList(42L, -7L, null)) {
            number.setValue(value);
            assertEquals(value, number.getValue());
        }
    }

    @Test
    void textIsSetAndReadBack()
        throws Exception
    {
        StringValue text = (StringValue) registry.lookup("StringHolder");
        assertInstanceOf(StringHolder_Stub.class, text);
        // The empty string and null must come back as distinct values.
        for (String value : Arrays.asList("first", "", null)) {
            text.setValue(value);
            assertEquals(value, text.getValue());
        }
    }

    @Test
    void callsNamingTheMethodByItsHash()
        throws Exception
    {
        // These calls go through ref.invoke with a method hash instead of an operation number, and
        // still reach the same holders.
        LongValue number = byMethodHash("LongHolder", LongValue.class);
        number.setValue(5L);
        assertEquals(5L, number.getValue());
        StringValue text = byMethodHash("StringHolder", StringValue.class);
        text.setValue("five");
        assertEquals("five", text.getValue());

        for (Holder holder : HOLDERS) {
            RemoteObject stub = (RemoteObject) registry.lookup(holder.name());
            // 1L matches no method of either holder, so the server refuses the call and the client
            // receives its error wrapped in a ServerException.
            ServerException e = assertThrows(ServerException.class, () ->
                stub.getRef().invoke(stub, LongValue.class.getMethod("getValue"), null, 1L));
            assertEquals("invalid method hash", e.getCause().getMessage());
        }
    }

    @Test
    void callsNamingTheMethodByNumberAreChecked()
        throws Exception
    {
        for (Holder holder : HOLDERS) {
            // Hash plus one differs from the skeleton's own, which it reports as a
            // SkeletonMismatchException.
            assertInstanceOf(SkeletonMismatchException.class,
                refusedByNumber(holder, 0, holder.interfaceHash() + 1));
            // operations().length is one past the last valid index: 2 for these two-operation
            // tables.
            assertEquals("invalid method number",
                refusedByNumber(holder, holder.operations().length, holder.interfaceHash()).getMessage());
        }
    }

    @Test
    void argumentOfAnotherClassIsRefused()
        throws Exception
    {
        LongValue number = (LongValue) registry.lookup("LongHolder");
        StringValue text = (StringValue) registry.lookup("StringHolder");
        number.setValue(9L);
        text.setValue("nine");
        for (Holder holder : HOLDERS) {
            // Operation 1 is setValue, but an Integer is written where a Long or String is
            // expected.
            Exception e = refusedByNumber(holder, 1, holder.interfaceHash(), Integer.valueOf(1));
            assertTrue(e.getMessage().startsWith("error unmarshalling arguments"), e.getMessage());
            // The skeleton's type filter, not the cast after reading, turns the Integer away.
            assertInstanceOf(InvalidClassException.class, e.getCause());
            assertTrue(e.getCause().getMessage().contains("REJECTED"), e.getCause().getMessage());
        }
        // The refused calls must leave the values stored beforehand unchanged.
        assertEquals(9L, number.getValue());
        assertEquals("nine", text.getValue());
    }

    // A dynamic proxy whose JDK handler names each method by its hash, as an RMI 1.2 caller does.
    private static <T> T byMethodHash(String name, Class<T> type)
        throws Exception
    {
        // Only the stub's remote reference is reused; the proxy takes the place of the stub's own
        // methods.
        RemoteRef ref = ((RemoteObject) registry.lookup(name)).getRef();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            new RemoteObjectInvocationHandler(ref)));
    }

    // Makes a call by operation number that the server refuses, and returns the skeleton's error.
    private static Exception refusedByNumber(Holder holder, int opnum, long hash, Object... arguments)
        throws Exception
    {
        RemoteObject stub = (RemoteObject) registry.lookup(holder.name());
        RemoteRef ref = stub.getRef();
        // Arguments are written after newCall and before invoke, the same order the stubs keep.
        RemoteCall call = ref.newCall(stub, holder.operations(), opnum, hash);
        for (Object argument : arguments)
            call.getOutputStream().writeObject(argument);
        // The server's error arrives wrapped in a ServerException; its cause is returned so the
        // caller can check the skeleton's own exception.
        return (Exception) assertThrows(ServerException.class, () -> ref.invoke(call)).getCause();
    }
}
