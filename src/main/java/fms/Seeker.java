/*
 * Announces this program's presence over UDP and answers or ends that announcement by sending the
 * text "kind:name:key:" to every address listed in seekips.txt and to the other local receive
 * ports. The constructor reads the address list and binds the first free send port, and the index
 * of that port, portPattern, pairs it with the receive port of the same index so several copies
 * can share one host. Kind 1 is sent by seek(), 2 by the addressed seek reply and 3 by quit().
 * Watcher reads portPattern, so a Seeker must exist before its Watcher.
 */
package fms;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class Seeker {

	private ArrayList<String> ips = new ArrayList<String>();
	private String str_buf;
	private DatagramSocket socket;

	public static final int[] sendPortList = { 20011, 20012, 20013, 20014, 20015 };
	public static final int defaultSendPort = sendPortList[0];
	public static final int[] recvPortList = { 20001, 20002, 20003, 20004, 20005 };
	public static final int defaultRecvPort = recvPortList[0];

	protected int portPattern;

	public Seeker(String n, String k) {
		// Holds the shared message tail, e.g. n "bob" and k "x" give ":bob:x:", and each send
		// prefixes the kind digit, as in "1:bob:x:".
		str_buf = ":" + n + ":" + k + ":";
		try {
			BufferedReader br = new BufferedReader(new FileReader("seekips.txt"));
			while (true) {
				String ip = br.readLine();
				if (ip == null)
					break;
				ips.add(ip);
			}
			br.close();
		} catch (IOException ipe) {
			ipe.printStackTrace();
			System.exit(0);
		}
		socket = null;
		portPattern = 0;
		// try each send port in turn until one can be bound
		do {
			// If every port in sendPortList is taken the program exits; otherwise portPattern ends
			// as the index of the bound port.
			try {
				socket = new DatagramSocket(sendPortList[portPattern]);
			} catch (SocketException ex) {
				portPattern++;
				if (portPattern == sendPortList.length) {
					ex.printStackTrace();
					System.exit(0);
				}
			}
		} while (socket == null);
	}

	public void seek(InetAddress addr, int pt) {
		DatagramPacket pack = null;
		byte[] buf = ("2" + str_buf).getBytes();
		try {
			// The reply goes to the receive port paired with the sender's port, e.g. pt 20013
			// gives index 2 and port 20003.
			pack = new DatagramPacket(buf, buf.length, addr, recvPortList[getPortPattern(pt)]);
			socket.send(pack);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	public void seek() {
		sendAll("1");
	}

	public void quit() {
		sendAll("3");
	}

	private void sendAll(String kind) {
		DatagramPacket pack = null;
		InetAddress to_ip = null;
		byte buf[] = (kind + str_buf).getBytes();
		for (int i = 0; i < ips.size(); i++) {
			try {
				to_ip = InetAddress.getByName(ips.get(i));
				pack = new DatagramPacket(buf, buf.length, to_ip, defaultRecvPort);
				socket.send(pack);
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		// Copies on this host listening on other receive ports are reached through the local host
		// address.
		try {
			to_ip = InetAddress.getLocalHost();
			pack = new DatagramPacket(buf, buf.length, to_ip, defaultRecvPort);
			// Starting at 1 leaves the default receive port out of this loop, and skipping
			// portPattern keeps the packet off this copy's own receive port.
			for (int i = 1; i < recvPortList.length; i++) {
				if (i == portPattern)
					continue;
				pack.setPort(recvPortList[i]);
				socket.send(pack);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches either list at the same index, so 20001 and 20011 both give 0; a port in neither
	 * list gives -1.
	 */
	public static int getPortPattern(int port) {
		for (int i = 0; i < recvPortList.length; i++) {
			if (recvPortList[i] == port || sendPortList[i] == port)
				return i;
		}
		return -1;
	}
}
