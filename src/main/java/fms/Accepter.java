/*
 * Listens on the panel's receive port on its own thread, started by the constructor, and hands
 * each accepted socket to MainPanel.addConnector; a bind or accept failure ends the process.
 */
package fms;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Accepter implements Runnable{
	private MainPanel mp;
	private ServerSocket server;
	
	public Accepter(MainPanel m){
		mp = m;
		try {
			server = new ServerSocket(mp.getRecvPort());
			new Thread(this).start();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			System.exit(0);
		}
	}
	
	public void run(){
		try {
			while (true){
				Socket socket = server.accept();
			    mp.addConnector(socket);
			}
		} catch (IOException ex){
			ex.printStackTrace();
			System.exit(0);
		}
	}

}
