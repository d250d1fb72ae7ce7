package com.ti.dvt.rovsupport;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneProvider;

/**
 * 
 * PaneProvider class.
 *
 *        This class is a plug-in extension point.  It allows views to
 *        contribute panes to the framework, using the appropriate
 *        extension point.  When the Views Help workspace is aware
 *        of a view with "paneID" attached, it will call this class to
 *        help get an instance of the pane in question per user request.
 *    
 */

public class PaneProvider implements IPaneProvider {

	/**
	 * Returns a new ROVView only for a String ID equal to "ROVView" in any letter case. Any other
	 * ID, or a non-String, yields null.
	 */
	public IPane createPane(Object paneID) {
		ROVView pane = null;
			if (paneID instanceof String) {
				String id = paneID.toString();
				if (id.equalsIgnoreCase("ROVView")) {
					pane = new ROVView();
				}
			}
		return pane;
	}
}
