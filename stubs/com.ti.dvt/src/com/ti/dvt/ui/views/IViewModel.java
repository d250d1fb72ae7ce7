// Stand-in for the host IDE's view model: finds a view by "primary:secondary" id (or a primary id
// alone). A PaneView is its own view and pane information.
package com.ti.dvt.ui.views;

import com.ti.dvt.ui.views.core.PaneView;

public interface IViewModel {
	PaneView getViewInfo(String viewId);
}
