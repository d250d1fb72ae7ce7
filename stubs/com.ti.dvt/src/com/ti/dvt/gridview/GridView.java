// Stand-in for the host IDE's grid pane: a plain table (no grid renderer) that lists the rows
// read from an IPropertySupport input, or the message of the exception a read throws.
package com.ti.dvt.gridview;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GridView implements IPane {
	/** Whether the input may be read off the UI thread; the plain grid reads it in place. */
	public boolean callAsync = false;
	private Object input;
	private Table table;

	public void createControl(Composite parent) {
		table = new Table(parent, SWT.FULL_SELECTION);
		new TableColumn(table, SWT.NONE).setWidth(400);
		new TableColumn(table, SWT.NONE).setWidth(400);
		show();
	}

	public Control getControl() {
		return table;
	}

	public String getID() {
		return getClass().getSimpleName();
	}

	public Object getInput() {
		return input;
	}

	public void setInput(Object input) {
		this.input = input;
		show();
	}

	public void dispose() {
		if (table != null)
			table.dispose();
	}

	/** One row a node: its name and the value of its first property. */
	private void show() {
		if (table == null || table.isDisposed())
			return;
		table.removeAll();
		if (!(input instanceof IPropertySupport))
			return;
		IPropertySupport data = (IPropertySupport) input;
		try {
			for (Node node : data.getParentNodes()) {
				Property[] properties = data.getNodeProperties(node);
				Object value = properties.length > 0 ? data.getPropertyValue(node, properties[0]) : "";
				new TableItem(table, SWT.NONE).setText(new String[] { node.toString(), String.valueOf(value) });
			}
		} catch (IPropertySupport.DataNotAvailableException | IPropertySupport.ReadingErrorException e) {
			table.removeAll();
			new TableItem(table, SWT.NONE).setText(e.getMessage());
		}
	}
}
