// Stand-in for the host IDE's debugger: the CPUs of a simulated session. Listeners get event 6 for
// a CPU added, 5 for the active CPU changed (null when none is left), 7 for a CPU removed and 1
// for each CPU of a session that ends.
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

public class IDE {
	public interface IIDEEventListener {
		void onIDEEvent(int event, String info);
	}

	private final ListenerList<IIDEEventListener> listeners = new ListenerList<>();
	private final List<IDECPU> cpus = new ArrayList<>();
	private IDECPU activeCPU;
	private boolean connected = true;

	public boolean isConnected() {
		return connected;
	}

	public IDECPU[] getCPUList() {
		return cpus.toArray(new IDECPU[0]);
	}

	public IDECPU getActiveCPU() {
		return activeCPU;
	}

	public void addEventListener(IIDEEventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(IIDEEventListener listener) {
		listeners.remove(listener);
	}

	/** Connects a CPU with the program file loaded on it; the first one becomes the active CPU. */
	public IDECPU connectCPU(String name, String programFile) {
		IDECPU cpu = new IDECPU(name, programFile);
		cpus.add(cpu);
		fire(6, name);
		if (activeCPU == null)
			setActiveCPU(cpu);
		return cpu;
	}

	public void setActiveCPU(IDECPU cpu) {
		activeCPU = cpu;
		fire(5, cpu == null ? null : cpu.getCPU());
	}

	public void removeCPU(IDECPU cpu) {
		remove(cpu, 7);
	}

	void end() {
		connected = false;
		for (IDECPU cpu : getCPUList())
			remove(cpu, 1);
	}

	private void remove(IDECPU cpu, int event) {
		cpus.remove(cpu);
		fire(event, cpu.getCPU());
		if (cpu == activeCPU)
			setActiveCPU(cpus.isEmpty() ? null : cpus.get(0));
	}

	private void fire(int event, String info) {
		for (IIDEEventListener listener : listeners)
			listener.onIDEEvent(event, info);
	}
}
