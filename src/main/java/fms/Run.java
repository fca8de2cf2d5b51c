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
	private JMenuItem fileMenuItem1 = null;
	private JMenuItem fileMenuItem2 = null;
	private JMenuItem userMenuItem1 = null;
	private JMenuItem userMenuItem2 = null;
	private JMenuItem userMenuItem3 = null;
	private JMenuItem userMenuItem4 = null;
	private MainPanel mp = null;
	private String myName = null;
	private String myKeyword = null;
	private Seeker seeker;

	public Run(){
		seeker = new Seeker("","");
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
        mp.setPortPattern(seeker.portPattern);
        new Accepter(getMp());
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
			fileMenu.add(getFileMenuItem1());
			fileMenu.add(getFileMenuItem2());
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
			userMenu.add(getUserMenuItem1());
			userMenu.add(getUserMenuItem4());
			userMenu.add(getUserMenuItem2());
			userMenu.add(getUserMenuItem3());
		}
		return userMenu;
	}

	/**
	 * This method initializes fileMenuItem1	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getFileMenuItem1() {
		if (fileMenuItem1 == null) {
			fileMenuItem1 = new JMenuItem();
			fileMenuItem1.setText("Seek");
			fileMenuItem1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					seeker.seek();
				}
			});
		}
		return fileMenuItem1;
	}

	/**
	 * This method initializes fileMenuItem2	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getFileMenuItem2() {
		if (fileMenuItem2 == null) {
			fileMenuItem2 = new JMenuItem();
			fileMenuItem2.setText("Quit");
			fileMenuItem2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					seeker.quit();
					System.exit(0);
				}
			});
		}
		return fileMenuItem2;
	}

	/**
	 * This method initializes userMenuItem1	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getUserMenuItem1() {
		if (userMenuItem1 == null) {
			userMenuItem1 = new JMenuItem();
			userMenuItem1.setText("Connect");
			userMenuItem1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mp.addConnector();
				}
			});
		}
		return userMenuItem1;
	}

	/**
	 * This method initializes userMenuItem2	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getUserMenuItem2() {
		if (userMenuItem2 == null) {
			userMenuItem2 = new JMenuItem();
			userMenuItem2.setText("Message Send");
			userMenuItem2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mp.sendMessage();
				}
			});
		}
		return userMenuItem2;
	}

	/**
	 * This method initializes userMenuItem3	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getUserMenuItem3() {
		if (userMenuItem3 == null) {
			userMenuItem3 = new JMenuItem();
			userMenuItem3.setText("File Send");
			userMenuItem3.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mp.sendFile();
				}
			});
		}
		return userMenuItem3;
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
	 * This method initializes userMenuItem4	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getUserMenuItem4() {
		if (userMenuItem4 == null) {
			userMenuItem4 = new JMenuItem();
			userMenuItem4.setText("Disconnect");
			userMenuItem4.addActionListener(new ActionListener() {  

				@Override
				public void actionPerformed(ActionEvent e) {

					mp.disconnect();
					
				}
			});
		}
		return userMenuItem4;
	}

	public static void main(String[] arg){

		String myName = "no name";
		String myKeyword = "no keyword";
		if (arg.length >= 1) myName = arg[0];
		if (arg.length >= 2) myKeyword = arg[1];
		Run r = new Run(myName,myKeyword);
		r.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		r.setVisible(true);
		
	}

}
