/*
 * Shows the RTOS Object View grid and fills it with a controller object for each CPU, built by
 * reflection from the XDC tools. The static input map caches one controller per CPU name, and
 * activeCPU picks the one the shared pane shows. IDE, CPU, part and perspective listeners drive
 * the cycle. start subscribes to IDE events and schedules startUp, which binds an already open
 * grid pane and adds workbench listeners. CPU events call disconnectView and then connectView,
 * which builds a missing controller with createROVServer and pushes it, or error placeholder text,
 * into the pane on the UI thread through setInput.
 */
package com.ti.dvt.rovsupport;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.dvt.core.Activator;
import com.ti.dvt.gridview.GridView;
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.ui.internal.UIRunnable;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.util.ui.PartManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Serves as the bundle activator and as a workbench listener, so preShutdown can hide the view
 * before the workbench closes; earlyStartup does nothing, and all setup starts from start.
 */
public class ROVPlugin extends AbstractUIPlugin implements IStartup, IWorkbenchListener
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.dvt.rovsupport";

	/**
	 * Returned as the error text from createROVServer when no XDC root or XDC path can be found;
	 * callers show it in the pane as placeholder input.
	 */
	public static final String XDC_PATHS_NOT_SET = " XDC path or XDC Tools location not set. \n "
			+ "Set project/global RTSC preferences and relaunch ROV.";

	/**
	 * isXDCInstalled checks for a bundle with this symbolic name, and findBundle loads the
	 * controller class from it when no rovController extension supplies one.
	 */
	public static final String XDC_DVT_SERVER_BUNDLE_NAME = "com.ti.dvt.server";

	public IPartListener partL = null;

	public IPerspectiveListener perspectiveListener = null;

	/**
	 * Used as the secondary id when the grid view is shown or created, and as the title that
	 * partClosed and closeROVView match against.
	 */
	public static String VIEWNAME = "RTOS Object View (ROV)";

	// The shared instance
	private static ROVPlugin plugin;

	private String view = null;

	ViewManager vm = null;

	IViewModel model = null;

	IPane pane = null;

	IWorkbenchPage page = null;

	IViewPart viewpart = null;

	BundleContext bundlecontext = null;

	/**
	 * Maps a CPU name to the controller object made for it. It is static, so every listener sees
	 * the same cache. Only createROVServer adds entries, and always under a non-null key, so
	 * input.get(null) returns null while no CPU is active. Entries are removed only by
	 * disconnectView with shutdowncpu true.
	 */
	private static HashMap<String, Object> input = new HashMap<String, Object>();

	/**
	 * Class whose (Object, String, String) constructor builds a controller. Once it is set,
	 * launchROVServer returns at once, so the lookup runs only until a class is found or
	 * setROVServer supplies one.
	 */
	public Class ROVServer = null;

	/**
	 * Set by createROVServer to VIEWNAME + " - " + the active CPU name; for a CPU named X it
	 * becomes "RTOS Object View (ROV) - X".
	 */
	public static String viewname;

	/**
	 * The constructor
	 */
	public ROVPlugin()
	{
		// The returned instance is discarded; the call runs before this object is published as the
		// shared instance.
		Activator.getDefault();
		plugin = this;
	}

	/**
	 * Reveals the view, makes sure the active CPU has a controller, then fills the pane. The pane
	 * is fetched first so that an exception from createROVServer can be shown in it. showview true
	 * activates the view and lets createROVServer open the preference dialog; false only makes the
	 * view visible.
	 */
	public void launchView(boolean showview)
	{
		String errormsg = null;

		// create/initialize ROV view
		IPane panedisp = showROVView(showview);

		// A null result keeps the earlier pane instead of clearing it.
		if (panedisp != null)
			pane = panedisp;

		// activeCPU is taken from the IDE only while it is unset; after that only CPU event 5
		// changes it.
		if (activeCPU == null && IDEAdapterManager.getCurrentIDECPU() != null)
			activeCPU = IDEAdapterManager.getCurrentIDECPU().getCPU();
				
		// create ROV Server data only if it's not created already
		if (input.get(activeCPU) == null && connectView)
		{
			try
			{
				// Configuration problems come back as a message; a missing bundle or controller
				// class arrives as an exception and is shown in the pane below.
				errormsg = createROVServer(showview);
			}
			catch (Exception e)
			{
				if (pane instanceof GridView && e.getMessage() != null)
				{
					setInput((GridView) pane, new ROVNotAvaliableInput(e.getMessage()));
				}
				else if (pane instanceof GridView)
				{
					setInput((GridView) pane, new ROVNotAvaliableInput("Unknown error"));
				}
				
				// Returning here skips view creation and the input assignment below.
				return;
			}
		}

		// create/initialize ROV view
		if (pane == null)
		{			
			// Reached when showROVView found no page or no PaneView; createROVView rebuilds the
			// view through the view manager and sets this.pane.
			createROVView();
		}

		// set ROV data to ROV view pane
		if (pane instanceof GridView && input.get(activeCPU) != null && errormsg == null)
		{
			setInput((GridView) pane, input.get(activeCPU));
		}
		// set error msg to ROV view pane
		else if (pane != null && errormsg != null)
		{
			setInput((GridView) pane, new ROVNotAvaliableInput(errormsg));
		}
		
		else if (activeCPU == null && pane instanceof GridView)
		{
			setInput((GridView) pane, new ROVNotAvaliableInput("No active debug session"));
		}
	}

	public void initializeViewAndConnectView(IPane pane)
	{
		// initializeView records the pane first, so connectView works on the same pane.
		initializeView(pane);

		connectView();
	}

	/**
	 * Records the pane and, when that pane has no input yet and no controller exists for the
	 * active CPU, gives it a placeholder; existing pane content is never overwritten here.
	 */
	public void initializeView(IPane pane)
	{
		this.pane = pane;

		if (activeCPU == null && IDEAdapterManager.getCurrentIDECPU() != null)
			activeCPU = IDEAdapterManager.getCurrentIDECPU().getCPU();

		// when pane is opened, initialize it
		if ( input.get(activeCPU) == null && this.pane != null && this.pane.getInput() == null)
		{	
			setInput((GridView) this.pane, new ROVNotAvaliableInput("No active debug session"));
		}				
	}

	/**
	 * Called by listeners after CPU and perspective changes. It passes showview false, so missing
	 * XDC settings come back as text and no dialog opens. This method only ever sets the
	 * connectView flag to true; clearing it is left to disconnectView.
	 */
	public void connectView()
	{
		view = "com.ti.dvt.ui.gridview.GridView";

		String errormsg = null;

		IDE ide = IDEAdapterManager.getCurrentIDE();

		if (ide != null && ide.isConnected())
			connectView = true;

		// create data only if it's not created already
		if ((pane instanceof GridView) && input.get(activeCPU) == null && connectView)
		{
			try
			{
				errormsg = createROVServer(false);
			}
			catch (Exception e)
			{
				if (pane instanceof GridView && e.getMessage() != null)
				{
					setInput((GridView) pane, new ROVNotAvaliableInput(e.getMessage()));
				}
				else if (pane instanceof GridView)
				{
					setInput((GridView) pane, new ROVNotAvaliableInput("Unknown error"));
				}
				return;
			}
		}

		// With no cached controller and no error, for example while activeCPU is null, the pane
		// keeps whatever input it already had.
		if (pane instanceof GridView && input.get(activeCPU) != null && errormsg == null)
			setInput((GridView) pane, input.get(activeCPU));
		else if (pane instanceof GridView && errormsg != null)
			setInput((GridView) pane, new ROVNotAvaliableInput(errormsg));

	}

	/**
	 * Posts the change to the UI thread asynchronously and returns at once; nothing is posted when
	 * the workbench display is missing or disposed. The input parameter hides the static map
	 * inside this method.
	 */
	public void setInput(GridView pane, Object input)
	{
		final Display display = PlatformUI.getWorkbench().getDisplay();

		if (display == null || display.isDisposed())
			return;

		display.asyncExec(new UIRunnable(pane.getControl())
		{
			@Override
			public void doRun()
			{
				if (input != null)
					pane.setInput(input);
				else
					pane.setInput(null);
			}
		});
	}

	/**
	 * Clears the connectView flag for all CPUs, not only cpuName. The controller is shut down and
	 * dropped only when shutdowncpu is true and it implements IPropertySupport. With false, the
	 * cached controller stays and a later connectView reuses it. The view is closed only when no
	 * CPU is active.
	 */
	public void disconnectView(String cpuName, boolean shutdowncpu)
	{
		connectView = false;

		// shut down the ROV controller of this CPU
		if (input.get(cpuName) instanceof IPropertySupport && shutdowncpu)
			((IPropertySupport) input.remove(cpuName)).shutdown();

		// disconnect view
		if (pane instanceof GridView)
			setInput((GridView) pane, new ROVNotAvaliableInput("No active debug session"));
		
		if (activeCPU == null)
			closeROVView(VIEWNAME);
	}

	// custom listener class
	public class MyIDEAdapterManagerEventListener implements
			com.ti.dvt.ideadapter.IDEAdapterManager.IIDEAdapterManagerEventListener
	{
		public MyIDEAdapterManagerEventListener()
		{
			com.ti.dvt.ideadapter.IDEAdapterManager.addEventListener(this);
		}

		/**
		 * For event 2, the listener on the old IDE is removed before the current IDE gets one, so
		 * m_myIDEEventListener is never left on two IDEs through this path.
		 */
		public void onIDEAdapterManagerEvent(int event)
		{
			// events 1 and 2 drop the current IDE; event 2 then attaches to the new one
			if (event == 1 || event == 2)
			{
				if (m_ide != null)
					m_ide.removeEventListener(m_myIDEEventListener);
				m_ide = null;
			}
			if (event == 2)
			{
				m_ide = IDEAdapterManager.getCurrentIDE();
				if (m_ide != null)
				{
					m_ide.addEventListener(m_myIDEEventListener);
				}
			}
		}
	}

	/**
	 * The info string carries a CPU name, the same key used by CPUNAMES, CPULISTENERS and input.
	 */
	public class MyIDEEventListener implements com.ti.dvt.ideadapter.IDE.IIDEEventListener
	{
		public void onIDEEvent(int event, String info)
		{
			switch (event)
			{
				// Cases 1 and 7 do the same work: they shut down that CPU's controller, then
				// forget the CPU and detach its listener.
				case 1:

					disconnectView(info, true);
					IDECPU c = CPUNAMES.remove(info);
					if (c != null)
					{
						MyCPUListener listener = CPULISTENERS.remove(info);
						if (listener != null)
						{
							c.removeEventListener(listener);
						}
					}
					break;
				// The new CPU is matched by comparing each IDECPU's toString with info. It is
				// stored so createROVServer can pass the IDECPU object to the controller
				// constructor.
				case 6:
					// a CPU was added: track it and listen to its events
					IDE ide = IDEAdapterManager.getCurrentIDE();
					if (ide != null)
					{
						IDECPU[] idedevice = ide.getCPUList();
						for (int i = 0; i < idedevice.length; i++)
						{
							if (idedevice[i].toString().equals(info))
							{
								CPUNAMES.put(info, idedevice[i]);
								MyCPUListener myCPUListener = new MyCPUListener(idedevice[i]);
								idedevice[i].addEventListener(myCPUListener);
								CPULISTENERS.put(info, myCPUListener);
							}
						}
					}

					// connectView runs even if no CPU in the list matched info.
					connectView();
					break;
				case 7:

					disconnectView(info, true);
					IDECPU cpu1 = CPUNAMES.remove(info);
					if (cpu1 != null)
					{
						MyCPUListener listener = CPULISTENERS.remove(info);
						if (listener != null)
						{
							cpu1.removeEventListener(listener);
						}
					}
					break;
				// activeCPU is switched first, so the disconnect and connect that follow use the
				// new key; shutdowncpu false leaves every cached controller in place.
				case 5:
					// the active CPU changed
					activeCPU = info;
					disconnectView(info, false);
					connectView();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * CPU name to IDECPU, filled on event 6; partClosed iterates its values to shut down every
	 * controller.
	 */
	private static HashMap<String, IDECPU> CPUNAMES = new HashMap<String, IDECPU>();

	/**
	 * Listener per CPU name, kept so it can be removed from the same IDECPU when that CPU goes
	 * away.
	 */
	private static HashMap<String, MyCPUListener> CPULISTENERS = new HashMap<String, MyCPUListener>();

	private static String activeCPU = null;

	/**
	 * The IDE that m_myIDEEventListener is currently attached to.
	 */
	private IDE m_ide = null;

	private MyIDEAdapterManagerEventListener m_myIDEAdapterManagerEventListener = null;

	private MyIDEEventListener m_myIDEEventListener = null;

	// end of custom listener class

	public boolean connectView = false;

	/**
	 * Resolves the controller class once. A rovController extension is tried first, and the XDC
	 * server bundle is the fallback. Exceptions reach createROVServer's callers, which show their
	 * message in the pane.
	 */
	public void launchROVServer() throws Exception
	{
		if (ROVServer != null)
			return;

		/*
		 * Try the new controller interface. If found, don't use old ways
		 */
		if (rovControllers == null)
		{
			// Only the first controller's class is used. createROVServer later asks it for an
			// (Object, String, String) constructor, and a class without one produces an error
			// message there.
			rovControllers = getROVControllers();
			if (rovControllers != null && rovControllers.length > 0)
			{
				// just assign first in the list for now.
				ROVServer = rovControllers[0].getClass();
			}
		}

		// A class found through the extension point skips the bundle search.
		if (ROVServer != null)
		{
			return;
		}

		// An empty extension lookup leaves rovControllers null, so a later call queries the
		// registry again before falling back here.
		Bundle bundle = findBundle();

		if (bundle != null)
		{
			loadControllerClass(bundle);
		}
		else 
		{
			throw new Exception("Could not find required xdc plugins. Verify xdc tools are installed.");
		}
	}

	/**
	 * Returns the first bundle named XDC_DVT_SERVER_BUNDLE_NAME that is ACTIVE, RESOLVED or
	 * STARTING. A bundle that is only INSTALLED or STOPPING is skipped, which makes
	 * launchROVServer throw.
	 */
	private Bundle findBundle()
	{
		Bundle bundle = null;

		Bundle[] bundles = getBundlecontext().getBundles();

		for (int i = 0; i < bundles.length; ++i)
		{
			if (bundles[i].getSymbolicName() != null)
			{
				if (bundles[i].getSymbolicName().equals(XDC_DVT_SERVER_BUNDLE_NAME))
				{
					if (bundles[i].getState() == Bundle.ACTIVE
							|| bundles[i].getState() == Bundle.RESOLVED
							|| bundles[i].getState() == Bundle.STARTING)
					{
						bundle = bundles[i];
						break;
					}
				}
			}
		}

		return bundle;
	}

	/**
	 * Loads the controller class from the bundle and checks whether it has a public
	 * serialVersionUID field. If the field is present, the grid pane is switched to asynchronous
	 * calls. If it is missing, the class is still kept, and a warning is logged only when no class
	 * had been set before this call.
	 */
	private void loadControllerClass(Bundle bundle ) throws Exception
	{
		String errormsg = null;
		boolean reportWarning = false;
		

		// Load ROV Server data class
		try
		{
			if (ROVServer == null)
			{
				reportWarning = true;
			}
			
			// ROVServer is assigned before the field check, so it stays set even when the check
			// fails.
			ROVServer = bundle.loadClass("com.ti.dvt.server4.ROVController");
			
			ROVServer.getField("serialVersionUID");
			
			if (pane instanceof GridView)
				((GridView) pane).callAsync = true;
		}
		catch (NoSuchFieldException e)
		{
			trace("NO serialVersionUID field was found in ROVServer - need to call SYNC!");
			if (reportWarning)
				getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, IStatus.WARNING,
						"Possible ROV deadlock in this version of XDCTools.  It's recommended to upgrade to XDCTools 3.23.03 or later",
						null));
		}
		catch (ClassNotFoundException e)
		{
			errormsg = "Error in class com.ti.dvt.server4.ROVController: " + e.getMessage();
			// Rethrown as a plain Exception; ROVServer keeps its earlier value.
			throw new Exception(errormsg);
		}
	}

	/**
	 * Cache of controllers made from the rovController extension point; it stays null until at
	 * least one qualifies.
	 */
	IPropertySupport[] rovControllers = null;

	/**
	 * Instantiates the class attribute of every configuration element under the com.ti.dvt
	 * rovController extension point. Objects that do not implement IPropertySupport are dropped,
	 * and CoreException failures are traced and skipped. Returns null when the point is absent or
	 * nothing qualifies.
	 */
	private IPropertySupport[] getROVControllers()
	{
		if(rovControllers!=null && rovControllers.length>0)
		{
			return rovControllers;
		}
		
		// get the list of controllers currently installed. The list should be a
		// ROVController class.
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();

		IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint("com.ti.dvt",
				"rovController");

		if (extensionPoint == null)
		{
			return null;
		}
		IExtension[] extensions = extensionPoint.getExtensions();

		trace("number of rovControllers found:" + extensions.length);

		ArrayList<IPropertySupport> controllers = new ArrayList<IPropertySupport>();
		for (int i = 0; i < extensions.length; i++)
		{
			IExtension currentExtension = extensions[i];
			IConfigurationElement[] configElements = currentExtension.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++)
			{
				IConfigurationElement currentConfigElement = configElements[j];
				try
				{
					Object object = currentConfigElement.createExecutableExtension("class");
					if (object instanceof IPropertySupport)
					{
						IPropertySupport rovController = (IPropertySupport) object;
						controllers.add(rovController);
					}
				}
				catch (CoreException e)
				{
					trace(e.getMessage());
				}
			}
		}

		if (controllers.size() > 0)
		{
			rovControllers = controllers.toArray(new IPropertySupport[controllers.size()]);
		}

		return rovControllers;
	}

	/**
	 * Builds and caches a controller for the active CPU and returns null on success or a message
	 * otherwise. It resolves the controller class, finds the XDC root and path from the project
	 * that owns the loaded symbol file, falls back to the global RTSC preferences, then calls the
	 * constructor reflectively. Class resolution failures are thrown, not returned.
	 */
	public String createROVServer(boolean showview) throws Exception
	{
		String errormsg = null;
		
		//Verify that XDCTools is installed
		if (!isXDCInstalled()) {
			return ("ROV requires XDCTools and BIOS to be installed. Please install them from: \n" +
					" http://downloads.example/dsps/dsps_public_sw/sdo_sb/targetcontent/rtsc " +
					"&\n http://downloads.example/dsps/dsps_public_sw/sdo_sb/targetcontent/bios "); }
		
		launchROVServer();

		if (ROVServer != null)
		{
			String XDC_ROOT = null;
			StringBuffer XDC_PATH = null;
			String localxdc_path = null;
			boolean loadWorkSpacePath = true;

			IProject project = null;

			IDECPU idecpu = IDEAdapterManager.getCurrentIDECPU();
			if (idecpu != null)
			{
				// Only the first symbol file is used, and only to find the project that owns it.
				ISymbolPackage sp = SymbolManager.get().getSymbolPackage(null, idecpu);
				if (sp != null)
				{
					// When the debug option is on, SymbolRead runs on its own thread alongside the
					// rest of this method.
					if (debug)
						new Thread(new SymbolRead(idecpu)).start();
					ISymbolFile[] symbolFiles = sp.getSymbolFiles();

					if ((symbolFiles != null) && symbolFiles.length > 0)
					{
						String filename = symbolFiles[0].getSymbolFileName();

						project = getProjectsPath(filename);

						if (project != null && project.getLocation() != null)
						{
							trace("using project " + project.getLocation() + " for loaded"
									+ filename);
						}
					}
				}
			}

			if (project != null)
			{
				IProjectPropertyProvider properties = (IProjectPropertyProvider) project
						.getAdapter(IProjectPropertyProvider.class);

				if (properties != null && properties.getXDCToolLocation() != null)
				{
					IPath path = properties.getXDCToolLocation();
					XDC_ROOT = path.toString();
				}

				// Any XDC path setting on the project, even an empty one, turns off the global
				// fallback. For example, with an empty project path list the loop never runs,
				// XDC_PATH stays null, and the method returns XDC_PATHS_NOT_SET below.
				if (properties != null && properties.getXDCPath() != null)
				{
					loadWorkSpacePath = false;

					IPath[] paths = (IPath[]) properties.getXDCPath().toArray(new IPath[0]);

					if (paths.length > 0)
					{
						XDC_PATH = new StringBuffer();
						for (int i = 0; i < paths.length; i++)
						{
							// Each entry is followed by a semicolon, so paths a and b give "a;b;".
							XDC_PATH.append(paths[i].toString()).append(";");
						}
					}

					if ((XDC_PATH != null) && (XDC_PATH.length() > 0)
							&& (XDC_ROOT != null && XDC_ROOT.length() > 0))
					{
						loadWorkSpacePath = false;

						trace("using project setting, XDCRoot=" + XDC_ROOT + " &XDC_PATH="
								+ XDC_PATH);
					}
				}
			}

			// Used when there is no project or the project sets no XDC path.
			if (loadWorkSpacePath)
			{
				if (RTSCPreferenceProvider.INSTANCE.getXDCToolLocation() == null
						|| RTSCPreferenceProvider.INSTANCE.getXDCPath() == null
						|| RTSCPreferenceProvider.INSTANCE.getXDCPath().size() == 0)
				{
					// Without showview the caller gets the message instead of a modal dialog;
					// connectView and the listeners always take this branch.
					if (!showview)
					{
						return XDC_PATHS_NOT_SET;
					}

					// The placeholder is shown before the modal dialogs open, so the pane explains
					// the wait.
					if (pane instanceof GridView)
						setInput((GridView) pane, new ROVNotAvaliableInput(XDC_PATHS_NOT_SET));

					// Show Global preference page.
					Shell shell = ROVPlugin.this.getWorkbench().getActiveWorkbenchWindow()
							.getShell();

					MessageDialog
							.openInformation(
									shell,
									"Launch ROV",
									"XDC tools and XDC Path configuration must be specified in the Global Preferences before launching ROV.\n\nSpecify the global RTSC configuration and proceed with launch?");

					PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(shell,
							"org.eclipse.rtsc.project.ui.preferences.RTSCPreferencePage", null,
							null);
					d.open();

					// After the preference dialog is closed with OK, the preferences are read
					// again below.
					if (d.getReturnCode() != Window.OK)
					{
						return XDC_PATHS_NOT_SET;
					}
				}

				if (RTSCPreferenceProvider.INSTANCE.getXDCToolLocation() != null)
					XDC_ROOT = RTSCPreferenceProvider.INSTANCE.getXDCToolLocation().toString();

				if (RTSCPreferenceProvider.INSTANCE.getXDCPath() != null
						&& RTSCPreferenceProvider.INSTANCE.getXDCPath().size() != 0)
				{
					IPath[] paths = (IPath[]) RTSCPreferenceProvider.INSTANCE.getXDCPath().toArray(
							new IPath[0]);

					XDC_PATH = new StringBuffer();
					for (int i = 0; i < paths.length; i++)
					{
						XDC_PATH.append(paths[i].toString()).append(";");
					}
				}
			}

			if (XDC_PATH != null)
				localxdc_path = XDC_PATH.toString();

			// Both a root and a path are required; a root alone from project settings is not
			// enough.
			if (XDC_PATH == null || XDC_ROOT == null)
			{
				return XDC_PATHS_NOT_SET;
			}

			IDE ide = IDEAdapterManager.getCurrentIDE();

			// With no connected IDE or no active CPU, nothing is built and the method returns
			// null, so the callers' later checks decide what the pane shows.
			if (ide != null && ide.isConnected() && activeCPU != null)
			{
				viewname = VIEWNAME + " - " + activeCPU;

				try
				{
					if (input.get(activeCPU) == null)
					{
						// The first argument is the IDECPU stored on event 6; it is null for a CPU
						// that was never reported that way.
						Object in = ROVServer.getConstructor(Object.class, String.class,
								String.class).newInstance(CPUNAMES.get(activeCPU), XDC_ROOT,
								localxdc_path);
						// The controller is cached before initialize runs, so callers find it even
						// while initialization is going on.
						input.put(activeCPU, in);
						
						if(in instanceof IPropertySupport) {
							//call init explicitly after construction
							((IPropertySupport)in).initialize();
						}
					}
				}
				catch (IllegalArgumentException e)
				{
					// Each reflective failure turns into a message and stores nothing, so the next
					// connect tries again.
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
				catch (SecurityException e)
				{
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
				catch (InstantiationException e)
				{
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
				catch (NoSuchMethodException e)
				{
					errormsg = "Error in constructor for com.ti.dvt.server4.ROVController: "
							+ e.getMessage();
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Reached when launchROVServer returns without throwing and still leaves the class
			// unset.
			errormsg = "Could not load class com.ti.dvt.server4.ROVController";
		}

		return errormsg;
	}

	/**
	 * Returns the project that owns the given build artifact path, or whatever ProjectCoreUtils
	 * reports when no project owns it.
	 */
	public IProject getProjectsPath(String filename)
	{
		Path path = new Path(filename);
		return ProjectCoreUtils.findBuildArtifactOwner(path);
	}

	/**
	 * Opens the grid view with VIEWNAME as its secondary id: VIEW_ACTIVATE when showView is true,
	 * VIEW_VISIBLE otherwise. Returns its pane, or null when there is no active page, the part is
	 * not a PaneView, or creation fails.
	 */
	public IPane showROVView(boolean showView)
	{
		IWorkbench wb = getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		view = "com.ti.dvt.ui.gridview.GridView";

		IWorkbenchPage page = window.getActivePage();

		int viewCreate = IWorkbenchPage.VIEW_ACTIVATE;

		if (!showView)
			viewCreate = IWorkbenchPage.VIEW_VISIBLE;

		if (page != null)
		{
			try
			{
				IViewPart vp = page.showView(view, VIEWNAME, viewCreate);

				if (!(vp instanceof PaneView))
				{
					return null;
				}

				return ((PaneView) vp).getPane();
			}
			catch (PartInitException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Rebuilds the view through the view manager. It disposes an existing grid pane when a
	 * controller is cached, deletes the view, creates it again, and pushes the cached controller
	 * into the new pane. It always returns true.
	 */
	public boolean createROVView()
	{
		boolean retVal = true;

		vm = ViewManager.getDefault();
		// The active model is cached on the first call and reused afterwards.
		if (model == null)
			model = vm.getActiveModel();

		view = "com.ti.dvt.ui.gridview.GridView";

		IWorkbench wb = getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		try
		{
			// Lookup failures here are ignored, so a view that does not exist yet does not stop
			// the rebuild.
			IPane pane = model.getViewInfo(view).getPaneInfo(view).getPane();

			if (pane instanceof GridView && input.get(activeCPU) != null)
				((GridView) pane).dispose();
		}
		catch (Exception e)
		{
		}

		// The key joins the view type and secondary id with a colon, for example
		// "com.ti.dvt.ui.gridview.GridView:RTOS Object View (ROV)".
		vm.deleteView(model, view + ":" + VIEWNAME);

		// createView returns the id of the new view, which then replaces view for the pane lookup.
		view = vm.createView(model, view, VIEWNAME, window);

		if (view != null)
		{
			this.pane = model.getViewInfo(view).getPaneInfo(view).getPane();
			if (this.pane instanceof GridView && input.get(activeCPU) != null)
			{
				setInput((GridView) this.pane, input.get(activeCPU));
			}
		}

		return retVal;
	}

	/**
	 * Kept so stop can remove the same listener instance.
	 */
	public IWindowListener windowListner = null;

	public IPartListener2 partListener = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		bundlecontext = context;

		super.start(context);

		// for IDE State listener, always
		m_myIDEAdapterManagerEventListener = new MyIDEAdapterManagerEventListener();
		m_myIDEEventListener = new MyIDEEventListener();
		m_ide = IDEAdapterManager.getCurrentIDE();
		if (m_ide != null)
		{
			m_ide.addEventListener(m_myIDEEventListener);
		}

		getWorkbench().addWorkbenchListener(this);

		symbolicName = getDefault().getBundle().getSymbolicName();
		// The option is read as "<symbolic name>/debug"; an absent option makes
		// Boolean.valueOf(null) return false.
		debug = Boolean.valueOf(Platform.getDebugOption(symbolicName+"/debug"));
		
		startUp();
	}
	
	private boolean isXDCInstalled() {
		Bundle[] bundles = getBundlecontext().getBundles();
		for (Bundle bundle : bundles) {
			if (XDC_DVT_SERVER_BUNDLE_NAME.equals(bundle.getSymbolicName())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The IDE is fetched again here, and the listener is removed from whichever IDE is current
		// now.
		m_ide = IDEAdapterManager.getCurrentIDE();
		if (m_ide != null)
		{
			m_ide.removeEventListener(m_myIDEEventListener);
		}
		IDEAdapterManager.removeEventListener(m_myIDEAdapterManagerEventListener);
		getWorkbench().removeWorkbenchListener(this);
		getWorkbench().removeWindowListener(windowListner);
		for (IWorkbenchWindow window : getWorkbench().getWorkbenchWindows())
		{
			window.getPartService().removePartListener(getPartListener());
			window.removePerspectiveListener(getPerspectiveListener());
		}
				
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ROVPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public BundleContext getBundlecontext()
	{
		return bundlecontext;
	}

	public void setBundlecontext(BundleContext bundlecontext)
	{
		this.bundlecontext = bundlecontext;
	}

	public void earlyStartup()
	{
	}

	/**
	 * Despite its name, returns the cached controller object for the active CPU, or null when
	 * there is none.
	 */
	public Object getActiveCPU()
	{
		return input.get(activeCPU);
	}

	/**
	 * Hides the grid view with secondary id viewName in the active page of each workbench window.
	 */
	public void closeROVView(String viewName)
	{
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
		{
			IWorkbenchPage page = window.getActivePage();
			IViewReference ref = page.findViewReference("com.ti.dvt.ui.gridview.GridView", viewName);
			if (ref != null)
				page.hideView(ref);
		}
	}

	/**
	 * A class set here makes launchROVServer skip both the extension and bundle lookups.
	 */
	public void setROVServer(Class server)
	{
		ROVServer = server;
	}

	public void postShutdown(IWorkbench workbench)
	{
	}

	/**
	 * Always returns true, so shutdown is never blocked; the view is hidden before the workbench
	 * closes.
	 */
	public boolean preShutdown(IWorkbench workbench, boolean forced)
	{
		closeROVView(VIEWNAME);
		return true;
	}

	/**
	 * Scans each window's active page and compares the primary id of each view reference with id;
	 * the first match is restored and returned, and null means none was found.
	 */
	public IWorkbenchPart getPart(String id)
	{

		for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows())
		{
			IViewReference[] viewReferences = workbenchWindow.getActivePage().getViewReferences();

			String viewID = null;

			for (int i = 0; i < viewReferences.length; i++)
			{
				viewID = ViewManager.extractPrimaryId(viewReferences[i].getId());

				if (viewID.equals(id))
				{
					return viewReferences[i].getPart(true);
				}
			}

		}

		return null;
	}

	/**
	 * Created lazily, once; partActivated and partOpened do the same work, binding any grid pane
	 * through initializeView.
	 */
	public IPartListener2 getPartListener()
	{
		if (partListener == null)
		{
			partListener = new IPartListener2()
			{

				public void partActivated(IWorkbenchPartReference partRef)
				{
					// The local pane hides the field; initializeView is what updates the field.
					if (!(partRef.getPart(false) instanceof PaneView))
						return;

					IViewPart viewpart = (IViewPart) partRef.getPart(false);

					IPane pane = ((PaneView) viewpart).getPane();

					view = "com.ti.dvt.ui.gridview.GridView";

					PaneView pv = (PaneView) viewpart;

					if ((pv.getPane() instanceof GridView))
					{
						pane = pv.getPane();
						initializeView(pane);
					}

				}

				public void partBroughtToTop(IWorkbenchPartReference partRef)
				{
				}

				public void partClosed(IWorkbenchPartReference partRef)
				{
					// The pane is shared by all CPUs, so closing the view clears it and shuts down
					// the controller of every known CPU.
					if (partRef.getTitle().equals(VIEWNAME))
					{
						pane = null;
						// disconnect
						IDECPU[] cpus = ROVPlugin.CPUNAMES.values().toArray(new IDECPU[0]);
						for (int i = 0; i < cpus.length; i++)
							disconnectView(cpus[i].toString(), true);
					}
				}

				public void partDeactivated(IWorkbenchPartReference partRef)
				{
				}

				public void partHidden(IWorkbenchPartReference partRef)
				{
				}

				public void partInputChanged(IWorkbenchPartReference partRef)
				{
				}

				public void partOpened(IWorkbenchPartReference partRef)
				{
					if (!(partRef.getPart(false) instanceof PaneView))
						return;

					IViewPart viewpart = (IViewPart) partRef.getPart(false);

					IPane pane = ((PaneView) viewpart).getPane();

					view = "com.ti.dvt.ui.gridview.GridView";

					PaneView pv = (PaneView) viewpart;

					if ((pv.getPane() instanceof GridView))
					{
						pane = pv.getPane();
						initializeView(pane);
					}

				}

				public void partVisible(IWorkbenchPartReference partRef)
				{
				}
			};
		}

		return partListener;
	}

	/**
	 * Created lazily, once. Both callbacks scan the page for views whose primary id contains the
	 * grid view id or VIEWNAME, restore them, and initialize and connect only panes that still
	 * have no input.
	 */
	public IPerspectiveListener getPerspectiveListener()
	{
		if (perspectiveListener == null)
		{
			perspectiveListener = new IPerspectiveListener()
			{

				public void perspectiveActivated(IWorkbenchPage page,
						IPerspectiveDescriptor perspective)
				{
					IViewReference[] viewReferences = page.getViewReferences();

					view = "com.ti.dvt.ui.gridview.GridView";

					for (int i = 0; i < viewReferences.length; i++)
					{
						String viewID = ViewManager.extractPrimaryId(viewReferences[i].getId());

						if ((viewID.indexOf(view) >= 0) || (viewID.indexOf(VIEWNAME) >= 0))
						{
							IViewPart vp = viewReferences[i].getView(true);

							if (vp instanceof PaneView)
							{
								if (((PaneView) vp).getPane() != null)
								{
									pane = ((PaneView) vp).getPane();

									if (pane.getInput() == null)
									{

										initializeView(pane);

										connectView();
									}
								}
							}
						}
					}
				}

				public void perspectiveChanged(IWorkbenchPage page,
						IPerspectiveDescriptor perspective, String changeId)
				{

					IViewReference[] viewReferences = page.getViewReferences();

					view = "com.ti.dvt.ui.gridview.GridView";

					for (int i = 0; i < viewReferences.length; i++)
					{
						String viewID = ViewManager.extractPrimaryId(viewReferences[i].getId());

						if ((viewID.indexOf(view) >= 0) || (viewID.indexOf(VIEWNAME) >= 0))
						{
							IViewPart vp = viewReferences[i].getView(true);

							if (vp instanceof PaneView)
							{
								if (((PaneView) vp).getPane() != null)
								{
									pane = ((PaneView) vp).getPane();

									if (pane.getInput() == null)
									{

										initializeView(pane);

										connectView();
									}
								}
							}
						}
					}
				}
			};
		}

		return perspectiveListener;
	}

	/**
	 * The view lookup and listener registration are posted to the UI thread to run after start
	 * returns; the window listener, whose callbacks do nothing, is registered once.
	 */
	public void startUp()
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				view = "com.ti.dvt.ui.gridview.GridView";

				IViewPart vp = PartManager.getView(view);

				if (vp != null && vp instanceof PaneView)
				{
					PaneView pv = (PaneView) vp;

					if ((pv.getPane() instanceof GridView))
					{
						pane = pv.getPane();
						initializeView(pane);
					}
				}

				// Part and perspective listeners go only on the window active at that moment,
				// while stop removes them from every window.
				PartManager.getActiveWorkbenchWindow().getPartService()
						.addPartListener(getPartListener());

				PartManager.getActiveWorkbenchWindow().addPerspectiveListener(
						getPerspectiveListener());
			}
		});

		if (windowListner == null)
		{
			windowListner = new IWindowListener()
			{

				public void windowActivated(IWorkbenchWindow window)
				{
				}

				public void windowClosed(IWorkbenchWindow window)
				{
				}

				public void windowDeactivated(IWorkbenchWindow window)
				{
				}

				public void windowOpened(IWorkbenchWindow window)
				{
				}
			};

			PlatformUI.getWorkbench().addWindowListener(windowListner);
		}
	}

	/**
	 * Bound to one IDECPU; on event 8 it shuts down that CPU's controller and reconnects, which
	 * rebuilds the controller for the active CPU.
	 */
	private class MyCPUListener implements com.ti.dvt.ideadapter.IDECPU.IIDECPUEventListener
	{
		IDECPU cpu = null;

		public MyCPUListener(IDECPU cpu)
		{
			this.cpu = cpu;
		}

		public void onIDECPUEvent(int event)
		{
			// event 8: reconnect the view for this CPU
			if (event == 8)
			{
				// getCPU() gives the same name used as the key in input, matching how launchView
				// sets activeCPU.
				disconnectView(cpu.getCPU(), true);
				connectView();
			}
		}
	}

	/**
	 * Set in start from the debug option; it also turns on the SymbolRead thread in
	 * createROVServer.
	 */
	public static boolean debug = false;
	private static String symbolicName = "";

	/**
	 * For tracing purposes only. Enabled from Debug Options Dialog
	 */
	public static void trace(String message)
	{
		if (Platform.inDebugMode() && debug)
		{
			System.out.println("[" + System.currentTimeMillis() + "]:[" + symbolicName + "]-"
						+ Thread.currentThread().getName() +  ":" + message);
		}
	}

}
