/*
 * Receives presence datagrams on its own thread, on the receive port chosen by the Seeker's
 * portPattern, and updates MainPanel for senders whose name and key appear in users.txt. Each
 * users.txt line "name:key" fills two parallel lists at the same index. Each datagram is split on
 * ':' into kind, name and key: kind 1 is answered through Seeker.seek and marked COMING, kind 2 is
 * marked ONLINE, and kind 3 marks the user offline.
 */
package fms;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Watcher implements Runnable {

	private ArrayList<String> userName = null;
	private ArrayList<String> keyword = null;

	private Seeker seeker;

	private MainPanel mp;

	private DatagramSocket socket;

	public Watcher(Seeker s, MainPanel m) {
		userName = new ArrayList<String>();
		keyword = new ArrayList<String>();

		try {
			BufferedReader br = new BufferedReader(new FileReader("users.txt"));
			while (true) {
				String user = br.readLine();
				if (user == null)
					break;
				// Lines without a ':' are skipped; "bob:x" stores "bob" and "x" at the same index.
				if (user.indexOf(':') >= 0) {
					String field[] = user.split(":");
					userName.add(field[0]);
					keyword.add(field[1]);
				}
			}
			br.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		seeker = s;
		mp = m;
		try {
			socket = new DatagramSocket(Seeker.recvPortList[seeker.portPattern]);
		} catch (SocketException e) {
			e.printStackTrace();
			System.exit(0);
		}
		// The thread starts only after every field above is set, because run reads all of them.
		new Thread(this).start();
	}

	public void run() {
		while (true) {
			try {
				// Datagrams longer than 128 bytes are cut to the buffer length.
				byte[] buf = new byte[128];
				DatagramPacket pack = new DatagramPacket(buf, buf.length);
				socket.receive(pack);
				// ignore our own broadcast when running on the default ports
				if (pack.getAddress().equals(InetAddress.getLocalHost())
						&& pack.getPort() == Seeker.defaultSendPort
						&& socket.getLocalPort() == Seeker.defaultRecvPort)
					continue;
				// and datagrams from a port that no copy sends from
				int pattern = Seeker.getPortPattern(pack.getPort());
				if (pattern < 0)
					continue;
				int port = Seeker.recvPortList[pattern];
				// The whole buffer is converted, zero padding included, but the ':' after the key
				// ends that token, so the padding never becomes part of key.
				String rcv_data = new String(pack.getData());
				StringTokenizer st = new StringTokenizer(rcv_data, ":");
				String num = st.nextToken();
				String name = st.nextToken();
				String key = st.nextToken();
				boolean IKnowHim = false;
				// No break follows a match, so a name and key listed twice are handled twice.
				for (int i = 0; i < userName.size(); i++) {
					if (name.equals(userName.get(i)) && key.equals(keyword.get(i))) {
						IKnowHim = true;
						if (num.equals("1")) {
							seeker.seek(pack.getAddress(), pack.getPort());
							mp.setOnline(name, key, pack.getAddress(), port, "COMING");
						} else if (num.equals("2")) {
							mp.setOnline(name, key, pack.getAddress(), port, "ONLINE");
						} else if (num.equals("3")) {
							mp.setOffline(name, key);
						}
					}
				}
			} catch (NoSuchElementException nseex) {
				nseex.printStackTrace();
			} catch (IOException ioex) {
				ioex.printStackTrace();
				System.exit(0);
			}
		}
	}
}
