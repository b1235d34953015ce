/*
 * Socket subclass that only opens a connection to the given host name and port, adding nothing
 * else.
 */
package live.alice.red.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetSocket  extends Socket {

    public NetSocket(String dstName, int dstPort) throws UnknownHostException, IOException {
        super(dstName,dstPort);
    }
}
