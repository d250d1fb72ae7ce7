// Stand-in for the host IDE's pane provider, contributed on extension point com.ti.dvt.paneProviders.
package com.ti.dvt.ui.views;

public interface IPaneProvider {
	IPane createPane(Object paneID);
}
