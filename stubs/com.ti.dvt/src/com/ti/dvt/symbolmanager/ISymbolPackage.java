// Stand-in for the host IDE's symbol package: the symbol files and sections loaded on a CPU.
package com.ti.dvt.symbolmanager;

public interface ISymbolPackage {
	ISymbolFile[] getSymbolFiles();

	int getNumSections();

	String getSectionName(int index);

	long getSectionAddress(int index);

	long getSectionLength(int index);
}
