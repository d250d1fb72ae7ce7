// Stand-in for the host IDE's grid display setting; the plain grid lays out every input alike.
package com.ti.dvt.gridview.api;

public class ViewDisplaySetting {
	public enum DisplayCharacteristics {
		VIEW_ALL_SINGLE_COLUMN_MODE
	}

	public ViewDisplaySetting(DisplayCharacteristics characteristics) {
	}
}
