/*
 * Renders a Boolean cell as a centred check box, ticked only for Boolean.TRUE and drawn in the
 * table's selection or normal colours.
 */
package com.galleto.interfaces.file.gui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the selection column of the import table as a centred check box.
 */
public class ImportTableCellRenderer extends JCheckBox implements TableCellRenderer {

   private static final long serialVersionUID = 1L;

   public ImportTableCellRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
      setBorderPainted(false);
      // Opaque so that the background set for each cell is painted.
      setOpaque(true);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
      setSelected(Boolean.TRUE.equals(value));
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      // The same instance serves every cell, so each call resets everything it shows.
      return this;
   }
}
