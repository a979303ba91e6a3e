/*
 * Runs a subclass's runTask on a SwingWorker thread while a ProgressDialog shows, then shows
 * either a failure warning or a success message. The constructor does all of this. It can start a
 * StatusThread that polls getStatus every three seconds and turns cancel clicks into handleCancel
 * calls. It then starts the worker, and builds and shows the dialog. The cancelled flag and
 * progressDialog are shared by the event thread, the worker's finished callback and the status
 * thread.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public abstract class LongTaskRunner {
	
	SwingWorker worker;
	ProgressDialog progressDialog;
	String successMsg;
	Object argument;
	StatusThread statusThread;
	/**
	 * Set by the cancel button's listener and read and cleared by the status thread, hence
	 * volatile.
	 */
	volatile boolean cancelled = false;
	
	public LongTaskRunner(String initialMessage, String successMessage, Object arg, boolean checkStatus, boolean allowCancel) {
		successMsg = successMessage;
		argument = arg;
		
		if (checkStatus) {
			statusThread = new StatusThread();
			statusThread.start();
		}
		
		// The worker starts inside the constructor, so runTask can begin before the dialog exists
		// and before any subclass constructor body runs.
		worker = new SwingWorker(arg) {
			// Holds whatever runTask threw, so that finished can report it once the background
			// work is over; construct always returns null.
			Exception exception = null;
			public Object construct() {
				try {
					runTask(getArgument());
				} catch (Exception e) {
					exception = e;
				}
				return null;
			}
			
			public void finished() {
				if (statusThread != null) {
					statusThread.finish();
				}
				
				// The task may end before the constructor has assigned the dialog; one half-second
				// wait gives it a chance to appear so it can be hidden.
				if (progressDialog == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (progressDialog != null) {
					progressDialog.setVisible(false);
				}
				finishedTask();
				
				// A failure takes precedence: the exception message is placed into the localized
				// template. A success box appears only when nothing was thrown and a success key
				// was given.
				if (exception != null) {
					JOptionPane.showMessageDialog(BaseFrame.getFrame(), 
							StringUtils.printf(Messages.getString("LongRunningTask.OpFailed"), exception.getMessage() ), //$NON-NLS-1$
							Messages.getString("LongRunningTask.OpFailedTitle"), JOptionPane.WARNING_MESSAGE ); //$NON-NLS-1$
				} else if (successMsg != null) {
					JOptionPane.showMessageDialog(BaseFrame.getFrame(), 
							Messages.getString(successMsg) );
				}
			}
		};
		
		worker.start();
		
		progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString(initialMessage), allowCancel);
		
		if (allowCancel) {
			progressDialog.getCancelButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelled = true;
					// Only the flag and the text change here; handleCancel is called by the status
					// thread within about three seconds, so cancelling has effect only when
					// checkStatus was true.
					progressDialog.setText(Messages.getString("LongRunningTask.Cancelling")); //$NON-NLS-1$
				}
			});
		}
		progressDialog.setVisible(true);
	}
	
	public void updateStatusMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setText(message);
		}
	}
	
	public abstract void runTask(Object arg) throws Exception;
	/**
	 * Returning null leaves the dialog text unchanged on that poll.
	 */
	public String getStatus(Object arg) throws Exception {return null;}
	
	public void handleCancel() throws Exception {
		System.out.println("Cancel Called - please override"); //$NON-NLS-1$
	}
	
	public void finishedTask() {};
	
	/**
	 * Returns element i only when the argument is an Object array, otherwise null; an index
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public Object getArg(int i) {
		if (argument instanceof Object[]) {
			return ((Object[])argument)[i];
		}
		return null;
	}
	
	class StatusThread extends Thread {
		
		volatile boolean finished = false;
		
		public void finish() {
			finished = true;
		}
		
		public void run() {
			while (!finished) {
				// The thread sleeps first and then checks finished again, so nothing is polled
				// after finish is called during the sleep; interrupts are ignored.
				try {Thread.sleep(3000);} catch (InterruptedException e) {}
				if (!finished) {
					if (cancelled) {
						try {
							handleCancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared even when handleCancel throws, so several clicks within one poll
						// lead to a single call.
						cancelled = false;
					}
					
					try {
						String status = getStatus(argument);
						if (status != null) {
							progressDialog.setText(status);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
}
