/*
 * Frames UTF-8 text over a TCP socket as a 4-byte little-endian byte count followed by the body.
 * SendMsg writes a whole frame at once. RecvMsg is polled: it checks available() first, reads the
 * header on one call and the body on a later call, and keeps _headFinished and _bodyLen between
 * calls.
 */
package live.alice.red.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetClient {
    private Socket _client = new Socket();
	public NetClient(){
		this._client = new Socket();
     }
	
	/**
	 * Connects at once; if that fails the error is printed and both streams stay null.
	 */
	public NetClient(String address, int port){
		try {
			this._client = new Socket(address, port);
			this._output = new DataOutputStream (this._client.getOutputStream ());
	        this._input = new DataInputStream (this._client.getInputStream ());
		}  catch (UnknownHostException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		
     }
	
	private DataOutputStream _output;
    private DataInputStream _input;
    private int _headLen = 4;
    private int _bodyLen = 0;
    /**
     * Receive state kept between RecvMsg calls: true once a header has been read and _bodyLen
     * holds the expected body size.
     */
    private Boolean _headFinished = false;
    
    /**
     * A connected socket is closed and replaced, a closed one is replaced, and a fresh unconnected
     * one connects with a 15000 ms timeout. On failure a new unconnected socket is stored, so the
     * next call takes that last path.
     */
    public boolean Connect(String address, int port) {
    	InetSocketAddress socketAddress = new InetSocketAddress(address, port);
    	try {
    		if(this._client.isConnected()){
    			this.Close();
    			this._client = new Socket(address, port);
    		}else if(this._client.isClosed()){
    			this._client = new Socket(address, port);
    		}else {
    			this._client.connect(socketAddress, 15 * 1000);
    		}
    		
    		this._output = new DataOutputStream (this._client.getOutputStream ());
            this._input = new DataInputStream (this._client.getInputStream ());
            return true;
		} catch (Exception e) {
			e.printStackTrace();
			
			this._client = new Socket();
            return false;
		}
	}

	void Disconnect(){
		this.Close();
		
	}

	public boolean IsConnected() {
		// isConnected stays true after a socket is closed, so isClosed must also be checked.
		return this._client.isConnected() && !this._client.isClosed();
	}
	
	
	public void Close(){
		try {
			this._client.close();
			this._input.close();
            this._client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void SendUrgentData(int value){
		try {
			this._client.sendUrgentData(value);  
		} catch (Exception e) {
			this.Close();  
		}
		
	}
	
	public void SendMsg(String msg) {
     try {
    	 	if(!this._client.isClosed()){
    	 		byte[] bytes = msg.getBytes("utf-8");
    	 		// 4-byte little-endian length prefix followed by the UTF-8 payload
    	 		ByteBuffer temp = ByteBuffer.allocate(bytes.length + this._headLen);
				temp.order(ByteOrder.LITTLE_ENDIAN);
				// For example, "hi" encodes to 2 bytes, so the frame is 02 00 00 00 followed by
				// those 2 bytes, 6 in all. The prefix counts UTF-8 bytes, not characters.
				temp.putInt(bytes.length);
				temp.put(bytes);
				
				this._output.write(temp.array());
				this._output.flush();
			}
		} catch (Exception e) {
			this.Close();

		}

    }
	
	
	/**
	 * Returns null until a complete body is buffered; each message needs at least two calls, one
	 * for the header and one for the body.
	 */
	public String RecvMsg() {
		String str = null;
        try {
        	int inputStreamSize = this._client.getInputStream().available();
        	if(inputStreamSize > 0){
        		if(!this._headFinished){
        			if(inputStreamSize >= this._headLen){
                		ByteBuffer temp = ByteBuffer.allocate(this._headLen);
    					temp.order(ByteOrder.LITTLE_ENDIAN);
    					this._input.read(temp.array(), 0, this._headLen);
    					this._bodyLen = temp.getInt();
    					this._headFinished = true;
                	}
        		}else {
        			// The body is read only once all _bodyLen bytes are available; then
        			// _headFinished is reset so the next call reads a new header.
        			if(inputStreamSize >= this._bodyLen){
                		ByteBuffer temp = ByteBuffer.allocate(this._bodyLen);
    					temp.order(ByteOrder.LITTLE_ENDIAN);
    					this._input.read(temp.array(), 0, this._bodyLen);
    					str = new String(temp.array(), "utf-8");
    					this._headFinished = false;
                	}
        		}
        		
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
		return str;
    }
}
