// Stand-in for the host IDE's project utilities: the workspace project that holds a build artifact.
package com.ti.ccstudio.project.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class ProjectCoreUtils {
	public static IProject findBuildArtifactOwner(IPath location) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
		return file == null ? null : file.getProject();
	}
}
