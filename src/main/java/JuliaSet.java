/*
 * Draws Julia sets of z -> z^2 + c by inverse iteration: a background thread repeatedly applies z
 * -> ±sqrt(z - c), first to size the view, then to plot points into an off-screen image that paint
 * copies to the screen. The text fields change c and clear noEvent, which ends plotting so the
 * thread restarts with a new bounds pass. init starts the thread; destroy nulls the thread field,
 * which both while loops in run check.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/*
   Calculates, displays and saves pictures of Julia sets.
*/
public class JuliaSet extends Applet implements ActionListener, Runnable { 

    /**
     * Image size in pixels; init places the controls just right of column nx.
     */
    int nx=1000, ny=1000;

    double reZ;
    double imZ;
    double reC;
    double imC;
    /**
     * Plot window in the complex plane, recomputed by run as a square centred on the origin before
     * each plot.
     */
    double reZmin, reZmax, imZmin, imZmax;

    /**
     * Cleared by an accepted new c, ending the plot loop so run restarts with that c.
     */
    volatile boolean noEvent;
    
    Label titleLabel, reCLabel, imCLabel, statusLine; 
    TextField reCField, imCField;
    Button saveButton;

    volatile Thread thread;

    /**
     * Written by the drawing thread through g1, shown by paint and saved by the save button.
     */
    BufferedImage BuffImage1 = new BufferedImage(nx, ny, BufferedImage.TYPE_INT_RGB); 
	Graphics g1 =  BuffImage1.createGraphics();
    
    public void init () { 
	// A null layout makes the setBounds coordinates below absolute.
	setLayout (null);
	int xText = nx+20;
	int yText = 30;
	reC=-0.7;
	imC=0.3;

	reZmin=-1;
	reZmax=1;
	imZmin=-1;
	imZmax=1;

	noEvent = true;

	titleLabel = new Label ("Julia sets (by Alex Sample)");
	titleLabel .setBounds (xText,yText,260,20);
	add (titleLabel);

	yText += 30;
	reCLabel = new Label ("Re(c) = ");
	reCLabel .setBounds (xText,yText,60,20);
	add (reCLabel);

	reCField = new TextField (""+reC);
	reCField .setBounds (xText+60,yText,200,20);
	add (reCField);
	reCField.addActionListener(this);

	yText += 30;
	imCLabel = new Label ("Im(c) = ");
	imCLabel .setBounds (xText,yText,60,20);
	add (imCLabel);

	imCField = new TextField (""+imC);
	imCField .setBounds (xText+60,yText,200,20);
	add (imCField);
	imCField.addActionListener(this);

	yText += 30;
	saveButton = new Button ("save");
	saveButton.setBounds (xText,yText,70, 40);
	add(saveButton);
	saveButton.addActionListener(this);

	yText += 50;
	statusLine = new Label ("Status: initializing");
	statusLine .setBounds (xText,yText+10,260,20);
	add (statusLine);

	thread=new Thread(this);
	thread.start();
    }

    public void destroy() {
	thread=null;
    }

    public void paint (Graphics g) {
	g.drawImage(BuffImage1, 0, 0,  null);
    }

    public void actionPerformed(ActionEvent evt) {
	if (evt.getSource() == reCField) {
	    try { reC = Double.parseDouble(reCField.getText());
	          // Writing the parsed value back shows its normal form, e.g. .5 becomes 0.5.
	          reCField.setText(""+reC);
		  statusLine.setText("Status: Re(c) changed, initializing"); 
		  noEvent = false;
		} catch (NumberFormatException e) {
			statusLine.setText("Re(c) had wrong number format");
			reCField.setText(""+reC);
			}
	    repaint();
	}
	if (evt.getSource() == imCField) {
	    try { imC = Double.parseDouble(imCField.getText());
	          imCField.setText(""+imC);
		  statusLine.setText("Status: Im(c) changed, initializing"); 
	          noEvent = false;
		} catch (NumberFormatException e) {
			statusLine.setText("Im(c) had wrong number format");
			imCField.setText(""+imC);
			}
	    repaint();
	}
	if (evt.getSource() == saveButton) { 
	    // Any exception escaping SavePicture ends the program; IOException is handled inside it.
	    try { SavePicture(BuffImage1, "Julia", "png"); 
		} catch (Exception e) {
			statusLine.setText("Status: ERROR");
			System.out.println("message: "+e.getMessage());
			System.exit(0);
		}
	}
    }

    public String getAppletInfo () {
	return ("Title:JuliaSet   \n"+
		"Author: Alex Sample  \n" +
		"Calulates, displays and saves pictures of Julia sets. \n" +
		"April 22th, 2011 ");
    }

	public void SavePicture(BufferedImage image,String fileName, String ext) {
		// The format name doubles as extension, so this writes Julia.png in the working directory.
		File file= new File(fileName+"."+ext);
		try { ImageIO.write(image, ext, file);
             } catch (IOException e) {
		System.out.println("Write error for "+file.getPath()+": "+e.getMessage());
		statusLine.setText("Status: ERROR, "+file.getPath()+" not saved");}	
	}

    // Stores the principal square root of re + i*im in (reZ, imZ).
    public void wurzel(double re, double im) { 
	double tmp1, tmp2;
	tmp2 = Math.sqrt(re*re+im*im);
	// With r = |w|, the root is sqrt((r+re)/2) + i·sign(im)·sqrt((r-re)/2); e.g. w = -4 gives r =
	// 4, real part 0, imaginary part 2.
	tmp1 = Math.sqrt((re+tmp2)/2.0);
	tmp2 = Math.sqrt((tmp2-re)/2.0);
	reZ = tmp1;
	if (im >= 0.0) imZ = tmp2;
	else imZ=-tmp2; 
    }

    class IterationThread extends Thread {
	double temp1, temp2;

	public void run() {
	    try {
		for (int i=1; i < 10000; i++) {
		}
		repaint();
		sleep(20);
	    } catch (Exception e) {
		System.out.println(e);
		System.exit(0);
	    };
	}}

    public void run () {
	try {
	
		while(thread != null) {
			// A red screen marks the bounds pass.
			g1.setColor(Color.red);
			g1.fillRect(0,0,nx,ny);
			g1.setColor(Color.green);
			g1.drawString("initialializing",20,20);
			repaint();
			// Random start; inverse iteration is drawn toward the Julia set from almost any
			// starting point.
			reZ=Math.random();
			imZ=Math.random();
			reZmin=-1;
			reZmax=1;
			imZmin=-1;
			imZmax=1;
			// Set before the bounds pass, so a change of c during it still stops the plot loop
			// that follows.
			noEvent = true;

			// inverse iteration z -> +-sqrt(z - c) to find the extent of the set
			for (int i=1; i < 10000; i++) {
				reZ -= reC;
				imZ -= imC;
				wurzel(reZ,imZ);
				// Taking either root with even odds spreads points over both halves of the set.
				if (Math.random()<0.5) {
					reZ=-reZ;
					imZ=-imZ;
				}
				// Only maxima are tracked because the set is symmetric under z -> -z, so minima
				// are their negatives.
				if (reZ>reZmax) reZmax=reZ;
				if (imZ>imZmax) imZmax=imZ;
			}
			// The larger extent serves both axes, keeping the view square, and 1.03 adds a margin;
			// e.g. maxima 1.5 and 0.9 give both axes -1.545 to 1.545.
			if (reZmax<imZmax) reZmax=imZmax;
			else imZmax=reZmax;
			reZmin=-reZmax*1.03;
			reZmax=reZmax*1.03;
			imZmin=-imZmax*1.03;
			imZmax=imZmax*1.03;
			statusLine.setText("Status: calculating"); 
			g1.setColor(Color.white);
			g1.fillRect(0,0,nx,ny);
			g1.setColor(Color.black);
			// Plots in batches of points until an accepted new c clears noEvent or destroy() ends the thread.
			while (noEvent && thread != null) {
				for (int i=1; i < 100000; i++) {
					reZ -= reC;
					imZ -= imC;
					wurzel(reZ,imZ);
					if (Math.random()<0.5) {
						reZ=-reZ;
						imZ=-imZ;
					}
					// Maps the window linearly onto pixels; screen y grows downward, so positive
					// Im(z) lands in the lower half.
					g1.fillRect((int) Math.round(nx*(reZ-reZmin)/(reZmax-reZmin)),
							(int) Math.round(ny*(imZ-imZmin)/(imZmax-imZmin)),1,1);
				}
				// After each batch of points, repainting and a short sleep keep the display
				// updating.
				repaint();
				Thread.sleep(20);
			} 
		}

	} catch (Exception e) {
	    // Any exception, including an interrupted sleep, is printed and ends the program.
	    System.out.println(e);
	    System.exit(0);
	};
    }


}
