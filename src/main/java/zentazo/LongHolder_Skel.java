/*
 * Serves remote calls on a LongHolder object. dispatch maps the call's method number or method
 * hash to one of two operations. It reads any argument from the call's input stream, invokes the
 * object, and writes a normal-return header plus any result to the call's result stream. Before
 * the setValue argument is read, limitArgumentTypes installs a deserialization filter on the
 * stream so that only the listed classes are accepted.
 */
package zentazo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class LongHolder_Skel
    implements Skeleton
{
    /**
     * Indexed by operation number: entry 0 is getValue and entry 1 is setValue, matching the cases
     * in dispatch.
     */
    private static final Operation[] operations = {
        new Operation("java.lang.Long getValue()"),
        new Operation("void setValue(java.lang.Long)")
    };

    /**
     * Compared with the incoming hash only when opnum is non-negative; otherwise the per-method
     * hashes in dispatch are used instead.
     */
    private static final long interfaceHash =  7873230322790001676L;

    public void dispatch(Remote obj,
                         RemoteCall call,
                         int opnum,
                         long hash)
        throws Exception
    {
        // A negative opnum means the method is named by its hash, so hash -398948356710259259
        // becomes opnum 0 (getValue). An unknown hash fails the call before the target object is
        // touched.
        if (opnum < 0) {
            if (hash ==  -398948356710259259L) {
                opnum = 0;
            } else if (hash ==  -1178811135217656437L) {
                opnum = 1;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }

        // The cast throws ClassCastException if this skeleton is paired with an object that is not
        // a LongHolder.
        LongHolder server = (LongHolder) obj;
        switch(opnum) {
            case 0: { // java.lang.Long getValue()
                // getValue takes no arguments, so the input is released before the call rather
                // than read.
                call.releaseInputStream();
                java.lang.Long $ret = server.getValue();
                try {
                    // Passing true requests a normal-return header; an exception thrown by
                    // getValue itself propagates out of dispatch instead.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject($ret);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }

            case 1: { // void setValue(java.lang.Long)
                java.lang.Long $param_Long_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // The filter must be installed before readObject runs. Number is allowed
                    // because a serialized Long also carries its superclass's class descriptor.
                    limitArgumentTypes(in, java.lang.Long.class, java.lang.Number.class);
                    $param_Long_1 = (java.lang.Long) in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    // Done in finally so the input is freed whether or not reading the argument
                    // succeeded, and setValue then runs with no input still held.
                    call.releaseInputStream();
                }
                server.setValue($param_Long_1);
                try {
                    // setValue returns nothing, but a normal-return header is still written so the
                    // caller sees the call complete.
                    call.getResultStream(true);
                } catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Returns a copy so callers cannot replace entries in the shared static array.
        return operations.clone();
    }

    private static void limitArgumentTypes(ObjectInput in, Class<?>... types)
    {
        // Any other ObjectInput is read without a filter being added.
        if (!(in instanceof ObjectInputStream))
            return;
        ObjectInputStream ois = (ObjectInputStream) in;
        // Captured so the new filter defers to it: anything the earlier filter rejects stays
        // rejected.
        ObjectInputFilter existing = ois.getObjectInputFilter();
        try {
            ois.setObjectInputFilter(info -> {
                if (existing != null) {
                    ObjectInputFilter.Status status = existing.checkInput(info);
                    if (status == ObjectInputFilter.Status.REJECTED)
                        return status;
                }
                Class<?> c = info.serialClass();
                // A check with no class concerns array length, depth or reference counts, and is
                // left undecided for the stream's other limits.
                if (c == null)
                    return ObjectInputFilter.Status.UNDECIDED;
                // Only an exact class match is allowed, so a subclass of a listed type is
                // rejected.
                for (Class<?> t : types) {
                    if (t == c)
                        return ObjectInputFilter.Status.ALLOWED;
                }
                return ObjectInputFilter.Status.REJECTED;
            });
        } catch (IllegalStateException ex) {
            // the stream already carries its own filter
        }
    }
}
