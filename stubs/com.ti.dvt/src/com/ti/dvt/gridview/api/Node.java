// Stand-in for the host IDE's grid row: a named node.
package com.ti.dvt.gridview.api;

public class Node {
	private final String name;

	public Node(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
