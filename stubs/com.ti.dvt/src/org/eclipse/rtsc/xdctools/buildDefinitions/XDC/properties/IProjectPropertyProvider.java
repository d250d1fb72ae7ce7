// Stand-in for the RTSC project properties: a project's XDC tools location and XDC path, each null
// when not set.
package org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IProjectPropertyProvider {
	IPath getXDCToolLocation();

	List<IPath> getXDCPath();
}
