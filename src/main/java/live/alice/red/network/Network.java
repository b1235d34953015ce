/*
 * Contract shared by the socket and websocket clients: connect, close, send text and dispatch
 * received text.
 */
package live.alice.red.network;

public interface Network {
    public void CloseSocket();
    public void Connect(String address, int port) throws Exception ;
    public void DispatchMessage(String msg) throws Exception;
    public void SendMessage(String msg) throws Exception;

}
