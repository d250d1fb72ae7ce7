// Stand-in for the XDC tools' ROV server, which reads RTOS objects off the target device: its rows
// are computed from the CPU, XDC root and XDC path entries that it was given.
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ROVController implements IPropertySupport {
	/** Marks a server that may be called asynchronously. */
	public static final long serialVersionUID = 1L;

	private final Map<Node, String> rows = new LinkedHashMap<>();
	private boolean shutdown = false;

	public ROVController(Object cpu, String xdcRoot, String xdcPath) {
		rows.put(new Node("CPU"), String.valueOf(cpu));
		rows.put(new Node("XDC root"), xdcRoot);
		for (String entry : xdcPath.split(";"))
			rows.put(new Node("XDC path"), entry);
	}

	public void initialize() {
	}

	public void shutdown() {
		shutdown = true;
	}

	public Node[] getParentNodes() throws ReadingErrorException {
		if (shutdown)
			throw new ReadingErrorException("ROV server shut down");
		return rows.keySet().toArray(new Node[0]);
	}

	public Property[] getNodeProperties(Node node) {
		return new Property[] { new Property("Value") };
	}

	public Object getPropertyValue(Node node, Property property) {
		return rows.get(node);
	}
}
