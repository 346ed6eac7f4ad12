package zentazo;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public final class Server
{
    public static void main(String[] args)
        throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
        Registry registry = LocateRegistry.createRegistry(port);
        // Exporting each holder makes the runtime hand out its _Stub and dispatch through its _Skel.
        registry.rebind("LongHolder", new LongHolder());
        registry.rebind("StringHolder", new StringHolder());
        // main returns here; the RMI runtime's own threads keep serving.
        System.out.println("Serving LongHolder and StringHolder on port " + port);
    }
}
