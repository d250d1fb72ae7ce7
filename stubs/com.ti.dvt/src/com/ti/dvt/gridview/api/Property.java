// Stand-in for the host IDE's grid column: a named property of a node.
package com.ti.dvt.gridview.api;

public class Property {
	private final String name;

	public Property(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
