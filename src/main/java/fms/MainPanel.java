/*
 * Keeps a table of up to seven users in parallel arrays indexed by slot, shows slot i as row i of
 * the Swing list, and routes button, menu and network events through that table. setOnline and
 * setOffline fill and update slots; the Connect command and sockets from Accepter create a
 * Connector for a selected or matching slot, and each Connector calls back append and disconnect.
 * Peers are matched by address plus the port pattern Seeker derives from a port number.
 * getRecvPort and getSendPort index Seeker's port tables with the pattern set by setPortPattern.
 */
package fms;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MainPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JList<String> jList = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	private JButton msgSendButton = null;
	private JButton fileSendButton = null;
	private JTextField jTextField = null;
	private DefaultListModel<String> listModel = null;

	/**
	 * Capacity of every per-user array; listNum counts slots in use, which fill from index 0
	 * upward and are never removed.
	 */
	static final int listMax = 7;
	int listNum = 0;
	String[] name;
	String[] keyword;
	InetAddress[] address;
	int portPattern[];
	/**
	 * One of OFFLINE, COMING, ONLINE or CONNECTED per slot; sending, closing and the skip checks
	 * in addConnector all key on CONNECTED.
	 */
	int status[];
	
	public static final int OFFLINE = 0;
	public static final int COMING = 1;
	public static final int ONLINE = 2;
	public static final int CONNECTED = 3;
	
	/**
	 * Index into Seeker's port tables for this user's own ports; it is 0 until setPortPattern
	 * runs.
	 */
	private int myPortPattern;
	private Connector[] connector;
	private JPanel jPanel = null;
	
	public MainPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		name = new String[listMax];
		keyword = new String[listMax];
		address = new InetAddress[listMax];
		portPattern = new int[listMax];
		status = new int[listMax];
		connector = new Connector[listMax];
    	GridBagConstraints panelConstraints = new GridBagConstraints();
    	panelConstraints.gridx = 0;
    	panelConstraints.gridwidth = 5;
    	panelConstraints.weightx = 0.0D;
    	panelConstraints.fill = GridBagConstraints.HORIZONTAL;
    	panelConstraints.weighty = 0.0D;
    	panelConstraints.gridy = 1;
    	GridBagConstraints scrollConstraints = new GridBagConstraints();
    	scrollConstraints.gridx = 2;
    	scrollConstraints.fill = GridBagConstraints.BOTH;
    	scrollConstraints.gridwidth = 3;
    	scrollConstraints.gridy = 0;
    	GridBagConstraints listConstraints = new GridBagConstraints();
    	listConstraints.gridwidth = 2;
    	listConstraints.gridx = 0;
    	listConstraints.gridy = 0;
    	listConstraints.weightx = 1.0D;
    	listConstraints.weighty = 1.0D;
    	listConstraints.fill = GridBagConstraints.BOTH;
        this.setSize(500, 200);
        this.setLayout(new GridBagLayout());
        this.add(getJList(), listConstraints);
        this.add(getJScrollPane(), scrollConstraints);
        this.add(getJPanel(), panelConstraints);
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList<String> getJList() {
		if (jList == null) {
			jList = new JList<String>(getListModel());
			jList.setFont(new Font("SansSerif", Font.PLAIN, 14));
		}
		return jList;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(300, 200));
			jScrollPane.setMinimumSize(new Dimension(300, 200));
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setFont(new Font("Serif", Font.ITALIC, 18));
			jTextArea.setLineWrap(true);
			jTextArea.setEditable(false);
		}
		return jTextArea;
	}

	/**
	 * This method initializes msgSendButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getMsgSendButton() {
		if (msgSendButton == null) {
			msgSendButton = new JButton();
			msgSendButton.setText("Msg Send");
			msgSendButton.setBounds(new Rectangle(24, 5, 104, 29));
			msgSendButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					sendMessage();
				}
			});
		}
		return msgSendButton;
	}

	/**
	 * This method initializes fileSendButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFileSendButton() {
		if (fileSendButton == null) {
			fileSendButton = new JButton();
			fileSendButton.setText("File Send");
			fileSendButton.setBounds(new Rectangle(133, 5, 100, 29));
			fileSendButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					sendFile();
				}
			});
		}
		return fileSendButton;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setHorizontalAlignment(JTextField.LEFT);
			jTextField.setBounds(new Rectangle(5, 5, 14, 28));
			jTextField.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					sendMessage();
				}
			});
		}
		return jTextField;
	}

	private DefaultListModel<String> getListModel() {
		if (listModel == null){
			listModel = new DefaultListModel<String>();
			// Placeholder row 0; setOnline overwrites it for the first user instead of adding a
			// row, which keeps row i equal to slot i.
			listModel.addElement("Waiting for connection...");
		}
		return listModel;
	}
	
	private String listStringWithoutState(int i){
		return name[i]+"("+keyword[i]+") "+addressString(i);
	}
	
	/**
	 * Users on this machine share the local host address, so they are told apart by pattern: such
	 * a slot shows as "port N" with N its pattern, others show the InetAddress text.
	 */
	private String addressString(int i){
		String addr = address[i].toString();
		try {
			if (address[i].equals(InetAddress.getLocalHost())) addr = "port "+portPattern[i];
		} catch (UnknownHostException e) {}
		return addr;
	}
	
	/**
	 * Dials each selected slot that is not already CONNECTED at the receive port Seeker lists for
	 * its pattern; a failed dial leaves that slot's status and row unchanged and the loop goes on
	 * to the next selected slot.
	 */
	public void addConnector(){
		if (jList.getSelectedIndex() < 0) {
			jTextArea.append("No user selected.\n");
			return;
		}
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED) continue;
			if (jList.isSelectedIndex(i)){
				try {
					connector[i] = new Connector(address[i], Seeker.recvPortList[portPattern[i]], this);
					status[i] = CONNECTED;
					listModel.setElementAt(listStringWithoutState(i)+" [CONNECTED]", i);
				} catch (IOException e) {
					append("Connection failed.");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Matches an incoming socket to a slot by remote address and the pattern Seeker derives from
	 * the remote port; this works because Connector.open binds the dialing side to its fixed send
	 * port. A socket matching no slot gets no Connector.
	 */
	public void addConnector(Socket socket){
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED) continue;
			if (socket.getInetAddress().equals(address[i]) 
					&& portPattern[i] == Seeker.getPortPattern(socket.getPort())){
				try {
					connector[i] = new Connector(socket, this);
					status[i] = CONNECTED;
					listModel.setElementAt(listStringWithoutState(i)+" [CONNECTED]", i);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Closes the connectors of selected CONNECTED slots and marks them OFFLINE rather than ONLINE,
	 * so the row reads DISCONNECTED until the next setOnline for that user.
	 */
	public void disconnect(){
		if (jList.getSelectedIndex() < 0) {
			jTextArea.append("No user selected.\n");
			return;
		}
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED){
				if (jList.isSelectedIndex(i)){
					connector[i].close();
					connector[i] = null;
					status[i] = OFFLINE;
					listModel.setElementAt(listStringWithoutState(i)+" [DISCONNECTED]", i);
				}
			}
		}
	}
	
	/**
	 * Called from a Connector's reader thread after a read failure, matching the slot the same way
	 * as addConnector(Socket); the Connector then calls close again, which does nothing the second
	 * time because close checks its socket for null.
	 */
	public void disconnect(InetAddress _address, int _port){
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED){
				if (address[i].equals(_address) 
						&& portPattern[i] == Seeker.getPortPattern(_port)){
					connector[i].close();
					connector[i] = null;
					status[i] = OFFLINE;
					listModel.setElementAt(listStringWithoutState(i)+" [DISCONNECTED]", i);
				}
			}
		}
	}
	
	/**
	 * One SendPack goes to every selected CONNECTED slot; sent means at least one write was
	 * attempted, since Connector.write swallows IO errors, and the field keeps its text when
	 * nothing was sent.
	 */
	public void sendMessage(){
		if (jList.getSelectedIndex() < 0) {
			jTextArea.append("No user selected.\n");
			return;
		}
		boolean sent = false;
		SendPack pack = new SendPack(jTextField.getText());
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED){
				if (jList.isSelectedIndex(i)){
					connector[i].write(pack);
					jTextArea.append("Message to "+name[i]+"("+keyword[i]+")\n");
					jTextArea.append(jTextField.getText()+"\n");
					sent = true;
				}
			}
		}
		if (sent) jTextField.setText("");
		else jTextArea.append("Messaging failed.\n");
	}
	
	/**
	 * Reads the file named in the text field whole into memory and sends one pack to each selected
	 * CONNECTED slot; the receiving Connector keeps only the last path element of the name.
	 */
	public void sendFile(){
		if (jList.getSelectedIndex() < 0) {
			jTextArea.append("No user selected.\n");
			return;
		}
		String filename = jTextField.getText();
		
		byte[] filebody;
		
		try {
		    int maxsize = 1024*1024;
		    File f = new File(filename);
		    // Files of 1,048,576 bytes or more are refused, so the length fits the int cast below;
		    // a missing file reports length 0 here and is caught when FileInputStream throws
		    // FileNotFoundException.
		    if (f.length() >= maxsize){
		    	jTextArea.append("File size too big.\n");
		    	return;
		    }
		    int size = (int)f.length();
		    filebody = new byte[size];
		    FileInputStream fis = new FileInputStream(filename);
		    fis.read(filebody);
		    fis.close();
		  } catch (FileNotFoundException e) {
		    jTextArea.append("File not found.\n");
		    return;
		  } catch (IOException e) {
		    jTextArea.append("File read error.\n");
		    return;
		  }		  
		
		
		boolean sent = false;
		SendPack pack = new SendPack(filename,filebody);
		for (int i = 0; i < listNum; i++){
			if (status[i] == CONNECTED){
				if (jList.isSelectedIndex(i)){
					connector[i].write(pack);
					jTextArea.append("File "+filename+" sent to "+name[i]+"("+keyword[i]+")\n");
					sent = true;
				}
			}
		}
		if (sent) jTextField.setText("");
		else jTextArea.append("Messaging failed.\n");
	}
	
	/**
	 * Finds the sender's slot by address and port pattern; when none matches, i ends equal to
	 * listNum and the text is shown from Stranger.
	 */
	public void append(String message, InetAddress _address, int _port){
		int i = 0;
		for (; i < listNum; i++){
			if (address[i].equals(_address) && portPattern[i] == Seeker.getPortPattern(_port)){
				break;
			}
		}
		if (i < listNum){
			jTextArea.append(name[i]+" says:\n");
		} else {
			jTextArea.append("Stranger says:\n");
		}
		jTextArea.append(message+"\n");
	}
	
	/**
	 * Same slot lookup as the text overload, used for received files; filesize is the byte count
	 * of the pack's data, also when saving it failed.
	 */
	public void append(String filename, int filesize, InetAddress _address, int _port){
		int i = 0;
		for (; i < listNum; i++){
			if (address[i].equals(_address) && portPattern[i] == Seeker.getPortPattern(_port)){
				break;
			}
		}
		if (i < listNum){
			jTextArea.append(name[i]);
		} else {
			jTextArea.append("Stranger");
		}
		jTextArea.append(" sent a file "+filename+" of "+filesize+" bytes.\n");
	}
	
	public void append(String s){
		jTextArea.append(s+"\n");
	}
	
	/**
	 * Looks the user up by name and keyword; an unknown user lands at i == listNum, the next free
	 * slot. With all seven slots used, an unknown user gives i == 7 == listMax and the
	 * announcement is dropped.
	 */
	public void setOnline(String _name, String _keyword, InetAddress _address, int _port, String _displayString){
		int i = 0;
		for (; i < listNum; i++){
			if (_name.equals(name[i]) && _keyword.equals(keyword[i])) break;
		}
		// a connected user's announcement leaves its connection as it is
		if (i < listMax && status[i] != CONNECTED){
			name[i] = _name;
			keyword[i] = _keyword;
			address[i] = _address;
			// Only the pattern of the announced port is kept; later matching and dialing work from
			// this index.
			portPattern[i] = Seeker.getPortPattern(_port);
			status[i] = ONLINE;
			// A new slot extends listNum; slot 0 reuses the placeholder row, later slots append an
			// empty row that setElementAt fills just below.
			if (i == listNum){
				listNum++;
				if (i != 0) listModel.addElement("");
			}
			listModel.setElementAt(listStringWithoutState(i)+" ["+_displayString+"]", i);
		}
	}

	/**
	 * An unknown name and keyword pair is ignored; a matched slot stays allocated, so setOnline
	 * with the same pair revives it in place.
	 */
	public void setOffline(String _name, String _keyword){
		int i = 0;
		for (; i < listNum; i++){
			if (_name.equals(name[i]) && _keyword.equals(keyword[i])){
				// before the close, so that the connector's own disconnect passes over this user
				status[i] = OFFLINE;
				if (connector[i] != null){
					connector[i].close();
					connector[i] = null;
				}
				listModel.setElementAt(listStringWithoutState(i)+" [OFFLINE]", i);
				break;
			}
		}
	}

	public void setPortPattern(int portPattern) {
		myPortPattern = portPattern;
	}
	
	/**
	 * Port this user's Accepter listens on, read from Seeker's receive table at this user's
	 * pattern.
	 */
	public int getRecvPort(){
		return Seeker.recvPortList[myPortPattern];
	}
	
	/**
	 * Local port that every outgoing Connector binds before dialing, which lets the accepting side
	 * recover this user's pattern from the remote port.
	 */
	public int getSendPort(){
		return Seeker.sendPortList[myPortPattern];
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints fileButtonConstraints = new GridBagConstraints();
			fileButtonConstraints.gridx = 4;
			fileButtonConstraints.gridy = 0;
			GridBagConstraints msgButtonConstraints = new GridBagConstraints();
			msgButtonConstraints.gridx = 3;
			msgButtonConstraints.gridy = 0;
			GridBagConstraints textFieldConstraints = new GridBagConstraints();
			textFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
			textFieldConstraints.gridx = 0;
			textFieldConstraints.gridy = 0;
			textFieldConstraints.weightx = 1;
			textFieldConstraints.gridwidth = 3;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJTextField(), textFieldConstraints);
			jPanel.add(getMsgSendButton(), msgButtonConstraints);
			jPanel.add(getFileSendButton(), fileButtonConstraints);
		}
		return jPanel;
	}

}
