/*
 * Client-side proxy for a StringHolder, used by callers in place of the holder itself. Each
 * StringValue method opens a call on the remote reference, naming it by operation index and
 * interface hash. It then writes the argument or reads the result through object streams and turns
 * failures into RMI exceptions. The operations table and the hash are shared static state that
 * must agree with StringHolder_Skel and with ServerTest's HOLDERS.
 */
package zentazo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class StringHolder_Stub
    extends RemoteStub
    implements StringValue
{
    // Must match StringHolder_Skel: calls name their method by index and interface hash.
    private static final Operation[] operations = {
        new Operation("java.lang.String getValue()"),
        new Operation("void setValue(java.lang.String)")
    };

    /**
     * Sent with every call. ServerTest repeats this value and expects the skeleton to refuse this
     * value plus one.
     */
    private static final long interfaceHash =  -6034225554944204607L;

    // The RMI runtime creates the stub through this constructor when it exports a StringHolder.
    public StringHolder_Stub(RemoteRef ref)
    {
        // super stores ref in the inherited ref field, which both methods open their calls on.
        super(ref);
    }

    public java.lang.String getValue()
        throws RemoteException
    {
        try {
            // Index 0 selects getValue; no argument follows, so invoke comes straight after.
            RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
            ref.invoke(call);
            java.lang.String $result;
            try {
                ObjectInput in = call.getInputStream();
                // Null and the empty string both read back as themselves. A non-String result
                // fails the cast, and the outer handler rethrows that RuntimeException unchanged.
                $result = (java.lang.String) in.readObject();
            } catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } catch (ClassNotFoundException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            } finally {
                // The connection goes back to the runtime whether reading succeeded or threw.
                ref.done(call);
            }
            return $result;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            // Catching RemoteException before Exception stops MarshalException and
            // UnmarshalException from being wrapped again.
            throw ex;
        } catch (Exception ex) {
            // Only other checked exceptions get here, for example from invoke, which is declared
            // to throw Exception.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public void setValue(java.lang.String $param_String_1)
        throws RemoteException
    {
        try {
            // Index 1 selects setValue.
            RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                // The argument has to be in the output stream before invoke sends the call.
                out.writeObject($param_String_1);
            } catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            ref.invoke(call);
            ref.done(call);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
}
