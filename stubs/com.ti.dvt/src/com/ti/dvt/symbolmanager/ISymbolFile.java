// Stand-in for the host IDE's symbol file: a program file and its symbols.
package com.ti.dvt.symbolmanager;

public interface ISymbolFile {
	String getSymbolFileName();

	ISymbol getSymbolByName(String name);
}
