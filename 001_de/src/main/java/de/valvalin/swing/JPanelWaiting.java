/*
 * Shows a waiting panel with a replaceable message in the centre and, along the bottom, a progress
 * bar with cancel and close buttons. The isDone flag drives the controls: while it is false the
 * bar animates and cancel is enabled, and once it is true close is enabled instead. Cancel calls
 * the cancelable, after an optional yes/no question, and then disables itself. Close only runs the
 * action the caller supplies. The constructor shows the default text and hides the cancel button.
 */
package de.valvalin.swing;

import de.valvalin.swing.worker.Cancelable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class JPanelWaiting extends JPanel {

	public static final String MESSAGE_STRING = "Bitte warten...";

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonClose;
    private JPanel jPanel;
    private JProgressBar jProgressBar1;
    // End of variables declaration//GEN-END:variables
    
	private final Border emptySpaceBorder;

	/**
	 * While this is null, pressing cancel does nothing.
	 */
	private Cancelable cancelable;
	private boolean confirmBeforeCancel = false;
	/**
	 * Holds the current centre component so that setMessage can remove it before adding the next
	 * one.
	 */
	private JComponent messageComponent = null;

	public JPanelWaiting() {
        initComponents();
		// Must be set before setMessage runs, because the label built there uses this border.
		emptySpaceBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		setMessage(MESSAGE_STRING);
		
		setCancelButtonVisible(false);
		setCancelable(null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jButtonCancel = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jProgressBar1.setPreferredSize(new java.awt.Dimension(50, 16));
        jPanel.add(jProgressBar1);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("de/valvalin/swing/Bundle"); // NOI18N
        jButtonCancel.setText(bundle.getString("JPanelWaiting.jButtonCancel.text")); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel.add(jButtonCancel);

        jButtonClose.setText(bundle.getString("JPanelWaiting.jButtonClose.text")); // NOI18N
        // Stays disabled until setIsDone(true) is called.
        jButtonClose.setEnabled(false);
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanel.add(jButtonClose);

        add(jPanel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		// The button is disabled after cancelling so that cancel() is not requested a second time.
		if(null != cancelable && confirmCancel()){
			cancelable.cancel();
			jButtonCancel.setEnabled(false);
		}
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
		if(null != closeButtonAction){
			closeButtonAction.run();
		}
    }

	public final void setMessage(Object msg) {
		// Without this, the old message would stay a child of the panel after the new one is
		// added.
		if(null != messageComponent) remove(messageComponent);

		if(msg instanceof JComponent){
			messageComponent = (JComponent)msg;
		}
		else{
			JLabel label = new JLabel();
			label.setBorder(emptySpaceBorder);
			// Any non-component message is wrapped in a padded label through toString, so msg must
			// not be null here.
			label.setText(msg.toString());
			messageComponent = label;
		}

		add(messageComponent, BorderLayout.CENTER);
	}

	public final void setCancelable(Cancelable cancelable) {
		this.cancelable = cancelable;
	}

	public final void setCancelButtonVisible(boolean visible){
		jButtonCancel.setVisible(visible);
	}

	public final void setCloseButtonVisible(boolean visible){
		jButtonClose.setVisible(visible);
		// The enabled state follows isDone, so a close button shown before completion stays greyed
		// out.
		jButtonClose.setEnabled(isDone);
	}

	private Runnable closeButtonAction = null;
	public final void setCloseButtonAction(Runnable closeButtonAction){
		this.closeButtonAction = closeButtonAction;
	}


	private boolean isDone = false;
	public final void setIsDone(boolean isDone){
		this.isDone = isDone;
		jButtonCancel.setEnabled(!isDone);
		jButtonClose.setEnabled(isDone);
		// The bar animates only while the task is still running.
		jProgressBar1.setIndeterminate(!isDone);
	}

	private boolean confirmCancel(){
		// With confirmation turned off, cancelling goes ahead at once.
		if(!confirmBeforeCancel) return true;

		int result = JOptionPane.showConfirmDialog(	this,
													"Soll wirklich abgebrochen werden?",
													"Abbrechen",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE);
		// Closing the question window gives CLOSED_OPTION, which is treated like "no".
		return (result == JOptionPane.YES_OPTION);
	}

	public void setConfirmBeforeCancel(boolean confirmBeforeCancel) {
		this.confirmBeforeCancel = confirmBeforeCancel;
	}

}
