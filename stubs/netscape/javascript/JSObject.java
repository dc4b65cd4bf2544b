// A stand-in for the browser's JavaScript window (LiveConnect), which no browser hands to an applet
// any more. It runs no script: eval prints the script that the applet gives it.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println("JavaScript: " + script);
		return null;
	}
}
