// Stand-in for the commercial JIDE Grids type: a table model that styles its own cells.
package com.jidesoft.grid;

public interface StyleModel {
    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    boolean isCellStyleOn();
}
