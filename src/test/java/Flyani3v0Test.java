/*
 * Tests the Flyani3v0 applet by writing an HTML page with an applet tag and numbered params into a
 * temporary folder, opening it through AppletViewer, and checking the applet's fields, the pixels
 * of its offscreen image and the lines printed to standard output. capture sends System.out into a
 * buffer before each test and writes two solid PNGs and a short WAV. close stops and disposes
 * every applet opened and then restores the stream. Host calls such as showDocument, sound plays
 * and JavaScript evals show up only as printed lines, so most checks poll that buffer with waitFor
 * instead of asserting at once.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.AudioFileFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test writes a page into a temporary folder and opens it with the AppletViewer stand-in. */
public class Flyani3v0Test {

	/**
	 * A fresh folder for each test, removed afterwards; pages, images and the sound sit side by
	 * side in it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Collects everything printed, including the host's trace lines that printed and count search.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;
	/**
	 * A test may open several pages, and close must stop and dispose each of them.
	 */
	List<Flyani3v0> opened = new ArrayList<>();
	/**
	 * Set by open to the latest applet; pixel, mouse and the waitFor lambdas read it at call time.
	 */
	Flyani3v0 a;

	@Before public void capture() throws Exception {
		// Autoflush makes each println land in the buffer at once, where the polling sees it.
		System.setOut(new PrintStream(out, true));
		// r.png is a 20x10 red block and g.png a 10x10 green square; tests measure edges against
		// these sizes.
		png("r.png", 20, 10, Color.RED);
		png("g.png", 10, 10, Color.GREEN);
		// One byte per frame here (8-bit mono), so 800 bytes at 8000 Hz is a 0.1 s clip and the
		// frame length equals the array length.
		byte[] silence = new byte[800];
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length), AudioFileFormat.Type.WAVE, tmp.newFile("s.wav"));
	}

	@After public void close() {
		for (Flyani3v0 f : opened) {
			// The parent is the Frame that AppletViewer.open made; the applet is stopped before
			// its window goes.
			f.stop();
			((Frame) f.getParent()).dispose();
		}
		System.setOut(stdout);
	}

	void png(String name, int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		// Written under a known name, unlike newFile, so params can name it.
		ImageIO.write(img, "png", new File(tmp.getRoot(), name));
	}

	/** Writes a 200x100 page with "m" and the objects and opens it; the applet is loaded on return. */
	Flyani3v0 open(String m, String... objs) throws Exception {
		return open(null, m, objs);
	}

	Flyani3v0 open(HttpServer server, String m, String... objs) throws Exception {
		// Values go unescaped into double-quoted attributes, and AppletViewer's attribute pattern
		// ends a value at the next double quote, so no value may contain one.
		StringBuilder html = new StringBuilder("<applet code=\"Flyani3v0.class\" width=\"200\" height=\"100\">\n<param name=\"m\" value=\"" + m + "\">\n");
		for (int i = 0; i < objs.length; i++) {
			// Objects become params named 0, 1, 2 and so on, in argument order.
			html.append("<param name=\"" + i + "\" value=\"" + objs[i] + "\">\n");
		}
		// newFile picks a unique name each call, so one test can open several pages.
		File page = tmp.newFile();
		Files.writeString(page.toPath(), html + "</applet>\n");
		// With a server the page is asked for by file name alone, which the test's handler maps
		// back into the temporary folder.
		String where = server == null ? page.getPath() : "http://localhost:" + server.getAddress().getPort() + "/" + page.getName();
		a = (Flyani3v0) AppletViewer.open(where);
		opened.add(a);
		// open returns after init and start, but loading may still be running; this waits until
		// bLoading clears.
		waitFor(() -> !a.bLoading);
		return a;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 5 ms; once 20 s have passed, the assertion fails the test with "timed out".
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	void printed(String s) throws Exception {
		// Searches all output so far, including that of applets opened earlier in the same test.
		waitFor(() -> out.toString().contains(s));
	}

	int count(String s) {
		// s is used as a regular expression, and a limit of -1 keeps trailing empty pieces, so n
		// matches give n+1 pieces; "x play y play" split on "play" gives 3, so 2.
		return out.toString().split(s, -1).length - 1;
	}

	String url(String name) {
		// For the existing root directory toURI ends in a slash, so url("") is a base that file
		// names can be appended to.
		return new File(tmp.getRoot(), name).toURI().toString();
	}

	int pixel(int x, int y) {
		// Masking drops the alpha byte so pixels compare as 0xRRGGBB.
		return ((BufferedImage) a.offscreenImg).getRGB(x, y) & 0xFFFFFF;
	}

	/** Posts a mouse event to the applet and waits until the event queue has handled it. */
	void mouse(int id, int x, int y) throws Exception {
		// Going through the system queue sends the event to the applet's listeners on the event
		// thread, as a real left click or move would.
		a.getToolkit().getSystemEventQueue().postEvent(new MouseEvent(a, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		// Returns once events queued before this empty task have been dispatched.
		EventQueue.invokeAndWait(() -> { });
	}

	// the jobs

	@Test public void loadsAndShowsTheObjectsAtTheirStartPoints() throws Exception {
		// The first param carries two 14-field records, so it yields objects 0 and 1 and the
		// second param yields object 2; object 1 is r.png at 100,20, so red covers x 100–119 and y
		// 20–29, and x 120 shows the back color.
		open("336699|3|20|1| | |0|0|0|0|0| |0|0| | |0|0",
			"1|30|40|30|40|0| | | |Hello|FF0000|20|1|2|0|100|20|100|20|0| | |r.png| |000000|12|0|0",
			"1|150|80|150|80|0| | | |x|00FF00|9|2|1");
		assertEquals(new Color(0x336699), a.backColor);
		assertEquals("Hello", a.sA[0]);
		assertEquals(new Color(0xFF0000), a.AColor[0]);
		assertEquals(new Font("TimesRoman", Font.BOLD, 20), a.AFont[0]);
		assertEquals(new Font("Courier", Font.ITALIC, 9), a.AFont[2]);
		assertFalse(a.bTXT[1]);
		assertEquals(20, a.AWidth[1]);
		assertEquals(10, a.AHeight[1]);
		assertEquals(0x336699, pixel(5, 5));
		assertEquals(0xFF0000, pixel(100, 20));
		assertEquals(0xFF0000, pixel(119, 29));
		assertEquals(0x336699, pixel(120, 29));
	}

	@Test public void objectsStepTowardTheirTargetsAfterTheirDelay() throws Exception {
		open("FFFFFF|2|20|5| | |0|0|0|0|0| |0|0| |s.wav|0|0",
			"0|0|52|52|0|0| | |g.png| |000000|12|0|0",
			"0|0|60|30|60|2| | |g.png| |000000|12|0|0");
		List<Integer> seen = new ArrayList<>();
		// add always returns true, so every sampled x is kept; each must be a multiple of 5 or the
		// end value 52.
		waitFor(() -> seen.add(a.Ax[0]) && a.Ax[0] == 52 && a.Ay[0] == 0);
		for (int x : seen) {
			assertTrue("stepped to " + x, x % 5 == 0 || x == 52);
		}
		// Object 1 has not moved yet even though object 0 has arrived.
		assertEquals(0, a.Ax[1]);
		waitFor(() -> a.Ax[1] == 30);
		assertEquals(52, a.Ax[0]);
		assertEquals(0, a.Ay[0]);
	}

	@Test public void drawsTheBackgroundImageInEachOfItsFourWays() throws Exception {
		// Pairs of point lists per type, red at 2*type-2 and white at 2*type-1; for type 2 the
		// 20x10 image sits at ((200-20)/2, (100-10)/2) = (90,45), so it spans 90–109 and 45–54.
		int[][][] redAndWhite = {
			{ { 30, 40 }, { 49, 49 } }, { { 29, 40 }, { 50, 40 }, { 30, 50 } },
			{ { 90, 45 }, { 109, 54 } }, { { 89, 45 }, { 110, 54 }, { 30, 40 } },
			{ { 30, 40 }, { 199, 99 } }, { { 29, 40 }, { 30, 39 } },
			{ { 0, 0 }, { 199, 99 } }, { },
		};
		for (int type = 1; type <= 4; type++) {
			open("FFFFFF|0|20|1| | |0|0|0|0|" + type + "|r.png|30|40| | |0|0");
			for (int[] p : redAndWhite[2 * type - 2]) {
				assertEquals("type " + type, 0xFF0000, pixel(p[0], p[1]));
			}
			for (int[] p : redAndWhite[2 * type - 1]) {
				assertEquals("type " + type, 0xFFFFFF, pixel(p[0], p[1]));
			}
		}
	}

	@Test public void randomStartPointsLieAroundTheApplet() throws Exception {
		open("FFFFFF|2|20|0| | |0|1|0|0|0| |0|0| | |0|0",
			"0|1000|1000|1000|1000|0| | |g.png| |000000|12|0|0",
			"0|1000|1000|1000|1000|0| | |g.png| |000000|12|0|0");
		for (int i = 0; i < 2; i++) {
			assertTrue(a.Ax[i] >= -50 && a.Ax[i] <= 200);
			assertTrue(a.Ay[i] >= -50 && a.Ay[i] <= 150);
		}
	}

	@Test public void aClickPutsTheObjectsBackAndBackResetSwapsTheWay() throws Exception {
		String obj = "0|0|0|50|20|1| | |g.png| |000000|12|0|0";
		open("FFFFFF|1|20|10| | |1|0|0|0|0| |0|0| | |0|0", obj);
		waitFor(() -> a.Ax[0] == 50 && a.Ay[0] == 20);
		mouse(MouseEvent.MOUSE_PRESSED, 150, 90);
		assertEquals(0, a.Ax[0]);
		assertEquals(0, a.Ay[0]);

		// The same object with one m field changed: a click no longer snaps it back, and clicks
		// alternate its direction of travel.
		open("FFFFFF|1|20|10| | |1|0|0|1|0| |0|0| | |0|0", obj);
		waitFor(() -> a.Ax[0] == 50 && a.Ay[0] == 20);
		mouse(MouseEvent.MOUSE_PRESSED, 150, 90);
		assertEquals(50, a.Ax[0]);
		waitFor(() -> a.Ax[0] == 0 && a.Ay[0] == 0);
		mouse(MouseEvent.MOUSE_PRESSED, 150, 90);
		assertEquals(0, a.Ax[0]);
		waitFor(() -> a.Ax[0] == 50 && a.Ay[0] == 20);
	}

	@Test public void behaviourTwoResetsOnTimeAndPlaysTheStartSoundAgain() throws Exception {
		open("FFFFFF|1|20|10| | |2|0|1|0|0| |0|0| |s.wav|0|0", "0|0|0|50|0|0| | |g.png| |000000|12|0|0");
		String play = "play " + url("s.wav");
		waitFor(() -> a.Ax[0] == 50);
		// Plays are counted on arrival, so the later wait needs a play after the reset.
		int plays = count(play);
		waitFor(() -> a.Ax[0] < 50);
		waitFor(() -> count(play) > plays);
	}

	@Test public void aClickTakesTheObjectsOwnLinkOrElseTheGlobalOne() throws Exception {
		// Objects sit 20 px apart along the top, so a press at (20*i+5, 5) hits object i; the last
		// object has no link of its own and falls back to the global one.
		open("FFFFFF|5|20|0|g.html| |0|0|0|0|0| |0|0|s.wav| |0|0",
			"0|0|0|0|0|0|a.html|_blank|g.png| |000000|12|0|0",
			"0|20|0|20|0|0|http://localhost/b|main|g.png| |000000|12|0|0",
			"0|40|0|40|0|0|#c|_top|g.png| |000000|12|0|0",
			"0|60|0|60|0|0|javascript:f(1)| |g.png| |000000|12|0|0",
			"0|80|0|80|0|0| | |g.png| |000000|12|0|0");
		String base = url("");
		String[] expected = { "showDocument " + base + "a.html _blank", "showDocument http://localhost/b main",
			"showDocument " + a.getDocumentBase() + "#c _top", "JavaScript: f(1)", "showDocument " + base + "g.html _self" };
		for (int i = 0; i < 5; i++) {
			mouse(MouseEvent.MOUSE_PRESSED, 20 * i + 5, 5);
			printed(expected[i]);
		}
		// A press that hits no object takes the global link too, so that line is now printed
		// twice.
		mouse(MouseEvent.MOUSE_PRESSED, 150, 80);
		waitFor(() -> count(expected[4]) == 2);
		waitFor(() -> count("play " + url("s.wav")) == 7);

		open("FFFFFF|0|20|0|javascript:go()| |0|0|0|0|0| |0|0| | |0|0");
		mouse(MouseEvent.MOUSE_PRESSED, 150, 80);
		printed("JavaScript: go()");
	}

	@Test public void theHandCursorShowsOverLinkedObjectsOrTheWholeApplet() throws Exception {
		open("FFFFFF|2|20|0| | |0|0|0|0|0| |0|0| | |0|0",
			"0|0|0|0|0|0|a.html| |g.png| |000000|12|0|0",
			"0|20|0|20|0|0| | |g.png| |000000|12|0|0");
		// The cursor is read from the Frame, not from the applet.
		Frame frame = (Frame) a.getParent();
		mouse(MouseEvent.MOUSE_MOVED, 25, 5);
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
		mouse(MouseEvent.MOUSE_MOVED, 5, 5);
		assertEquals(Cursor.HAND_CURSOR, frame.getCursor().getType());
		mouse(MouseEvent.MOUSE_MOVED, 150, 80);
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());

		// Each of these two settings gives the hand cursor over the whole applet.
		for (String m : new String[] { "FFFFFF|0|20|0| | |1|0|0|0|0| |0|0| | |0|0", "FFFFFF|0|20|0|g.html| |0|0|0|0|0| |0|0| | |0|0" }) {
			open(m);
			waitFor(() -> ((Frame) a.getParent()).getCursor().getType() == Cursor.HAND_CURSOR);
		}
	}

	@Test public void theStartSoundPlaysOnceEverythingIsLoaded() throws Exception {
		open("FFFFFF|1|20|1| | |0|0|0|0|0| |0|0| |s.wav|0|0", "0|0|0|0|0|0| | |g.png| |000000|12|0|0");
		printed("<l>");
		String play = "play " + url("s.wav");
		// Finds a play printed after the "<l>" marker, not only the one before it.
		waitFor(() -> out.toString().indexOf(play, out.toString().indexOf("<l>")) > 0);
		assertEquals(2, count(play));
	}

	@Test public void anUnregisteredAppletSaysSo() throws Exception {
		String m = "FFFFFF|0|20|1| | |0|0|0|0|0| |0|0| | |0|0";
		open(m);
		printed("Unregistered");
		assertNull(a.myB);

		// Port 0 lets the system choose a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = Files.readAllBytes(new File(tmp.getRoot(), x.getRequestURI().getPath()).toPath());
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			// Over http the applet shows its Button, which the file-path page did not create.
			open(server, m);
			Button b = a.myB;
			assertEquals("UNREGISTERED", b.getLabel());
			assertTrue(b.isShowing());
			// Posting an action event stands for a press of the button.
			a.getToolkit().getSystemEventQueue().postEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
			printed("showDocument http://applet-reg.example/reg.pl?" + a.getDocumentBase() + " _blank");
		} finally {
			server.stop(0);
		}
	}

	@Test public void stopEndsTheAnimationAndStartGoesOnWithoutLoading() throws Exception {
		open("FFFFFF|1|20|1| | |0|0|0|0|0| |0|0| | |0|0", "0|0|0|190|0|0| | |g.png| |000000|12|0|0");
		Frame frame = (Frame) a.getParent();
		// The thread is held before stopping, so its end can be checked even if the field changes.
		Thread animation = a.me;
		waitFor(() -> a.Ax[0] > 5);
		// dispatchEvent runs AppletViewer's window listener at once, which calls stop;
		// deiconifying calls start.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED));
		waitFor(() -> !animation.isAlive());
		int x = a.Ax[0];
		Thread.sleep(100);
		assertEquals(x, a.Ax[0]);
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_DEICONIFIED));
		waitFor(() -> a.Ax[0] > x);
		// A single "<l>" shows that start resumed without loading again.
		assertEquals(1, count("<l>"));
	}

	// the rules that the jobs rest on

	@Test public void whatsThatFindsTheTopMostObjectInsideItsEdges() throws Exception {
		open("FFFFFF|3|20|0| | |0|0|0|0|0| |0|0| | |0|0",
			"0|20|20|20|20|0| | |g.png| |000000|12|0|0",
			"0|25|25|25|25|0| | |g.png| |000000|12|0|0",
			"1|100|50|100|50|0| | | |Text|000000|20|0|0");
		// Object 0 is 10x10 at 20,20: (20,22) and (22,20) miss while (21,21) hits, so left and top
		// edges are outside; at (30,30) the later object 1 wins, and (35,35) hits but (36,35)
		// misses, so the right edge 25+10 is inside.
		assertEquals(-1, a.WhatsThat(20, 22));
		assertEquals(0, a.WhatsThat(21, 21));
		assertEquals(-1, a.WhatsThat(22, 20));
		assertEquals(1, a.WhatsThat(30, 30));
		assertEquals(1, a.WhatsThat(35, 35));
		assertEquals(-1, a.WhatsThat(36, 35));
		// For text the box runs from y-(AHeight-Afd), exclusive, down to y+Afd, inclusive, and to
		// x+AWidth, inclusive.
		int top = 50 - (a.AHeight[2] - a.Afd[2]);
		assertEquals(-1, a.WhatsThat(101, top));
		assertEquals(2, a.WhatsThat(101, top + 1));
		assertEquals(2, a.WhatsThat(100 + a.AWidth[2], 50 + a.Afd[2]));
		assertEquals(-1, a.WhatsThat(101, 51 + a.Afd[2]));
		assertEquals(-1, a.WhatsThat(101 + a.AWidth[2], 50));
	}

	@Test public void escapesStandForQuotesAndBars() throws Exception {
		open("FFFFFF|1|20|0|javascript:f(&y02a&y03b&y02)| |0|0|0|0|0| |0|0| | |0|0",
			"1|0|0|0|0|0| | | |&y02x&y03&y03y&y02|000000|12|0|0");
		// In both strings &y02 comes out as a double quote and &y03 as a bar.
		assertEquals("f(\"a|b\")", a.sJavaScript);
		assertEquals("\"x||y\"", a.sA[0]);
	}
}
