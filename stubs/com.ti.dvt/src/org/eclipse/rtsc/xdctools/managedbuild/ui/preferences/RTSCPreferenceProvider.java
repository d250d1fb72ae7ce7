// Stand-in for the RTSC settings: the XDC tools location and XDC path (entries separated by ';')
// read from Eclipse preferences, the global ones (INSTANCE) or, as the IProjectPropertyProvider
// adapter of an IProject, the project's own.
package org.eclipse.rtsc.xdctools.managedbuild.ui.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.osgi.service.prefs.Preferences;

public class RTSCPreferenceProvider implements IProjectPropertyProvider, IAdapterFactory {
	public static final String QUALIFIER = "org.eclipse.rtsc";
	public static final String XDC_TOOL_LOCATION = "xdcToolLocation";
	public static final String XDC_PATH = "xdcPath";
	public static final RTSCPreferenceProvider INSTANCE = new RTSCPreferenceProvider(
			InstanceScope.INSTANCE.getNode(QUALIFIER));

	private final Preferences preferences;

	/** The adapter factory, as the registry creates it. */
	public RTSCPreferenceProvider() {
		this(null);
	}

	private RTSCPreferenceProvider(Preferences preferences) {
		this.preferences = preferences;
	}

	public IPath getXDCToolLocation() {
		String location = preferences.get(XDC_TOOL_LOCATION, "");
		return location.isEmpty() ? null : new Path(location);
	}

	public List<IPath> getXDCPath() {
		String path = preferences.get(XDC_PATH, null);
		if (path == null)
			return null;
		List<IPath> entries = new ArrayList<>();
		for (String entry : path.split(";"))
			if (!entry.isEmpty())
				entries.add(new Path(entry));
		return entries;
	}

	public <T> T getAdapter(Object project, Class<T> type) {
		return type.cast(new RTSCPreferenceProvider(new ProjectScope((IProject) project).getNode(QUALIFIER)));
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IProjectPropertyProvider.class };
	}
}
