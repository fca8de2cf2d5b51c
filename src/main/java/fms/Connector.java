/*
 * Wraps one peer connection that carries serialized SendPack objects: one constructor dials the
 * peer from this user's send port, the other adopts a socket accepted by Accepter. Each
 * constructor starts a reader thread that shows text packs and saves file packs in the working
 * directory under the bare file name. On any read error that thread tells MainPanel to disconnect
 * this peer and closes the streams.
 */
package fms;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Connector implements Runnable{
	private MainPanel mp;
	private InetAddress address;
	private int port;
	private Socket socket;
	private ObjectOutputStream oos;
	private ObjectInputStream ois;
	
	public Connector(InetAddress host, int remotePort, MainPanel panel) throws IOException{
		mp = panel;
		address = host;
		port = remotePort;
		
		// Five attempts in all: four inside the loop, each failure followed by a 3-second pause,
		// then a last open() below whose exception leaves the constructor.
		int retryCount = 3;
		socket = null;
		while (true){
			try {
				socket = open();
			} catch (Exception e){
				try {Thread.sleep(3000);} catch (InterruptedException e1){}
				if (retryCount-- > 0) continue;
			}
			if (socket == null) socket = open();
			// The output stream is created before the input stream because ObjectInputStream's
			// constructor blocks until it reads the peer's stream header; with both ends in this
			// order neither waits on the other.
			oos = new ObjectOutputStream(socket.getOutputStream());
			ois = openInput(socket);
			new Thread(this).start();
			return;
		}
	}

	public Connector(Socket accepted, MainPanel panel) throws IOException{
		mp = panel;
		socket = accepted;
		address = socket.getInetAddress();
		port = socket.getPort();
		
		oos = new ObjectOutputStream(socket.getOutputStream());
		ois = openInput(socket);
		new Thread(this).start();
	}
	
	// the send port may still wait in TIME_WAIT after a disconnect: bind it with SO_REUSEADDR
	private Socket open() throws IOException {
		Socket s = new Socket();
		try {
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getLocalHost(), mp.getSendPort()));
			s.connect(new InetSocketAddress(address, port));
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}
	
	private static ObjectInputStream openInput(Socket s) throws IOException {
		ObjectInputStream in = new ObjectInputStream(s.getInputStream());
		// The filter admits only classes from the fms package and java.lang and rejects every
		// other class during readObject.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("fms.*;java.lang.*;!*"));
		return in;
	}
	
	public void write(SendPack pack) {
		try {
			oos.writeObject(pack);
		} catch (IOException e) {}
	}
	
	public void run(){
		try {
			while (true){
				SendPack sp = (SendPack)ois.readObject();
				// kind 1: text message, kind 2: file
				if (sp.getKind() == 1){
					mp.append(sp.getMessage(), address, port);
				} else if (sp.getKind() == 2){
					try {
				      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(sp.getFilename()).getName()));
				      bos.write(sp.getData(), 0, sp.getData().length);
				      bos.close();
				    } catch (Exception ex) {
				      mp.append("File writing failed.");
				    }
				    mp.append(sp.getFilename(), sp.getData().length, address, port);
				}
			}
		} catch (Exception ex){
			mp.disconnect(address, port);
			close();
		}
	}
	
	public synchronized void close(){
		if (socket != null){
			try {
				oos.close();
				ois.close();
				socket.close();
				socket = null;
			} catch (Exception e){}
		}
	}
}
