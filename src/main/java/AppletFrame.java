/*
 * Hosts the Julia-set applet in a plain window, calling init itself since no browser does, and
 * exits the process when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletFrame {

	public static void main(String[] args) {
		JuliaSet myApplet = new JuliaSet();
		Frame myFrame = new Frame("Applet Holder");

		myApplet.init();
		myFrame.add(myApplet, BorderLayout.CENTER);
		myFrame.setSize(1300, 1000);
		myFrame.setVisible(true);
		myFrame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we) {
				System.exit(0);
			}
});
	}
}
