// Stand-in for the RTSC preference page: the global XDC tools location and XDC path.
package org.eclipse.rtsc.xdctools.managedbuild.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class RTSCPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public RTSCPreferencePage() {
		super(GRID);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, RTSCPreferenceProvider.QUALIFIER));
	}

	protected void createFieldEditors() {
		addField(new StringFieldEditor(RTSCPreferenceProvider.XDC_TOOL_LOCATION, "XDC tools location:",
				getFieldEditorParent()));
		addField(new StringFieldEditor(RTSCPreferenceProvider.XDC_PATH, "XDC path (entries separated by ';'):",
				getFieldEditorParent()));
	}
}
