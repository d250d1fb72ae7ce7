// Stand-in for the host IDE's UI runnable: runs doRun() unless its control is disposed.
package com.ti.dvt.ui.internal;

import org.eclipse.swt.widgets.Control;

public abstract class UIRunnable implements Runnable {
	private final Control control;

	public UIRunnable(Control control) {
		this.control = control;
	}

	public void run() {
		if (control == null || !control.isDisposed())
			doRun();
	}

	public abstract void doRun();
}
