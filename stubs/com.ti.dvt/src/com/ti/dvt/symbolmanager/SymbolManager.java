// Stand-in for the host IDE's symbol manager: the symbols and sections of the program file loaded
// on a CPU, read from the ELF file by jelf.
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.io.File;
import java.io.IOException;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSymbol;

public class SymbolManager {
	private static final SymbolManager INSTANCE = new SymbolManager();

	public static SymbolManager get() {
		return INSTANCE;
	}

	/** The symbols of the CPU's program file, or null for a CPU with no (readable) program. */
	public ISymbolPackage getSymbolPackage(Object context, IDECPU cpu) {
		if (cpu == null || cpu.getProgramFile() == null)
			return null;
		try {
			return new ElfSymbolPackage(cpu.getProgramFile());
		} catch (IOException e) {
			return null;
		}
	}

	/** One ELF program file: the package's only symbol file. */
	private static class ElfSymbolPackage implements ISymbolPackage, ISymbolFile {
		private final String fileName;
		private final ElfFile elf;

		ElfSymbolPackage(String fileName) throws IOException {
			this.fileName = fileName;
			elf = ElfFile.from(new File(fileName));
		}

		public ISymbolFile[] getSymbolFiles() {
			return new ISymbolFile[] { this };
		}

		public String getSymbolFileName() {
			return fileName;
		}

		public ISymbol getSymbolByName(String name) {
			ElfSymbol symbol = elf.getELFSymbol(name);
			return symbol == null ? null : () -> symbol.st_value;
		}

		public int getNumSections() {
			return elf.e_shnum;
		}

		/** Null for a section with no name. */
		public String getSectionName(int index) {
			String name = elf.getSection(index).header.getName();
			return name == null || name.isEmpty() ? null : name;
		}

		public long getSectionAddress(int index) {
			return elf.getSection(index).header.sh_addr;
		}

		public long getSectionLength(int index) {
			return elf.getSection(index).header.sh_size;
		}
	}
}
