package com.ti.dvt.rovsupport;

import com.ti.dvt.gridview.GridView;

/**
 * 
 * ROVView class.
 *
 *        Grid view pane used to display ROV data.
 *    
 */
public class ROVView extends GridView {

	/**
	 * Adds no behaviour of its own. All display logic comes from GridView.
	 */
	public ROVView() {
		
		super();
	}

}
