/*
 * Remote contract to read and replace one Long held on a server.
 */
package zentazo;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LongValue
    extends Remote
{
    java.lang.Long getValue() throws RemoteException;

    void setValue(java.lang.Long value) throws RemoteException;
}
