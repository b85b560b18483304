package de.valvalin.swing.text;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.text.JTextComponent;

public class Blink {
	private static final int DELAY = 125;


	private final BlinkAction blinkAction = new BlinkAction();
	private final Timer timer = new Timer(DELAY, blinkAction);


	/**
	 * Make a JTextComponent blink (flicker) red 125ms and then to it's standard color again.
	 * 
	 * @param textComponent component to become bright red temporary.
	 */
	public void blink(JTextComponent textComponent) {
		blinkAction.setComponent(textComponent);
		// Each call restarts the single timer, so the 125 ms count starts again from the latest
		// call.
		timer.setRepeats(false); // restore the color only once
		timer.setDelay(DELAY);
		timer.restart();
	}


	private static class BlinkAction implements ActionListener {
		Color origColor;
		JTextComponent c;

		@Override
		public void actionPerformed(ActionEvent e) {
			if((c!=null) && (origColor!=null)) {
				c.setBackground(origColor);
			}
		} 

		public void setComponent(JTextComponent component) {
			// The previous component is restored first, so a second call while it is still red
			// reads the original color, not red.
			if((c!=null) && (origColor!=null)) {
				c.setBackground(origColor);
			}
			c = component;
			if(c!=null) {
				origColor = c.getBackground();
				c.setBackground(Color.RED);
			}
		}
	}	
}
