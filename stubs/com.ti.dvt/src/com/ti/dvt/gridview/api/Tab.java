// Stand-in for the host IDE's grid tab: only named as a type here.
package com.ti.dvt.gridview.api;

public class Tab {
}
