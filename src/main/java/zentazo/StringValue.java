/*
 * Remote contract to read and replace one String, null included, held remotely.
 */
package zentazo;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface StringValue
    extends Remote
{
    java.lang.String getValue() throws RemoteException;

    void setValue(java.lang.String value) throws RemoteException;
}
