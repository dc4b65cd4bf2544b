// A stand-in for the browser's applet host, which no browser and no JDK since 11 has. It reads an
// HTML page, creates the applet that its <applet> tag names, hands it the tag's <param>s, shows it
// in a Frame and answers its calls to the host. There is no browser to open pages in and no sound
// device: showDocument and the sound clips print what they are asked to do.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

	static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	URL page;
	Map<String, String> appletTag = new HashMap<>(); // the applet tag's attributes
	Map<String, String> params = new HashMap<>();
	boolean active;

	public static void main(String[] args) throws Exception {
		open(args[0]);
	}

	/** Opens the page at a path or an http URL and starts its applet, which it returns. */
	public static Applet open(String where) throws Exception {
		AppletViewer host = new AppletViewer();
		host.page = where.startsWith("http:") ? new URL(where) : new File(where).getAbsoluteFile().toURI().toURL();
		String html;
		try (InputStream in = host.page.openStream()) {
			html = new String(in.readAllBytes(), "ISO-8859-1");
		}
		Matcher tag = TAG.matcher(html);
		while (tag.find()) {
			Map<String, String> attrs = new HashMap<>();
			Matcher attr = ATTR.matcher(tag.group(2));
			while (attr.find()) {
				String value = attr.group(2) != null ? attr.group(2) : attr.group(3) != null ? attr.group(3) : attr.group(4);
				attrs.put(attr.group(1).toLowerCase(), value);
			}
			if (tag.group(1).equalsIgnoreCase("applet")) {
				host.appletTag = attrs;
			} else if (attrs.containsKey("name")) {
				host.params.put(attrs.get("name").toLowerCase(), attrs.get("value"));
			}
		}
		String code = host.appletTag.get("code").replaceAll("\\.class$", "");
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(host);

		Frame frame = new Frame("Applet: " + code);
		frame.add(applet);
		applet.setPreferredSize(new Dimension(Integer.parseInt(host.appletTag.get("width")), Integer.parseInt(host.appletTag.get("height"))));
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) {
				host.active = false;
				applet.stop();
			}
			public void windowDeiconified(WindowEvent e) {
				host.active = true;
				applet.start();
			}
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		frame.setVisible(true);
		host.active = true;
		applet.start();
		return applet;
	}

	// AppletStub

	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			return page;
		}
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public boolean isActive() {
		return active;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		AudioClip clip = Applet.newAudioClip(url);
		return new AudioClip() {
			public void play() {
				System.out.println("play " + url);
				clip.play();
			}
			public void loop() {
				clip.loop();
			}
			public void stop() {
				System.out.println("stop " + url);
				clip.stop();
			}
		};
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
