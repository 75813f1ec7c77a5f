/*
 * Drives the client's real window end to end: each test starts socat to join /dev/ttyUSB0 to a pty
 * in a temp directory, a daemon thread copies what the client writes there into m_received, and
 * the test answers with board frames through m_board. Tests first call connect, which opens the
 * window and answers the four parameter requests. They then click buttons found by text or by
 * field name, and read labels, text fields and the log through reflection. Work happens
 * asynchronously, so checks that depend on a reply poll through waitFor, and m_received is cleared
 * before each action whose frames are compared.
 */
package at.valtano.mc.sn.smartsensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Arduino Client as ClientDriver does, in its real window, with the test playing the
 * board on the far end of a socat pty pair linked at /dev/ttyUSB0 (needs root, socat and a
 * display).
 */
public class ClientTest
{
	@TempDir
	Path m_dir;

	/**
	 * Ended in stopBoard, and also earlier in one test to take the board away while the client
	 * runs.
	 */
	private Process m_socat;
	/**
	 * Writes to the test's end of the pty pair; the client reads these bytes from /dev/ttyUSB0.
	 */
	private OutputStream m_board;
	/** What the client has sent to the board, as text. */
	private final StringBuffer m_received = new StringBuffer();
	/**
	 * Stays null until startClient finds the window, so stopBoard skips the disconnect when the
	 * window never appeared.
	 */
	private ClientView m_view;

	@BeforeEach
	public void startBoard() throws Exception
	{
		// The test's end of the pair lives in the temp directory, so only /dev/ttyUSB0 is a fixed
		// path.
		Path board = m_dir.resolve("board");
		// raw,echo=0 on both ends passes bytes unchanged and without echo, so m_received holds
		// only what the client wrote.
		m_socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB0",
				"pty,raw,echo=0,link=" + board).inheritIO().start();
		// socat creates both links after start returns, so opening the board file any earlier
		// could fail with a missing file.
		waitFor(() -> Files.exists(board) && Files.exists(Path.of("/dev/ttyUSB0")));
		InputStream in = new FileInputStream(board.toFile());
		m_board = new FileOutputStream(board.toFile());
		// read blocks, so the pty is drained on its own thread; the loop ends when read returns -1
		// or throws once socat closes its side.
		Thread reader = new Thread(() ->
		{
			byte[] buffer = new byte[128];
			try (in)
			{
				// A frame may arrive split over several reads; appending the chunks joins it again
				// before expectSent compares.
				for (int n; (n = in.read(buffer)) > 0;)
					m_received.append(new String(buffer, 0, n));
			}
			catch (IOException e)
			{
				// socat has ended
			}
		});
		// Daemon, so a reader still blocked on the pty does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	@AfterEach
	public void stopBoard() throws Exception
	{
		if (m_view != null)
		{
			// Disconnecting before dispose makes the client release /dev/ttyUSB0 before socat goes
			// away.
			button("Disconnect").doClick();
			m_view.dispose();
		}
		m_board.close();
		// Waiting lets socat end before the next test starts a new one with the same link name.
		m_socat.destroy();
		m_socat.waitFor();
	}

	/**
	 * Opens the client as ClientDriver does and waits for its window.
	 */
	private void startClient()
	{
		// Constructing the model opens the window; no reference to the view comes back, so it is
		// found among the frames.
		new ClientModel();
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getTitle().equals("Arduino Client")));
		// Takes the first showing frame; the wait above has established that a showing frame with
		// the client's title exists.
		m_view = (ClientView) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
	}

	/**
	 * Starts the client, connects and answers its four parameter requests.
	 */
	private void connect() throws IOException
	{
		startClient();
		button("Connect").doClick();
		// Request 30 asks for parameters 52, 53, 67 and 90; in "$30;52#7*" the 7 is the length of
		// "$30;52#".
		expectSent("$30;52#7*$30;53#7*$30;67#7*$30;90#7*");
		reply("52;30.5", "53;2.0", "67;1.5", "90;5.0");
		// Parameter 90 is answered last, and its field showing "5" for "5.0" marks that the
		// replies have been handled.
		waitFor(() -> text("txtAutoUpdate").equals("5"));
	}

	@Test
	public void connectRequestsParametersAndShowsThem() throws IOException
	{
		connect();
		assertTrue(logged("Connected to Arduino (/dev/ttyUSB0)"));
		assertTrue(button("Get curr. temperature").isEnabled());
		assertEquals("30.5", text("txtMaxTreshold"));
		assertEquals("2.0", text("txtDeltaTreshold"));
		assertEquals("1.5", text("txtAccTreshold"));
	}

	@Test
	public void connectWithoutBoardKeepsControlsDisabled() throws Exception
	{
		connect();
		button("Disconnect").doClick();
		m_socat.destroy();
		m_socat.waitFor();
		// Ending socat removes the /dev/ttyUSB0 link, so the next Connect finds no board.
		waitFor(() -> !Files.exists(Path.of("/dev/ttyUSB0")));
		button("Connect").doClick();
		assertTrue(logged("No Arduino board connected"));
		// The missing board must be noticed before parameters are requested, so no IOException
		// from that step may be logged.
		assertFalse(logged("Error while retrieving default tresholds: java.io.IOException"));
		assertFalse(button("Get curr. temperature").isEnabled());
		assertFalse(((JTextField) field("txtMaxTreshold")).isEnabled());
	}

	@Test
	public void disconnectResetsViewAndFreesPort() throws IOException
	{
		connect();
		reply("2;21.5");
		waitFor(() -> text("lblCurrentTemp").equals("21.5 \u00B0C"));
		button("Disconnect").doClick();
		assertTrue(logged("Disconnected from Arduino"));
		assertFalse(button("Get curr. temperature").isEnabled());
		assertEquals("- \u00B0C", text("lblCurrentTemp"));
		assertEquals("- \u00B0", text("lblTilt"));
		assertEquals("", text("txtMaxTreshold"));

		// Clearing makes expectSent see only the reconnect's frames, which shows the port was
		// released and opened again.
		m_received.setLength(0);
		button("Connect").doClick();
		expectSent("$30;52#7*$30;53#7*$30;67#7*$30;90#7*");
		// One "Connected" entry for each of the two connects.
		assertEquals(2, Arrays.stream(log().getItems()).filter(i -> i.contains("Connected to Arduino")).count());
		assertTrue(button("Get curr. temperature").isEnabled());
	}

	@Test
	public void requestButtonsSendRequestsAndShowReplies() throws IOException
	{
		connect();
		// Each row holds the button text, the frame it must send, the board's reply, the field
		// name and the expected display; "21.567" shown as "21.56" and "-1.239" as "-1.23" mean
		// values are cut, not rounded, to two decimals.
		String[][] cases = {
			{"Get curr. temperature", "$1#3*", "2;21.567", "lblCurrentTemp", "21.56 \u00B0C"},
			{"Get max. temperature", "$3#3*", "4;30.0", "lblMaxTemp", "30.0 \u00B0C"},
			{"Get min. temperature", "$5#3*", "6;-1.239", "lblMinTemp", "-1.23 \u00B0C"},
			{"Current x", "$10#4*", "11;0.987", "lblCurrentX", "0.98 g"},
			{"Current y", "$12#4*", "13;-0.5", "lblCurrentY", "-0.5 g"},
			{"Current z", "$14#4*", "15;1.0", "lblCurrentZ", "1.0 g"},
			{"Max. x", "$16#4*", "17;1.25", "lblMaxX", "1.25 g"},
			{"Max. y", "$18#4*", "19;0.333", "lblMaxY", "0.33 g"},
			{"Max. z", "$20#4*", "21;2.0", "lblMaxZ", "2.0 g"},
		};
		for (String[] c : cases)
		{
			m_received.setLength(0);
			button(c[0]).doClick();
			expectSent(c[1]);
			reply(c[2]);
			waitFor(() -> text(c[3]).equals(c[4]));
		}

		m_received.setLength(0);
		button("T / P / R").doClick();
		// One click sends three requests; tilt, pitch and roll show one decimal, cut, so "179.99"
		// becomes "179.9".
		expectSent("$22#4*$24#4*$26#4*");
		reply("23;12.37", "25;-4.0", "27;179.99");
		waitFor(() -> text("lblRoll").equals("179.9 \u00B0"));
		assertEquals("12.3 \u00B0", text("lblTilt"));
		assertEquals("-4.0 \u00B0", text("lblPitch"));
		assertTrue(logged("Requested tilt, pitch and row"));
	}

	@Test
	public void settingsSendParametersAndRejectInvalidInput() throws IOException
	{
		connect();
		// Each row holds the text field, the button (by text or field name), the input, the frame
		// and the log message; input goes out as a double, so "5" becomes "$32;90;5.0#11*", where
		// 11 is the length of "$32;90;5.0#", and 0 turns the feature off.
		String[][] cases = {
			{"txtTemp", "calibrate", "22.5", "$32;83;22.5#12*", "Thermister calibrated (22.5 \u00B0C)"},
			{"txtAutoUpdate", "update", "5", "$32;90;5.0#11*", "Auto-update enabled (interval = 5 s)"},
			{"txtAutoUpdate", "update", "0", "$32;90;0.0#11*", "Auto-update disabled"},
			{"txtMaxTreshold", "btnSetMaxTreshold", "25", "$32;52;25.0#12*", "Max. temperature treshold set to 25.0 \u00B0C"},
			{"txtDeltaTreshold", "btnSetDeltaTreshold", "1.5", "$32;53;1.5#11*", "Differential temperature treshold set to 1.5 \u00B0C/s"},
			{"txtAccTreshold", "btnSetAccTreshold", "0", "$32;67;0.0#11*", "Max. total acceleration treshold disabled"},
		};
		for (String[] c : cases)
		{
			m_received.setLength(0);
			((JTextField) field(c[0])).setText(c[2]);
			button(c[1]).doClick();
			expectSent(c[3]);
			assertTrue(logged(c[4]), c[4]);
		}

		m_received.setLength(0);
		((JTextField) field("txtMaxTreshold")).setText("abc");
		button("btnSetMaxTreshold").doClick();
		assertTrue(logged("No valid max. temperature treshold"));
		assertEquals("", text("txtMaxTreshold"));
		assertEquals("", m_received.toString());
	}

	@Test
	public void resetMinMaxAndClearLog() throws IOException
	{
		connect();
		m_received.setLength(0);
		button("Reset min/max").doClick();
		expectSent("$43#4*");
		assertTrue(logged("Min. and max. values reseted"));
		button("Clear log").doClick();
		assertEquals(0, log().getItemCount());
	}

	@Test
	public void framesAreCheckedAndReassembled() throws IOException
	{
		connect();
		// Payload "2;99.0" puts '#' at index 7, so the number 6 is wrong and the frame must be
		// dropped, leaving the current temperature unset while the following good frame is shown.
		m_board.write("$2;99.0#6*".getBytes());
		reply("4;30.0");
		waitFor(() -> text("lblMaxTemp").equals("30.0 \u00B0C"));
		assertEquals("- \u00B0C", text("lblCurrentTemp"));

		// The frame is split across two writes 200 ms apart and must be reassembled.
		m_board.write("$2;2".getBytes());
		m_board.flush();
		sleep(200);
		m_board.write("1.5#7*".getBytes());
		waitFor(() -> text("lblCurrentTemp").equals("21.5 \u00B0C"));

		// CR/LF around a frame must be skipped.
		m_board.write("\r\n$6;-3.0#7*\r\n".getBytes());
		reply("11;0.5");
		waitFor(() -> text("lblCurrentX").equals("0.5 g"));
		assertEquals("-3.0 \u00B0C", text("lblMinTemp"));

		// Noise longer than the frame buffer without STOP must not end reception.
		m_board.write(("x".repeat(200) + "*").getBytes());
		reply("4;31.0");
		waitFor(() -> text("lblMaxTemp").equals("31.0 \u00B0C"));
	}

	@Test
	public void nackResendsAtMostThreeTimesAndAckClearsCount() throws IOException
	{
		connect();
		m_received.setLength(0);
		button("Get curr. temperature").doClick();
		// NACK gives Retry 1; ACK then NACK gives Retry 1 again, since ACK resets the count; three
		// more NACKs give Retry 2 and Retry 3, and the last is not resent, so "$1#3*" goes out
		// five times in all.
		reply("101");
		waitFor(() -> logged("Retry 1"));
		reply("100", "101");
		waitFor(() -> Arrays.stream(log().getItems()).filter(l -> l.endsWith("Retry 1")).count() == 2);
		reply("101", "101", "101", "2;20.0");
		waitFor(() -> text("lblCurrentTemp").equals("20.0 \u00B0C"));
		assertTrue(logged("Retry 3"));
		assertFalse(logged("Retry 4"));
		expectSent("$1#3*".repeat(5));
	}

	// ////////////////////////////////////////////////////////////////////////
	// helpers
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Sends board frames, each as "$payload#index of '#'*".
	 */
	private void reply(String... _payloads) throws IOException
	{
		for (String p : _payloads)
			m_board.write(("$" + p + "#" + (p.length() + 1) + "*").getBytes());
		m_board.flush();
	}

	private void expectSent(String _frames)
	{
		// Compares the whole text since the last clear, so callers clear m_received before the
		// action.
		waitFor(() -> m_received.toString().equals(_frames));
	}

	private boolean logged(String _message)
	{
		// Log entries carry a prefix ending in ": ", so only the end of each entry is matched.
		return Arrays.stream(log().getItems()).anyMatch(i -> i.endsWith(": " + _message));
	}

	private List log()
	{
		return m_view.getLogList();
	}

	/**
	 * A button of the window by its text, or by its field name where texts repeat ("set").
	 */
	private AbstractButton button(String _text)
	{
		return _text.startsWith("btn") ? (AbstractButton) field(_text) : find(m_view.getContentPane(), _text);
	}

	private static AbstractButton find(Container _container, String _text)
	{
		// Depth-first search; returns the first button whose text matches exactly, or null.
		for (Component c : _container.getComponents())
		{
			AbstractButton b = c instanceof AbstractButton && ((AbstractButton) c).getText().equals(_text) ? (AbstractButton) c
					: c instanceof Container ? find((Container) c, _text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	private String text(String _name)
	{
		Object c = field(_name);
		// Any field that is not a JLabel is taken to be a JTextField.
		return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
	}

	private Object field(String _name)
	{
		try
		{
			// Reads ClientView's private fields by name; a wrong name fails the test with an
			// AssertionError.
			Field f = ClientView.class.getDeclaredField(_name);
			f.setAccessible(true);
			return f.get(m_view);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static void waitFor(BooleanSupplier _condition)
	{
		// Polls every 50 ms up to 100 times, about 5 s, then checks once more, so a late success
		// still passes.
		for (int i = 0; i < 100 && !_condition.getAsBoolean(); i++)
			sleep(50);
		assertTrue(_condition.getAsBoolean(), "timed out");
	}

	private static void sleep(long _millis)
	{
		try
		{
			Thread.sleep(_millis);
		}
		catch (InterruptedException e)
		{
			// An interrupt fails the test instead of being ignored.
			throw new AssertionError(e);
		}
	}
}
