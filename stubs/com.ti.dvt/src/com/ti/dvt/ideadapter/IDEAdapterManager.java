// Stand-in for the host IDE's debugger adapter manager: a simulated debugger. A session is started
// and ended by calls (or the Debug Simulator menu); listeners get event 2 for a new current IDE
// and 1 when it is gone.
package com.ti.dvt.ideadapter;

import org.eclipse.core.runtime.ListenerList;

public class IDEAdapterManager {
	public interface IIDEAdapterManagerEventListener {
		void onIDEAdapterManagerEvent(int event);
	}

	private static final ListenerList<IIDEAdapterManagerEventListener> listeners = new ListenerList<>();
	private static IDE current;

	public static IDE getCurrentIDE() {
		return current;
	}

	public static IDECPU getCurrentIDECPU() {
		return current == null ? null : current.getActiveCPU();
	}

	public static void addEventListener(IIDEAdapterManagerEventListener listener) {
		listeners.add(listener);
	}

	public static void removeEventListener(IIDEAdapterManagerEventListener listener) {
		listeners.remove(listener);
	}

	/** Starts a debug session on a new current IDE, ending any session before it. */
	public static IDE startSession() {
		endSession();
		current = new IDE();
		fire(2);
		return current;
	}

	/** Ends the debug session: its CPUs are removed, then the IDE is gone. */
	public static void endSession() {
		if (current == null)
			return;
		current.end();
		current = null;
		fire(1);
	}

	private static void fire(int event) {
		for (IIDEAdapterManagerEventListener listener : listeners)
			listener.onIDEAdapterManagerEvent(event);
	}
}
