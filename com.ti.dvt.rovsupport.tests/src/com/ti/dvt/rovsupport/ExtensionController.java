package com.ti.dvt.rovsupport;

import com.ti.dvt.server4.ROVController;

/**
 * A controller contributed on extension point com.ti.dvt.rovController by the tests; it keeps the
 * XDC path that it was last built with.
 */
public class ExtensionController extends ROVController {
	static String xdcPath;

	public ExtensionController() {
		this(null, "", "");
	}

	public ExtensionController(Object cpu, String xdcRoot, String xdcPath) {
		super(cpu, xdcRoot, xdcPath);
		ExtensionController.xdcPath = xdcPath;
	}
}
