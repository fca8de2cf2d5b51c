/*
 * Drives two copies of the FMS window, alice and bob, through ordered JUnit tests that share
 * static state, so each test starts from the peer list, connection and text area that earlier
 * tests left behind. Helpers find Swing components by walking the container tree, and they click
 * menu items and select list rows on the event thread. waitFor polls the list text until an
 * asynchronous network exchange shows the expected state. shows matches rows such as "bob(kb) port
 * 1 [ONLINE]".
 */
package fms;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

// The jobs of ../shared/JOBS.md, in their order, on copies that run in this JVM:
// their ports stay bound until it ends, so the copies are opened once for the whole class.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RunTest {

	/**
	 * Mutated by every test in turn, so running one test alone or changing the order annotations
	 * changes what it starts from.
	 */
	static Run alice, bob;

	@BeforeAll
	static void start() {
		alice = new Run("alice", "ka");
		bob = new Run("bob", "kb");
	}

	@Test @Order(1)
	void startShowsTitleMenusAndControls() {
		// The title is built from the name and key passed to the constructor.
		assertEquals("FMS - alice, ka", alice.getTitle());
		StringBuilder menus = new StringBuilder();
		JMenuBar bar = alice.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			menus.append(menu.getText()).append(":");
			for (int i = 0; i < menu.getItemCount(); i++) menus.append(" ").append(menu.getItem(i).getText());
			menus.append(";");
		}
		// Each menu adds "Text:" then each item text after a space, closed by ";", so the whole
		// bar reads as one string.
		assertEquals("File: Seek Quit;User: Connect Disconnect Message Send File Send;", menus.toString());
		assertNotNull(find(alice, JList.class, null));
		assertNotNull(find(alice, JTextArea.class, null));
		assertNotNull(find(alice, JTextField.class, null));
		// Buttons are found by their visible text, since find casts to AbstractButton whenever
		// text is given.
		assertNotNull(find(alice, AbstractButton.class, "Msg Send"));
		assertNotNull(find(alice, AbstractButton.class, "File Send"));
	}

	@Test @Order(2)
	void seekListsKnownUsersOnly() throws Exception {
		// announced at start: the later copy's "1" makes the first list it COMING and answer "2"
		waitFor(() -> shows(alice, "bob(kb)", "COMING") && shows(bob, "alice(ka)", "ONLINE"));
		// The carol copy answers alice's seek, yet alice's list must never show it.
		Run carol = new Run("carol", "kc"); // not in users.txt
		// a datagram from a port that no copy sends from leaves alice listening
		try (DatagramSocket stray = new DatagramSocket()) {
			// The payload imitates a message from bob, so the later ONLINE check shows alice kept
			// handling real replies after the stray packet.
			byte[] buf = "1:bob:kb:".getBytes();
			stray.send(new DatagramPacket(buf, buf.length, InetAddress.getLoopbackAddress(),
					((MainPanel) alice.getContentPane()).getRecvPort()));
		}
		click(alice, "Seek");
		waitFor(() -> shows(alice, "bob(kb)", "ONLINE") && shows(bob, "alice(ka)", "COMING")
				&& shows(carol, "alice(ka)", "COMING"));
		// carol's answer reached alice before bob's new announcement does
		click(bob, "Seek");
		waitFor(() -> shows(alice, "bob(kb)", "COMING"));
		// each lists the other alone: not carol, not itself
		assertEquals(1, listText(alice).split("\n").length, listText(alice));
		assertEquals(1, listText(bob).split("\n").length, listText(bob));
	}

	@Test @Order(3)
	void connectShowsConnectedOnBothSides() throws Exception {
		select(alice, "bob(kb)");
		click(alice, "Connect");
		waitFor(() -> shows(alice, "bob(kb)", "CONNECTED") && shows(bob, "alice(ka)", "CONNECTED"));
	}

	@Test @Order(4)
	void messageReachesSelectedUser() throws Exception {
		// bob's announcement, and alice's answer, leave the two connected
		click(bob, "Seek");
		// There is no visible state to poll here, so a fixed pause lets the seek exchange settle
		// before the message goes out.
		Thread.sleep(500);
		JTextField field = find(alice, JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			field.setText("hello bob");
			// postActionEvent fires the field's action listeners as pressing Enter would.
			field.postActionEvent(); // Enter
		});
		waitFor(() -> area(bob).contains("alice says:\nhello bob\n"));
		assertTrue(area(alice).contains("Message to bob(kb)\nhello bob\n"), area(alice));
		// After sending, the input field is left empty.
		assertEquals("", field.getText());
	}

	@Test @Order(5)
	void fileIsSavedInReceiversFolder(@TempDir Path dir) throws Exception {
		byte[] body = new byte[3000];
		new Random(5).nextBytes(body);
		Path sent = Files.write(dir.resolve("fms-test.bin"), body);
		// The relative path resolves against the working directory, which is where the assertion
		// expects bob to save the file.
		Path received = Path.of("fms-test.bin");
		try {
			find(alice, JTextField.class, null).setText(sent.toString());
			SwingUtilities.invokeAndWait(() -> find(alice, AbstractButton.class, "File Send").doClick());
			// The bytes are compared only after bob's area reports the file.
			waitFor(() -> area(bob).contains("alice sent a file " + sent + " of 3000 bytes.\n"));
			assertArrayEquals(body, Files.readAllBytes(received));
		} finally {
			// Deleting the copy in finally keeps a stale file from passing a later run.
			Files.deleteIfExists(received);
		}
	}

	@Test @Order(6)
	void disconnectThenConnectAgain() throws Exception {
		select(alice, "bob(kb)");
		click(alice, "Disconnect");
		waitFor(() -> shows(alice, "bob(kb)", "DISCONNECTED") && shows(bob, "alice(ka)", "DISCONNECTED"));
		// alice's send port still waits after the close it made
		click(alice, "Connect");
		waitFor(() -> shows(alice, "bob(kb)", "CONNECTED") && shows(bob, "alice(ka)", "CONNECTED"));
	}

	@Test @Order(7)
	void quitShowsUserOfflineToOthers() throws Exception {
		// File > Quit calls this, then ends the JVM
		Field seeker = Run.class.getDeclaredField("seeker");
		// getDeclaredField reaches the field whatever its access, and setAccessible allows reading
		// it from here.
		seeker.setAccessible(true);
		((Seeker) seeker.get(bob)).quit();
		waitFor(() -> shows(alice, "bob(kb)", "OFFLINE") && shows(bob, "alice(ka)", "DISCONNECTED"));
	}

	@Test @Order(8)
	void mistakesAreReported(@TempDir Path dir) throws Exception {
		click(bob, "Message Send"); // bob never selected anyone
		assertTrue(area(bob).endsWith("No user selected.\n"), area(bob));

		select(alice, "bob(kb)"); // offline since the quit
		click(alice, "Message Send");
		assertTrue(area(alice).endsWith("Messaging failed.\n"), area(alice));

		JTextField field = find(alice, JTextField.class, null);
		field.setText(dir.resolve("missing.bin").toString());
		click(alice, "File Send");
		assertTrue(area(alice).endsWith("File not found.\n"), area(alice));

		Path big = dir.resolve("big.bin");
		try (RandomAccessFile f = new RandomAccessFile(big.toFile(), "rw")) {
			// Setting the length to 1048576 bytes writes no data, and the test expects this size
			// to be rejected.
			f.setLength(1024 * 1024);
		}
		field.setText(big.toString());
		click(alice, "File Send");
		assertTrue(area(alice).endsWith("File size too big.\n"), area(alice));

		((MainPanel) alice.getContentPane()).append("psst", InetAddress.getByName("127.0.0.2"), Seeker.defaultSendPort);
		assertTrue(area(alice).endsWith("Stranger says:\npsst\n"), area(alice));
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// The search is depth-first and returns the first match in component order. The cast
			// to AbstractButton runs only when text is non-null.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
			if (k instanceof Container) {
				T found = find((Container) k, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Run r, String item) throws Exception {
		JMenuBar bar = r.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				AbstractButton b = menu.getItem(i);
				if (b.getText().equals(item)) {
					// invokeAndWait returns only after the click's handlers have run on the event
					// thread, so the caller's next check sees their effect.
					SwingUtilities.invokeAndWait(b::doClick);
					return;
				}
			}
		}
		fail("no menu item " + item);
	}

	static String listText(Run r) {
		JList<?> list = find(r, JList.class, null);
		StringBuilder s = new StringBuilder();
		// Each row is the element's string form followed by a newline, and an empty list gives "".
		for (int i = 0; i < list.getModel().getSize(); i++) s.append(list.getModel().getElementAt(i)).append("\n");
		return s.toString();
	}

	static boolean shows(Run r, String user, String state) {
		for (String line : listText(r).split("\n"))
			if (line.matches(Pattern.quote(user) + " port \\d \\[" + state + "\\]")) return true;
		return false;
	}

	static void select(Run r, String user) throws Exception {
		JList<?> list = find(r, JList.class, null);
		String[] lines = listText(r).split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Selects the first row whose text begins with the user, which assumes no other row
			// starts with the same name.
			if (lines[i].startsWith(user)) {
				int index = i;
				SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
				return;
			}
		}
		fail(user + " not listed");
	}

	static String area(Run r) {
		return find(r, JTextArea.class, null).getText();
	}

	/**
	 * The limit is 15000 ms from the first call, with the condition rechecked about every 50 ms.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			// On timeout the failure message carries both lists, so the last states seen are
			// visible.
			if (System.currentTimeMillis() > end) fail("timed out; alice:\n" + listText(alice) + "bob:\n" + listText(bob));
			Thread.sleep(50);
		}
	}
}
