/*
 * Builds the main window and starts the program: a Seeker made from the user's name and keyword, a
 * Watcher given the seeker and the panel, the panel's port pattern copied from the seeker, an
 * Accepter on the panel's receive port, and a first seek. Accepter reads its port from the panel,
 * so setPortPattern has to run before it. The File menu forwards to Seeker, the User menu to
 * MainPanel's connect, disconnect and send commands. main takes an optional name and keyword from
 * the command line.
 */
package fms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Run extends JFrame{

	private static final long serialVersionUID = 1L;
	
	private JMenuBar jJMenuBar = null;
	private JMenu fileMenu = null;
	private JMenu userMenu = null;
	private JMenuItem seekMenuItem = null;
	private JMenuItem quitMenuItem = null;
	private JMenuItem connectMenuItem = null;
	private JMenuItem messageSendMenuItem = null;
	private JMenuItem fileSendMenuItem = null;
	private JMenuItem disconnectMenuItem = null;
	private MainPanel mp = null;
	/**
	 * Both stay null in the no-argument constructor, which leaves the title as plain FMS.
	 */
	private String myName = null;
	private String myKeyword = null;
	private Seeker seeker;

	/**
	 * Same startup order as the two-argument constructor, with empty name and keyword passed to
	 * Seeker.
	 */
	public Run(){
		seeker = new Seeker("","");
		// getMp creates the panel once, so the Watcher, the content pane and the Accepter all
		// share one MainPanel.
		new Watcher(seeker, getMp());
        initialize();
        mp.setPortPattern(seeker.portPattern);
        new Accepter(getMp());
        seeker.seek();
	}
	
	public Run(String name, String keyword){
		myName = name;
		myKeyword = keyword;
		
		seeker = new Seeker(name, keyword);
		new Watcher(seeker, getMp());
        initialize();
        // Has to precede the Accepter, whose constructor binds the receive port chosen by this
        // pattern.
        mp.setPortPattern(seeker.portPattern);
        new Accepter(getMp());
        // Seeking comes last, after the Accepter is already listening on the receive port.
        seeker.seek();
	}
	
	private void initialize() {
		this.setSize(600, 250);
		this.setContentPane(getMp());
		this.setJMenuBar(getJJMenuBar());
		if (myName != null && myKeyword != null) this.setTitle("FMS - "+myName+", "+myKeyword);
		else this.setTitle("FMS");
	}

	/**
	 * This method initializes jJMenuBar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getUserMenu());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes fileMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.add(getSeekMenuItem());
			fileMenu.add(getQuitMenuItem());
		}
		return fileMenu;
	}

	/**
	 * This method initializes userMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getUserMenu() {
		if (userMenu == null) {
			userMenu = new JMenu();
			userMenu.setText("User");
			userMenu.add(getConnectMenuItem());
			userMenu.add(getDisconnectMenuItem());
			userMenu.add(getMessageSendMenuItem());
			userMenu.add(getFileSendMenuItem());
		}
		return userMenu;
	}

	/**
	 * This method initializes seekMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getSeekMenuItem() {
		if (seekMenuItem == null) {
			seekMenuItem = new JMenuItem();
			seekMenuItem.setText("Seek");
			seekMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					seeker.seek();
				}
			});
		}
		return seekMenuItem;
	}

	/**
	 * This method initializes quitMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getQuitMenuItem() {
		if (quitMenuItem == null) {
			quitMenuItem = new JMenuItem();
			quitMenuItem.setText("Quit");
			quitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// seeker.quit runs only on this path; closing the window with EXIT_ON_CLOSE
					// exits without calling it.
					seeker.quit();
					System.exit(0);
				}
			});
		}
		return quitMenuItem;
	}

	/**
	 * This method initializes connectMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getConnectMenuItem() {
		if (connectMenuItem == null) {
			connectMenuItem = new JMenuItem();
			connectMenuItem.setText("Connect");
			connectMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Connect acts on the current list selection; several selected rows are each
					// dialed in turn.
					mp.addConnector();
				}
			});
		}
		return connectMenuItem;
	}

	/**
	 * This method initializes messageSendMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getMessageSendMenuItem() {
		if (messageSendMenuItem == null) {
			messageSendMenuItem = new JMenuItem();
			messageSendMenuItem.setText("Message Send");
			messageSendMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mp.sendMessage();
				}
			});
		}
		return messageSendMenuItem;
	}

	/**
	 * This method initializes fileSendMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getFileSendMenuItem() {
		if (fileSendMenuItem == null) {
			fileSendMenuItem = new JMenuItem();
			fileSendMenuItem.setText("File Send");
			fileSendMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mp.sendFile();
				}
			});
		}
		return fileSendMenuItem;
	}

	/**
	 * This method initializes mp	
	 * 	
	 * @return fms.MainPanel	
	 */
	private MainPanel getMp() {
		if (mp == null) {
			mp = new MainPanel();
		}
		return mp;
	}

	/**
	 * This method initializes disconnectMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getDisconnectMenuItem() {
		if (disconnectMenuItem == null) {
			disconnectMenuItem = new JMenuItem();
			disconnectMenuItem.setText("Disconnect");
			disconnectMenuItem.addActionListener(new ActionListener() {  

				@Override
				public void actionPerformed(ActionEvent e) {

					// Closes only selected rows that are CONNECTED; other selected rows are left
					// as they are.
					mp.disconnect();
					
				}
			});
		}
		return disconnectMenuItem;
	}

	/**
	 * Name and keyword come from the first two arguments and default to "no name" and "no
	 * keyword"; further arguments are ignored. For example, arguments user1 team give the title
	 * "FMS - user1, team".
	 */
	public static void main(String[] arg){

		String myName = "no name";
		String myKeyword = "no keyword";
		if (arg.length >= 1) myName = arg[0];
		if (arg.length >= 2) myKeyword = arg[1];
		Run r = new Run(myName,myKeyword);
		// The window appears only after the constructor has already started networking and the
		// first seek.
		r.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		r.setVisible(true);
		
	}

}
