// Stand-in for the host IDE's symbol: a symbol of a program file.
package com.ti.dvt.symbolmanager;

public interface ISymbol {
	long getAbsoluteValue();
}
