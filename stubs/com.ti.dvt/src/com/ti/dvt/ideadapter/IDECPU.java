// Stand-in for the host IDE's debugged CPU: its name, the program file loaded on it, and event 8
// to its listeners when it reconnects.
package com.ti.dvt.ideadapter;

import org.eclipse.core.runtime.ListenerList;

public class IDECPU {
	public interface IIDECPUEventListener {
		void onIDECPUEvent(int event);
	}

	private final ListenerList<IIDECPUEventListener> listeners = new ListenerList<>();
	private final String name;
	private final String programFile;

	IDECPU(String name, String programFile) {
		this.name = name;
		this.programFile = programFile;
	}

	public String getCPU() {
		return name;
	}

	public String getProgramFile() {
		return programFile;
	}

	public void addEventListener(IIDECPUEventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(IIDECPUEventListener listener) {
		listeners.remove(listener);
	}

	public void reconnect() {
		for (IIDECPUEventListener listener : listeners)
			listener.onIDECPUEvent(8);
	}

	public String toString() {
		return name;
	}
}
