// Stand-in for the host IDE's grid data interface: the rows a grid reads and the errors a read throws.
package com.ti.dvt.gridview.api;

public interface IPropertySupport {
	Node[] getParentNodes() throws DataNotAvailableException, ReadingErrorException;

	Property[] getNodeProperties(Node node) throws DataNotAvailableException, ReadingErrorException;

	Object getPropertyValue(Node node, Property property)
			throws DataNotAvailableException, ReadingErrorException;

	void initialize();

	void shutdown();

	class DataNotAvailableException extends Exception {
		private static final long serialVersionUID = 1L;

		public DataNotAvailableException(String message) {
			super(message);
		}
	}

	class ReadingErrorException extends Exception {
		private static final long serialVersionUID = 1L;

		public ReadingErrorException(String message) {
			super(message);
		}
	}
}
