package com.ti.dvt.rovsupport;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Handler of the ROV menu command: launches the ROV view.
 */
public class LaunchROVHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		ROVPlugin.getDefault().launchView(true);
		return null;
	}
}
