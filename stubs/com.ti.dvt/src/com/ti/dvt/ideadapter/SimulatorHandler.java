// Stand-in for the host IDE's debug commands: the Debug Simulator menu connects a CPU with a
// program file (starting a session if none runs), switches the active CPU, or ends the session.
package com.ti.dvt.ideadapter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class SimulatorHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) {
		IDE ide = IDEAdapterManager.getCurrentIDE();
		switch (event.getCommand().getId()) {
		case "com.ti.dvt.simulator.connect":
			String programFile = new FileDialog(HandlerUtil.getActiveShell(event)).open();
			if (programFile != null) {
				if (ide == null)
					ide = IDEAdapterManager.startSession();
				ide.connectCPU("CPU" + ide.getCPUList().length, programFile);
			}
			break;
		case "com.ti.dvt.simulator.switch":
			if (ide != null && ide.getCPUList().length > 0) {
				List<IDECPU> cpus = Arrays.asList(ide.getCPUList());
				ide.setActiveCPU(cpus.get((cpus.indexOf(ide.getActiveCPU()) + 1) % cpus.size()));
			}
			break;
		default:
			IDEAdapterManager.endSession();
		}
		return null;
	}
}
