// Stand-in for the host IDE's view manager: shows, deletes and finds views in the real workbench,
// which is its only model.
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewModel;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewManager implements IViewModel {
	private static final ViewManager DEFAULT = new ViewManager();

	public static ViewManager getDefault() {
		return DEFAULT;
	}

	public static String extractPrimaryId(String viewId) {
		int colon = viewId.indexOf(':');
		return colon < 0 ? viewId : viewId.substring(0, colon);
	}

	public IViewModel getActiveModel() {
		return this;
	}

	/** Shows the view and returns its "primary:secondary" id, or null when it can't be shown. */
	public String createView(IViewModel model, String primaryId, String secondaryId, IWorkbenchWindow window) {
		try {
			window.getActivePage().showView(primaryId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
			return primaryId + ":" + secondaryId;
		} catch (PartInitException e) {
			return null;
		}
	}

	public void deleteView(IViewModel model, String viewId) {
		IViewReference reference = find(viewId);
		if (reference != null)
			reference.getPage().hideView(reference);
	}

	public PaneView getViewInfo(String viewId) {
		IViewReference reference = find(viewId);
		return reference == null ? null : (PaneView) reference.getView(true);
	}

	private IViewReference find(String viewId) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IViewReference reference : window.getActivePage().getViewReferences()) {
				String secondaryId = reference.getSecondaryId();
				if (viewId.equals(secondaryId == null ? reference.getId() : reference.getId() + ":" + secondaryId))
					return reference;
			}
		}
		return null;
	}
}
