// Stand-in for the host IDE's core plug-in activator.
package com.ti.dvt.core;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin {
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}
}
