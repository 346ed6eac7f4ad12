package zentazo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

// The RMI runtime finds LongHolder_Stub and LongHolder_Skel by this class's name, since it
// is the class that directly implements the remote interface.
public class LongHolder
    extends UnicastRemoteObject
    implements LongValue
{
    // Guarded by this: calls arrive on the RMI runtime's connection threads.
    private java.lang.Long value;

    public LongHolder()
        throws RemoteException
    {
    }

    public synchronized java.lang.Long getValue()
    {
        return value;
    }

    public synchronized void setValue(java.lang.Long value)
    {
        this.value = value;
    }
}
