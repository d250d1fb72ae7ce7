/*
 * Stands in as the grid view's property source when ROV data cannot be supplied. Every tree,
 * property and value query throws an exception carrying the message given to the constructor.
 * Listener registration reports false, tab queries return null, and lifecycle and refresh calls do
 * nothing.
 */
package com.ti.dvt.rovsupport;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.gridview.api.ViewDisplaySetting;

import java.beans.PropertyChangeListener;
import java.text.Format;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Implementation of {@link IPropertySupport} used when ROV data is not available.
 * 
 *        Every data request fails with an exception carrying the
 *        given message.
 */

public class ROVNotAvaliableInput implements IPropertySupport {
	/**
	 * Single-column display mode, built once per instance and returned on every getDisplaySettings
	 * call.
	 */
	ViewDisplaySetting gv = new ViewDisplaySetting(
			ViewDisplaySetting.DisplayCharacteristics.VIEW_ALL_SINGLE_COLUMN_MODE);
	/**
	 * Default text, always replaced by the constructor argument; a null message passes unchanged
	 * into every thrown exception.
	 */
	public String msg = "ROV NOT AVALIABLE";
	public ROVNotAvaliableInput(String message){
		msg=message;
	}
	
	/**
	 * Returns false without keeping the listener, since this input never fires property changes;
	 * removePropertyChangeListener mirrors this.
	 */
	public boolean addPropertyChangeListener(PropertyChangeListener listener) {
		return false;
	}

	/**
	 * Structure and value reads throw ReadingErrorException, while format, validator and setter
	 * calls throw DataNotAvailableException; both carry msg.
	 */
	public Node getChildNode(Node node, int index)
			throws DataNotAvailableException, ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public Node[] getChildNodes(Node node) throws DataNotAvailableException,
			ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public ViewDisplaySetting getDisplaySettings() {
		return gv;
	}

	public Property[] getNodeProperties(Node node)
			throws DataNotAvailableException, ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public Property getNodeProperty(Node node, int index)
			throws DataNotAvailableException, ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	/**
	 * Returns null rather than an empty array, so callers must handle a missing tab list;
	 * getTabInterface likewise returns null.
	 */
	public Tab[] getNodeTabs(Node node) {
		return null;
	}

	public int getNumOfChildNodes(Node node) throws DataNotAvailableException,
			ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public int getNumOfNodeProperties(Node node)
			throws DataNotAvailableException, ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public Node[] getParentNodes() throws DataNotAvailableException,
			ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public Format getPropertyFormat(Node node, Property prop)
			throws DataNotAvailableException {
		throw new DataNotAvailableException(msg);
	}

	public ICellEditorValidator getPropertyValidator(Node node,
			Property property) throws DataNotAvailableException {
		throw new DataNotAvailableException(msg);
	}

	public Object getPropertyValue(Node node, Property property)
			throws DataNotAvailableException, ReadingErrorException {
		throw new ReadingErrorException(msg);
	}

	public IPropertySupport getTabInterface(Node node, Tab tab) {
		return null;
	}

	/**
	 * Lifecycle and refresh hooks here and below hold no state and do nothing.
	 */
	public void initialize() {

	}

	public boolean removePropertyChangeListener(PropertyChangeListener listener) {
		return false;
	}

	/**
	 * Freezing is silently ignored, unlike setPropertyValue, which throws.
	 */
	public void setPropertyFreeze(Node node, boolean freeze)
			throws DataNotAvailableException {

	}

	public void setPropertyValue(Node node, Property property, Object value)
			throws DataNotAvailableException {
		throw new DataNotAvailableException(msg);
	}

	public void shutdown() {

	}
	public void refresh() {
		return;
	}

	public void freeze(boolean freezeStatus) {
		return;
	}

	public void beginRefresh() {
		return;
	}

	public void endRefresh() {
		return;
	}
}
