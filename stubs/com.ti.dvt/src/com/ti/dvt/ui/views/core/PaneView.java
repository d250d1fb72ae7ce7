// Stand-in for the host IDE's pane view: a workbench view whose pane comes from the pane providers
// registered for its secondary id on extension point com.ti.dvt.paneProviders, else a plain
// GridView. The secondary id is its title.
package com.ti.dvt.ui.views.core;

import com.ti.dvt.core.Activator;
import com.ti.dvt.gridview.GridView;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class PaneView extends ViewPart {
	private IPane pane;

	public void createPartControl(Composite parent) {
		String name = getViewSite().getSecondaryId();
		if (name != null)
			setPartName(name);
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ti.dvt.paneProviders")) {
			if (pane == null && element.getAttribute("view").equals(name)) {
				try {
					pane = ((IPaneProvider) element.createExecutableExtension("class"))
							.createPane(element.getAttribute("paneID"));
				} catch (CoreException e) {
					Activator.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		if (pane == null)
			pane = new GridView();
		pane.createControl(parent);
	}

	public IPane getPane() {
		return pane;
	}

	public PaneView getPaneInfo(String paneId) {
		return this;
	}

	public void setFocus() {
		pane.getControl().setFocus();
	}
}
