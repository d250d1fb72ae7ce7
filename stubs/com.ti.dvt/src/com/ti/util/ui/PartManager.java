// Stand-in for the host IDE's part utilities, on the real workbench.
package com.ti.util.ui;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PartManager {
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** The first open view of the active page whose primary id is viewId, or null. */
	public static IViewPart getView(String viewId) {
		for (IViewReference reference : getActiveWorkbenchWindow().getActivePage().getViewReferences()) {
			if (reference.getId().equals(viewId))
				return reference.getView(true);
		}
		return null;
	}
}
