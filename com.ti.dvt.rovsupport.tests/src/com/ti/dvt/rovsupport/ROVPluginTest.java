/*
 * Runs the ROV plug-in inside a live workbench under JUnit and plays the debugger through
 * IDEAdapterManager, IDE and IDECPU, firing their session, CPU and reconnect events by direct
 * calls. Results are read back by dumping the grid pane's table rows as "name=value" lines, or by
 * capturing System.out. setUp clears the plug-in's cached server class and controllers and writes
 * global XDC settings; tearDown ends any session, hides grid and property views and drains queued
 * UI work. Each test and helper must run on the UI thread, since flush and answerDialogs use
 * Display.getCurrent().
 */
package com.ti.dvt.rovsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.gridview.GridView;
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.IPropertySupport.ReadingErrorException;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.PaneView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.Preferences;

/**
 * The plug-in's features in the running workbench, with the host's part played by the stand-ins.
 */
public class ROVPluginTest {
	/**
	 * Primary view id shared by the ROV view, whose secondary id is ROVPlugin.VIEWNAME, and by the
	 * other grid panes these tests open with secondary id "other".
	 */
	static final String GRID = "com.ti.dvt.ui.gridview.GridView";
	static final String NO_SESSION = "No active debug session";
	/**
	 * Workspace-wide RTSC preference node; a project-scope node under the same qualifier is
	 * expected to override it, as checked in
	 * programsProjectSettingsWinOverGlobalOnesAndPathIsJoined.
	 */
	static final Preferences GLOBAL = InstanceScope.INSTANCE.getNode(RTSCPreferenceProvider.QUALIFIER);

	ROVPlugin plugin;
	IWorkbenchPage page;

	@Before
	public void setUp() {
		plugin = ROVPlugin.getDefault();
		// Nulling the server class and the controller list makes each test look them up again, so
		// extensionControllerWinsElseServerBundlesClass sees which choice is made.
		plugin.ROVServer = null;
		plugin.rovControllers = null;
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// With root "/xdc" and path "/a;/b", the controller splits the path on ';' into two "XDC
		// path" rows, "/a" and "/b", as the menu command test expects.
		xdc(GLOBAL, "/xdc", "/a;/b");
	}

	@After
	public void tearDown() {
		// Ends any session a test left running; endSession returns at once when none runs.
		IDEAdapterManager.endSession();
		for (IViewReference ref : page.getViewReferences())
			if (ref.getId().equals(GRID) || ref.getId().equals("org.eclipse.ui.views.PropertySheet"))
				page.hideView(ref);
		// Drains runnables queued during the test so they cannot run inside the next one.
		flush();
	}

	@Test
	public void startsWithWorkbenchAndHandsOpenGridPaneOver() throws Exception {
		assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
				.anyMatch(e -> StartUp.class.getName().equals(e.getAttribute("class"))));
		// The pane's input is cleared below so that only the restart can refill it; debug is
		// cleared so the restart is seen to set it again.
		IPane pane = showGrid("other");
		((GridView) pane).setInput(null);
		ROVPlugin.debug = false;
		restart(() -> {
		});
		assertNotSame(plugin, ROVPlugin.getDefault());
		assertTrue(ROVPlugin.debug);
		// With no session running, the handed-over pane is expected to show the no-session row.
		assertTrue(shown(pane).contains(NO_SESSION));
		connect("CPU0", null);
		assertTrue(shown(pane).contains("CPU=CPU0"));
	}

	@Test
	public void menuCommandShowsROVViewWithActiveCPUsController() throws Exception {
		connect("CPU0", null);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ti.dvt.rovsupport.launch", null);
		assertTrue(shown(rovPane()).contains("CPU=CPU0\nXDC root=/xdc\nXDC path=/a\nXDC path=/b"));
	}

	@Test
	public void launchAndConnectEndInTheirMessages() throws Exception {
		plugin.launchView(true);
		IPane pane = rovPane();
		assertTrue(shown(pane).contains(NO_SESSION));
		// Null root removes both keys, so the connect below finds no XDC settings.
		xdc(GLOBAL, null, null);
		IDECPU cpu = connect("CPU0", null);
		assertTrue(shown(pane).contains("XDC path or XDC Tools location not set"));
		xdc(GLOBAL, "/xdc", "/a");
		// Object has no constructor taking a CPU, root and path, so building the controller on the
		// reconnect is expected to fail and show the constructor error text.
		plugin.setROVServer(Object.class);
		cpu.reconnect();
		assertTrue(shown(pane).contains("Error in constructor for com.ti.dvt.server4.ROVController"));
	}

	@Test
	public void programsProjectSettingsWinOverGlobalOnesAndPathIsJoined() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		if (!project.exists())
			project.create(null);
		// A project made by create is closed, so it must be opened before its preferences and
		// location are used.
		project.open(null);
		xdc(new ProjectScope(project).getNode(RTSCPreferenceProvider.QUALIFIER), "/proj/xdc", "/p1;/p2");
		// The program is linked inside the project's folder so that findBuildArtifactOwner maps it
		// back to "app".
		connect("CPU0", compile(project.getLocation().append("app.out").toFile()));
		plugin.launchView(true);
		// Each entry is joined followed by ';', so "/p1;/p2" arrives as "/p1;/p2;".
		assertEquals("/p1;/p2;", ExtensionController.xdcPath);
		assertTrue(shown(rovPane()).contains("XDC root=/proj/xdc"));
	}

	@Test
	public void missingGlobalSettingsOpenPreferencePageOkReadsThemCancelStops() throws Exception {
		xdc(GLOBAL, null, null);
		connect("CPU0", null);
		// Scheduled before launchView, since the dialogs open inside that call and run their own
		// event loop, which is where the timer fires.
		answerDialogs(null, null);
		plugin.launchView(true);
		assertTrue(shown(rovPane()).contains("XDC path or XDC Tools location not set"));
		// Cancelling leaves no controller for the active CPU.
		assertNull(plugin.getActiveCPU());
		answerDialogs("/r", "/x;/y");
		plugin.launchView(true);
		assertEquals("/x;/y;", ExtensionController.xdcPath);
		assertTrue(shown(rovPane()).contains("XDC root=/r"));
	}

	@Test
	public void extensionControllerWinsElseServerBundlesClass() throws Exception {
		IDECPU cpu = connect("CPU0", null);
		plugin.launchView(true);
		assertSame(ExtensionController.class, plugin.ROVServer);
		plugin.ROVServer = null;
		// An empty list means no extension contributions, so the server bundle's ROVController is
		// expected to be taken.
		plugin.rovControllers = new IPropertySupport[0];
		cpu.reconnect();
		assertSame(ROVController.class, plugin.ROVServer);
		// ROVController declares a public serialVersionUID, which marks it as callable
		// asynchronously; the pane is expected to be switched to that mode.
		assertTrue(((GridView) rovPane()).callAsync);
		assertTrue(shown(rovPane()).contains("CPU=CPU0"));
	}

	@Test
	public void debugSessionEventsConnectAndDisconnectTheView() throws Exception {
		plugin.launchView(true);
		IPane pane = rovPane();
		IDEAdapterManager.startSession();
		// The second startSession ends the first, so the view sees an end event (1) and then a
		// new-IDE event (2).
		IDE ide = IDEAdapterManager.startSession();
		// The first CPU connected becomes the active one.
		IDECPU cpu0 = ide.connectCPU("CPU0", null);
		assertTrue(shown(pane).contains("CPU=CPU0"));
		IDECPU cpu1 = ide.connectCPU("CPU1", null);
		ide.setActiveCPU(cpu1);
		assertTrue(shown(pane).contains("CPU=CPU1"));
		IPropertySupport controller1 = (IPropertySupport) plugin.getActiveCPU();
		ide.setActiveCPU(cpu0);
		IPropertySupport controller0 = (IPropertySupport) plugin.getActiveCPU();
		// cpu1 is not active here, yet its removal (event 7) is still expected to shut its
		// controller and leave the pane with the no-session row.
		ide.removeCPU(cpu1);
		assertTrue(shown(pane).contains(NO_SESSION));
		assertThrows(ReadingErrorException.class, controller1::getParentNodes);
		IDEAdapterManager.endSession();
		assertThrows(ReadingErrorException.class, controller0::getParentNodes);
		// Ending the session is also expected to close the ROV view.
		assertNull(page.findViewReference(GRID, ROVPlugin.VIEWNAME));
	}

	@Test
	public void activeCPUChangeReusesCachedControllerWhileReconnectRebuildsIt() throws Exception {
		IDECPU cpu0 = connect("CPU0", null);
		plugin.launchView(true);
		IDE ide = IDEAdapterManager.getCurrentIDE();
		Object first = plugin.getActiveCPU();
		ide.setActiveCPU(ide.connectCPU("CPU1", null));
		ide.setActiveCPU(cpu0);
		// Switching away and back returns the same controller object, so controllers are cached
		// per CPU.
		assertSame(first, plugin.getActiveCPU());
		cpu0.reconnect();
		// A reconnect (event 8) builds a new controller and shuts the old one.
		assertNotSame(first, plugin.getActiveCPU());
		assertThrows(ReadingErrorException.class, ((IPropertySupport) first)::getParentNodes);
	}

	@Test
	public void openedGridPaneIsInitializedAndPerspectiveChangeConnectsIt() throws Exception {
		IPane pane = showGrid("other");
		assertTrue(shown(pane).contains(NO_SESSION));
		connect("CPU0", null);
		((GridView) pane).setInput(null);
		plugin.pane = null;
		// Opening another view is expected to make the plug-in find and reconnect the emptied grid
		// pane.
		page.showView("org.eclipse.ui.views.PropertySheet");
		assertSame(pane, plugin.pane);
		assertTrue(shown(pane).contains("CPU=CPU0"));
	}

	@Test
	public void closingROVViewShutsDownEveryController() throws Exception {
		IDECPU cpu0 = connect("CPU0", null);
		plugin.launchView(true);
		IDE ide = IDEAdapterManager.getCurrentIDE();
		ide.setActiveCPU(ide.connectCPU("CPU1", null));
		IPropertySupport controller1 = (IPropertySupport) plugin.getActiveCPU();
		ide.setActiveCPU(cpu0);
		IPropertySupport controller0 = (IPropertySupport) plugin.getActiveCPU();
		// Hiding the view shuts the controllers of every CPU, not only the active one.
		page.hideView(page.findViewReference(GRID, ROVPlugin.VIEWNAME));
		assertThrows(ReadingErrorException.class, controller0::getParentNodes);
		assertThrows(ReadingErrorException.class, controller1::getParentNodes);
	}

	@Test
	public void preShutdownClosesROVViewAndStopRemovesListeners() throws Exception {
		connect("CPU0", null);
		plugin.launchView(true);
		assertTrue(plugin.preShutdown(PlatformUI.getWorkbench(), false));
		assertNull(page.findViewReference(GRID, ROVPlugin.VIEWNAME));
		// While the bundle is stopped, CPU and session events are fired; connectView staying false
		// shows the old instance no longer listens.
		plugin.connectView = false;
		restart(() -> {
			IDEAdapterManager.getCurrentIDE().connectCPU("CPU1", null);
			IDEAdapterManager.startSession().connectCPU("CPU2", null);
		});
		assertFalse(plugin.connectView);
	}

	@Test
	public void paneProviderGivesROVViewForItsIdInAnyCase() throws Exception {
		plugin.launchView(true);
		assertTrue(rovPane() instanceof ROVView);
		PaneProvider provider = new PaneProvider();
		// Ids are matched without regard to case; any other id or null gives no pane.
		assertTrue(provider.createPane("rOvvIEW") instanceof ROVView);
		assertNull(provider.createPane("GridView"));
		assertNull(provider.createPane(null));
	}

	@Test
	public void notAvailableInputShowsItsMessageLaterOnUIThread() throws Exception {
		IPane pane = showGrid("other");
		Object before = pane.getInput();
		plugin.setInput((GridView) pane, new ROVNotAvaliableInput("Target halted"));
		// The input is left unchanged; the message only appears after flush runs the queued UI
		// work.
		assertSame(before, pane.getInput());
		assertEquals("Target halted", shown(pane).trim());
	}

	@Test
	public void symbolReadPrintsRootAddressAndNamedSections() throws Exception {
		File program = File.createTempFile("rov", ".out");
		IDECPU cpu = new IDE().connectCPU("CPU0", compile(program));
		String out = printed(() -> new SymbolRead(cpu).run());
		// The root symbol is the program's only initialized int, so its address must equal the
		// start of the 4-byte .data section.
		Matcher m = Pattern.compile("Address = (\\d+)\n[\\s\\S]*\n\\.data:(\\d+):4\n").matcher(out);
		assertTrue(out, m.find());
		assertEquals(m.group(2), m.group(1));
		// Sections with no name come back as null and must not be printed.
		assertFalse(out.contains("null:"));
		// A CPU with no program file has no symbol package, so no address is printed.
		assertFalse(printed(() -> new SymbolRead(new IDE().connectCPU("CPU1", null)).run()).contains("Address"));
	}

	@Test
	public void startUpTestRegistersListenersThatHandGridPanesOver() throws Exception {
		IPane pane = showGrid("other");
		((GridView) pane).setInput(null);
		StartUp startUp = new StartUp();
		startUp.test();
		assertTrue(shown(pane).contains(NO_SESSION));
		// Listener callbacks are invoked directly rather than waiting for real window or part
		// events.
		startUp.windowListner.windowActivated(page.getWorkbenchWindow());
		plugin.pane = null;
		startUp.partListener.partActivated(page.findViewReference(GRID, "other"));
		assertSame(pane, plugin.pane);
		plugin.pane = null;
		startUp.partListener.partOpened(page.findViewReference(GRID, "other"));
		assertSame(pane, plugin.pane);
		// The listeners that test() registered are removed so they do not outlive this test.
		PlatformUI.getWorkbench().removeWindowListener(startUp.windowListner);
		page.getWorkbenchWindow().getPartService().removePartListener(startUp.partListener);
		page.getWorkbenchWindow().removePerspectiveListener(startUp.perspectiveListener);
	}

	@Test
	public void tracePrintsOnlyWithDebugOptionInDebugMode() {
		// The workbench must be launched in debug mode for trace to print.
		assertTrue(Platform.inDebugMode());
		assertTrue(printed(() -> ROVPlugin.trace("probe")).contains(":probe"));
		ROVPlugin.debug = false;
		try {
			assertEquals("", printed(() -> ROVPlugin.trace("probe")));
		} finally {
			// Restored in finally, since the other tests expect debug on.
			ROVPlugin.debug = true;
		}
	}

	@Test
	public void getPartFindsViewByPrimaryId() throws Exception {
		IPane pane = showGrid("other");
		assertSame(pane, ((PaneView) plugin.getPart(GRID)).getPane());
		assertNull(plugin.getPart("no.such.view"));
	}

	/**
	 * Stops the plug-in's bundle, runs whileStopped and starts it again.
	 */
	void restart(Runnable whileStopped) throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(ROVPlugin.class);
		bundle.stop();
		try {
			whileStopped.run();
		} finally {
			// Started in finally so the bundle is running again even when whileStopped throws.
			bundle.start();
		}
	}

	static IDECPU connect(String name, String program) {
		IDE ide = IDEAdapterManager.getCurrentIDE();
		// Reuses a running session, because startSession would end it and drop its CPUs.
		return (ide == null ? IDEAdapterManager.startSession() : ide).connectCPU(name, program);
	}

	static void xdc(Preferences node, String root, String path) {
		// Null root removes both keys and ignores path.
		if (root == null) {
			node.remove(RTSCPreferenceProvider.XDC_TOOL_LOCATION);
			node.remove(RTSCPreferenceProvider.XDC_PATH);
		} else {
			node.put(RTSCPreferenceProvider.XDC_TOOL_LOCATION, root);
			node.put(RTSCPreferenceProvider.XDC_PATH, path);
		}
	}

	/** Links a program that holds the ROV root symbol and nothing else. */
	static String compile(File program) throws Exception {
		File source = File.createTempFile("rov", ".c");
		// One initialized global int lands in .data with size 4, the layout
		// symbolPrintsRootAddressAndNamedSections matches.
		Files.writeString(source.toPath(), "int ti_sysbios_knl_Task_Module__root__V = 1;\n");
		// -nostdlib links with no startup files or C library; gcc must be on the PATH, and its
		// output goes to the test's console.
		Process gcc = new ProcessBuilder("gcc", "-nostdlib", "-o", program.getPath(), source.getPath()).inheritIO()
				.start();
		assertEquals(0, gcc.waitFor());
		return program.getPath();
	}

	IPane showGrid(String secondaryId) throws Exception {
		// Flushing after showing the view lets the pane's creation and any queued initialization
		// finish before it is read.
		IPane pane = ((PaneView) page.showView(GRID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE)).getPane();
		flush();
		return pane;
	}

	IPane rovPane() {
		// getView(false) only returns an already created view; the ROV view must be open.
		return ((PaneView) page.findViewReference(GRID, ROVPlugin.VIEWNAME).getView(false)).getPane();
	}

	static void flush() {
		// readAndDispatch returns false once the queue is empty, ending the loop.
		while (Display.getCurrent().readAndDispatch())
			;
	}

	/** The rows that the grid shows, one "name=value" a line. */
	static String shown(IPane pane) {
		flush();
		StringBuilder rows = new StringBuilder();
		for (TableItem item : ((Table) pane.getControl()).getItems())
			rows.append(item.getText(0)).append(item.getText(1).isEmpty() ? "" : "=" + item.getText(1)).append('\n');
		return rows.toString();
	}

	static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Auto-flush on, so text printed before an exception is still captured.
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * Closes the information dialog of a launch, then answers the RTSC preference page: OK with the
	 * given XDC root and path, or Cancel when root is null.
	 */
	static void answerDialogs(String root, String path) {
		Display display = Display.getCurrent();
		// Polls every 100 ms; the timer runs inside the modal loops of the dialogs that launchView
		// opens.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as its shell's data, which is how each dialog
					// is recognized.
					if (shell.getData() instanceof MessageDialog) {
						// The loop goes on after closing the information dialog, so a preference
						// dialog already open is answered in the same pass.
						shell.close();
					} else if (shell.getData() instanceof PreferenceDialog) {
						PreferenceDialog dialog = (PreferenceDialog) shell.getData();
						if (root == null) {
							dialog.close();
							return;
						}
						// The first two Text widgets of the selected page, in creation order, are
						// taken as the XDC root and the XDC path.
						List<Text> texts = find(((IDialogPage) dialog.getSelectedPage()).getControl(), Text.class);
						texts.get(0).setText(root);
						texts.get(1).setText(path);
						for (Button button : find(shell, Button.class))
							if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
								button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// Reschedules itself until a preference dialog has been answered or cancelled.
				display.timerExec(100, this);
			}
		});
	}

	static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order walk: a control comes before its children, so the result keeps widget creation
		// order.
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}
}
