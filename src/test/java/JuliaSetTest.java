/*
 * Tests the Julia set program end to end by starting it once through AppletFrame.main and keeping
 * its window and applet in static fields that all tests share. The numbered tests run in order and
 * each builds on the state the previous one left: the default c, the drawn picture, new values for
 * c, then saving. waitFor polls the applet's status line and image from the test thread, while
 * fire sends action events on the AWT event thread. The unnumbered root test uses its own JuliaSet
 * and runs after the numbered ones.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/*
   Starts the program once through AppletFrame.main and drives the applet in its window, in order.
*/
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JuliaSetTest {

    static Frame frame;
    static JuliaSet applet;

    @BeforeAll
    static void start() {
	AppletFrame.main(new String[0]);
	for (Frame f : Frame.getFrames()) {
	    // If several frames carry this title, the last one found is kept.
	    if (f.getTitle().equals("Applet Holder")) frame = f;
	}
	// The applet is taken to be the frame's first child component.
	applet = (JuliaSet) frame.getComponent(0);
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
	// Allows up to 20 seconds and checks the condition every 20 ms; once past the deadline the
	// assertTrue fails the test.
	long end = System.currentTimeMillis() + 20000;
	while (!condition.getAsBoolean()) {
	    assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
	    Thread.sleep(20);
	}
    }

    static void waitCalculating() throws InterruptedException {
	waitFor(() -> applet.statusLine.getText().equals("Status: calculating"), "Status: calculating");
    }

    // What pressing Enter in the field, or clicking the button, delivers.
    static void fire(Component source, String command) throws Exception {
	// invokeAndWait blocks until the listener has run on the event thread, so the assertions that
	// follow see its effects.
	EventQueue.invokeAndWait(() ->
		source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void enter(TextField field, String text) throws Exception {
	field.setText(text);
	// The field's text is the command, as when Enter is pressed.
	fire(field, text);
    }

    @Test @Order(1)
    void startShowsAppletWithDefaultC() throws Exception {
	assertTrue(frame.isShowing());
	assertTrue(applet.isShowing());
	assertEquals("-0.7", applet.reCField.getText());
	assertEquals("0.3", applet.imCField.getText());
	waitCalculating();
    }

    @Test @Order(2)
    void drawsTheSetOnBothHalvesOfASymmetricSquare() throws Exception {
	waitCalculating();
	// The view is a square centred on the origin, with half-width above 1.
	assertEquals(-applet.reZmax, applet.reZmin);
	assertEquals(-applet.imZmax, applet.imZmin);
	assertEquals(applet.reZmax, applet.imZmax);
	assertTrue(applet.reZmax > 1, "extent " + applet.reZmax);
	// The left columns 0 to 499 and the right columns 500 to 999 each need more than 1000 black
	// pixels.
	waitFor(() -> blackIn(0, 500) > 1000 && blackIn(500, 1000) > 1000, "black points on both halves");
	// The mask drops the alpha byte, so only the colour is compared.
	assertEquals(0xffffff, applet.BuffImage1.getRGB(0, 0) & 0xffffff);
    }

    static int blackIn(int x0, int x1) {
	int n = 0;
	for (int x = x0; x < x1; x++)
	    for (int y = 0; y < applet.ny; y++)
		if ((applet.BuffImage1.getRGB(x, y) & 0xffffff) == 0) n++;
	return n;
    }

    @Test @Order(3)
    void reCAcceptsANumberAndRefusesAWrongOne() throws Exception {
	// Kept so the test can see that a new c makes the extent be worked out again.
	double oldExtent = applet.reZmax;
	enter(applet.reCField, "0.285");
	assertEquals(0.285, applet.reC);
	waitCalculating();
	assertTrue(applet.reZmax != oldExtent, "extent not computed again");

	// A refused entry sets an error status, puts the last good value back in the field and leaves
	// reC as it was.
	enter(applet.reCField, "abc");
	assertEquals("Re(c) had wrong number format", applet.statusLine.getText());
	assertEquals("0.285", applet.reCField.getText());
	assertEquals(0.285, applet.reC);
    }

    @Test @Order(4)
    void imCAcceptsANumberAndRefusesAnEmptyField() throws Exception {
	enter(applet.imCField, "1e-2");
	assertEquals(0.01, applet.imC);
	// The field shows the parsed value, so 1e-2 comes back as 0.01.
	assertEquals("0.01", applet.imCField.getText());
	waitCalculating();

	enter(applet.imCField, "");
	assertEquals("Im(c) had wrong number format", applet.statusLine.getText());
	assertEquals("0.01", applet.imCField.getText());
	assertEquals(0.01, applet.imC);
    }

    @Test @Order(5)
    void saveWritesThePicture() throws Exception {
	// A save that can't write reports it and leaves the program running.
	File file = new File("Julia.png"), blocker = new File(file, "x");
	file.delete();
	// Julia.png becomes a directory that holds a child, so the picture can't be written there.
	blocker.mkdirs();
	fire(applet.saveButton, "save");
	assertEquals("Status: ERROR, Julia.png not saved", applet.statusLine.getText());
	assertTrue(frame.isShowing());
	// The child goes first because a directory must be empty before it can be deleted.
	blocker.delete();
	file.delete();
	fire(applet.saveButton, "save");
	BufferedImage saved = ImageIO.read(file);
	assertEquals(1000, saved.getWidth());
	assertEquals(1000, saved.getHeight());
	// The picture only gains black points while it is drawn, so each saved pixel is still the
	// same, or white then and black now.
	for (int x = 0; x < 1000; x++)
	    for (int y = 0; y < 1000; y++) {
		int was = saved.getRGB(x, y) & 0xffffff, now = applet.BuffImage1.getRGB(x, y) & 0xffffff;
		assertTrue(was == now || (was == 0xffffff && now == 0), "pixel " + x + "," + y);
	    }
    }

    @Test
    void wurzelGivesThePrincipalRoot() {
	JuliaSet j = new JuliaSet();
	// (2+i)² = 4−1+4i = 3+4i, so the root is 2+i, and for 3−4i it is 2−i.
	j.wurzel(3, 4);
	assertEquals(2, j.reZ, 1e-12);
	assertEquals(1, j.imZ, 1e-12);
	j.wurzel(3, -4);
	assertEquals(2, j.reZ, 1e-12);
	assertEquals(-1, j.imZ, 1e-12);
	// The principal root of −4 is 2i, not −2i.
	j.wurzel(-4, 0);
	assertEquals(0, j.reZ, 1e-12);
	assertEquals(2, j.imZ, 1e-12);
    }
}
