/*
 * Attaches the ROV plugin to grid view panes in the Eclipse workbench. earlyStartup does nothing,
 * and the work happens in test(). test() first initializes a grid view pane that is already open,
 * then installs a workbench window listener. When a window is activated, that listener adds a
 * perspective listener that copies matching panes into ROVPlugin.getDefault().pane. It also adds a
 * part listener that passes grid view panes to initializeView as parts open or activate. The
 * windowListner, perspectiveListener and partListener fields are checked for null, so each is
 * built once. The latter two are added only to the first window activated after test().
 */
package com.ti.dvt.rovsupport;

import com.ti.dvt.gridview.GridView;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.util.ui.PartManager;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * StartUp Class.
 * 
 *        Workbench startup hook.  test() registers workbench listeners
 *        that hand grid view panes over to the plugin.
 */
public class StartUp implements IStartup {
	/**
	 * Target view ID, set to the same grid view ID by test() and by the listeners, and matched as
	 * a substring of view IDs.
	 */
	private String view = null;
	/**
	 * Set only by test(); the part listener callbacks use their own local pane.
	 */
	IPane pane = null;
	public IWindowListener windowListner = null;
	public IPartListener partL = null;
	public IPartListener2 partListener = null;
	public IPerspectiveListener perspectiveListener = null;

	/**
	 * Runs at workbench startup but registers nothing; listener setup happens only when test() is
	 * called.
	 */
	public void earlyStartup() {
	}

	public void test() {

		view = "com.ti.dvt.ui.gridview.GridView";
		// Covers a grid view opened before the listeners exist; only a PaneView holding a GridView
		// pane is passed to initializeView.
		IViewPart vp = PartManager.getView(view);
		if (vp != null && vp instanceof PaneView) {
			PaneView pv = (PaneView) vp;
			if (pv.getPane() instanceof GridView) {
				pane = pv.getPane();
				ROVPlugin.getDefault().initializeView(pane);
			}
		}

		// Guard so that repeated test() calls add just one window listener to the workbench.
		if (windowListner == null) {
			windowListner = new IWindowListener() {

				public void windowActivated(final IWorkbenchWindow window) {

					if (perspectiveListener == null) {
						perspectiveListener = new IPerspectiveListener() {

							public void perspectiveActivated(IWorkbenchPage page,
									IPerspectiveDescriptor perspective) {

								// Scans every view reference of the page, and getView(true)
								// restores views not yet created. Each match with a non-null pane
								// overwrites ROVPlugin.getDefault().pane, so the last match in the
								// array wins.
								IViewReference[] viewReferences = page
										.getViewReferences();
								IViewPart vp;
								view = "com.ti.dvt.ui.gridview.GridView";
								
								String viewname = "com.ti.dvt.rovsupport";
								
								for (int i = 0; i < viewReferences.length; i++) {
									String viewID = ViewManager
											.extractPrimaryId(viewReferences[i]
													.getId());
									// Substring test, so any ID containing either string matches,
									// including longer IDs that start with them.
									if (viewID.indexOf(view) >= 0
											|| viewID.indexOf(viewname) >= 0) {
										vp = viewReferences[i].getView(true);
										if (vp instanceof PaneView) {
											if (((PaneView) vp).getPane() != null) {
												ROVPlugin.getDefault().pane = ((PaneView) vp)
														.getPane();
											}
										}

									}
								}
							}

							public void perspectiveChanged(IWorkbenchPage page,
									IPerspectiveDescriptor perspective,
									String changeId) {
								IViewReference[] viewReferences = page
										.getViewReferences();
								IViewPart vp;
								view = "com.ti.dvt.ui.gridview.GridView";
								// Same scan as perspectiveActivated, but the second match string
								// comes from ROVPlugin.VIEWNAME instead of a literal.
								String viewname = ROVPlugin.VIEWNAME;
								for (int i = 0; i < viewReferences.length; i++) {
									String viewID = ViewManager
											.extractPrimaryId(viewReferences[i]
													.getId());
									if (viewID.indexOf(view) >= 0
											|| viewID.indexOf(viewname) >= 0) {
										vp = viewReferences[i].getView(true);
										if (vp instanceof PaneView) {
											if (((PaneView) vp).getPane() != null) {
												ROVPlugin.getDefault().pane = ((PaneView) vp)
														.getPane();
											}
										}

									}
								}

							}

						};
						window.addPerspectiveListener(perspectiveListener);
					}

					if (partListener == null) {
						partListener = new IPartListener2() {

							public void partActivated(IWorkbenchPartReference partRef) {
								// getPart(false) returns the part only if it is already created,
								// so a part not yet restored is skipped.
								if (partRef.getPart(false) instanceof PaneView){
									IPane pane = ((PaneView) partRef.getPart(false)).getPane();
									System.out.println("part activated"
											+ pane.getID());
									view = "com.ti.dvt.ui.gridview.GridView";
									PaneView pv = (PaneView) partRef.getPart(false);
									// Only GridView panes are handed to initializeView; other pane
									// views are printed and otherwise ignored.
									if (pv.getPane() instanceof GridView) {
										pane = pv.getPane();
										ROVPlugin.getDefault().initializeView(pane);
									}
								}
							}

							public void partBroughtToTop(IWorkbenchPartReference partRef) {
							}

							public void partClosed(IWorkbenchPartReference partRef) {
							}

							public void partDeactivated(IWorkbenchPartReference partRef) {
							}

							public void partHidden(IWorkbenchPartReference partRef) {
							}

							public void partInputChanged(
									IWorkbenchPartReference partRef) {
							}

							// Same handling as partActivated, so a grid view is initialized
							// whether it is opened or brought into focus.
							public void partOpened(IWorkbenchPartReference partRef) {
								if (partRef.getPart(false) instanceof PaneView){
									IPane pane = ((PaneView) partRef.getPart(false)).getPane();
									System.out.println("part opened"
											+ pane.getID());
									view = "com.ti.dvt.ui.gridview.GridView";
									PaneView pv = (PaneView) partRef.getPart(false);
									if (pv.getPane() instanceof GridView) {
										pane = pv.getPane();
										ROVPlugin.getDefault().initializeView(pane);
									}
								}

							}

							public void partVisible(IWorkbenchPartReference partRef) {
							}

						};

						// Registered on this window's part service only, so parts in other windows
						// are not tracked by this listener.
						window.getPartService().addPartListener(partListener);
					}
					if (partL != null) {
						partL = new IPartListener() {

							public void partActivated(IWorkbenchPart part) {
							}

							public void partBroughtToTop(IWorkbenchPart part) {
							}

							public void partClosed(IWorkbenchPart part) {
							}

							public void partDeactivated(IWorkbenchPart part) {
							}

							public void partOpened(IWorkbenchPart part) {
							}

						};

						window.getPartService().addPartListener(partL);
					}
				}

				public void windowClosed(IWorkbenchWindow window) {
				}

				public void windowDeactivated(IWorkbenchWindow window) {
				}

				public void windowOpened(IWorkbenchWindow window) {
				}

			};

			PlatformUI.getWorkbench().addWindowListener(windowListner);

		}
	}

}
