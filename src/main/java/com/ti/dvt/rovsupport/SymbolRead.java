package com.ti.dvt.rovsupport;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

/**
 * Symbol Read Class
 * 
 *        This Class is used for debugging and reading the symbol manager.
 */
public class SymbolRead implements Runnable {
	IDECPU idecpu = null;

	/**
	 * The CPU whose symbols are read. Both package lookups in run() use it.
	 */
	SymbolRead(IDECPU idecpu) {
		this.idecpu = idecpu;
	}

	public void run() {
		
		// This will get a SymbolPackage object.
		System.out.println("Looking up symbol...");
		System.out.println("Getting symbol package...");
        ISymbolPackage symPkg = SymbolManager.get().getSymbolPackage(null, idecpu);
        if (symPkg == null)
        	return;
        
        // Get the symbol files from the package.
        System.out.println("Getting sym files...");
        ISymbolFile[] symFiles = symPkg.getSymbolFiles();

        System.out.println("symFiles.length = " + symFiles.length);

        // Get the root table
        System.out.println("Getting symbol....");
        // Only the first symbol file is searched, so the package must hold at least one file. An
        // empty array throws here.
        ISymbol sym = symFiles[0].getSymbolByName("ti_sysbios_knl_Task_Module__root__V");
        System.out.println("Getting address....");
        long addrs = sym.getAbsoluteValue();

        // Print its address.
        System.out.println("Address = " + addrs);
        
		// The package is fetched again. A null result here only skips the section listing.
		ISymbolPackage files = 
				SymbolManager.get().getSymbolPackage(null, idecpu);
		if (files != null) {
			int num = files.getNumSections();
			System.out.println("Numb of sections = " + num);
			for (int i = 0; i < num; i++) {
				String name = files.getSectionName(i);
				// Unnamed sections are left out. Each printed line has the form
				// name:address:length.
				if (name != null) {
					long addr = files.getSectionAddress(i);
					long len = files.getSectionLength(i);
					System.out.print(name + ":" + addr
						+ ":" + len + "\n");
				}
			}
		}
	}

}
