// Stand-in for the host IDE's pane: the content of a PaneView.
package com.ti.dvt.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IPane {
	String getID();

	Object getInput();

	void createControl(Composite parent);

	Control getControl();
}
