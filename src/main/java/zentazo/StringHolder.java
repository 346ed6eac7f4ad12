package zentazo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

// The RMI runtime finds StringHolder_Stub and StringHolder_Skel by this class's name, since it
// is the class that directly implements the remote interface.
public class StringHolder
    extends UnicastRemoteObject
    implements StringValue
{
    // Guarded by this: calls arrive on the RMI runtime's connection threads.
    private java.lang.String value;

    public StringHolder()
        throws RemoteException
    {
    }

    public synchronized java.lang.String getValue()
    {
        return value;
    }

    public synchronized void setValue(java.lang.String value)
    {
        this.value = value;
    }
}
