/*
 * Lets the user pick one CSV or text file, or a directory whose regular files are listed in a side
 * table, then reads the selected file's rows through WorkMaxDataManager using the delimiter
 * settings from the linked ImportSettingsPanel. The entity chosen in ImportTemplateUi decides
 * which parser, table model and data manager handle both loading and importing, and the field list
 * from FieldsPanel drives how each row is parsed. Loading is wrapped in a LoadingTask run by
 * ImportTemplateUi; its completion replaces dataTableModel, which Import, Select All and De-select
 * All then read. Employee, asset, location and task imports run on a SwingWorker behind a progress
 * dialog, while location-task restrictions import directly on the event thread. The three
 * collaborator setters must be called before any load or import, because those paths dereference
 * them without null checks.
 */
package com.galleto.interfaces.file.gui;

import com.galleto.enums.Entity;
import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.AssetDataManager;
import com.galleto.interfaces.file.datamanager.EmployeeDataManager;
import com.galleto.interfaces.file.datamanager.LocationDataManager;
import com.galleto.interfaces.file.datamanager.TaskDataManager;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Asset;
import com.galleto.interfaces.file.dto.Employee;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.ImportTemplate;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.dto.LocationTask;
import com.galleto.interfaces.file.dto.Task;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.gui.model.AssetTableModel;
import com.galleto.interfaces.file.gui.model.EmployeeTableModel;
import com.galleto.interfaces.file.gui.model.LocationTableModel;
import com.galleto.interfaces.file.gui.model.LocationTaskTableModel;
import com.galleto.interfaces.file.gui.model.TaskTableModel;
import com.galleto.interfaces.file.gui.model.WorkMaxDtoTableModel;
import com.galleto.interfaces.file.parse.AssetParser;
import com.galleto.interfaces.file.parse.EmployeeParser;
import com.galleto.interfaces.file.parse.LocationParser;
import com.galleto.interfaces.file.parse.LocationTaskParser;
import com.galleto.interfaces.file.parse.TaskParser;
import com.galleto.timesuite.icons.IconResources;
import com.galleto.xpressmax.datamanagers.CustomLabelManager;
import com.galleto.xpressmax.ui.ImportProgressDialog;
import com.jidesoft.grid.TableUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

/**
 * Holds two pieces of shared state that every path depends on: the file list (what can be loaded)
 * and dataTableModel (what can be imported).
 */
public class ImportPanel extends javax.swing.JPanel {

   private static final long serialVersionUID = 1L;
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton browseButton;
   /**
    * Together with browseFileRadioButton this is the browse mode; getImportTemplate stores it as 1
    * for directory and 0 for file.
    */
   private javax.swing.JRadioButton browseDirectoryRadioButton;
   private javax.swing.JRadioButton browseFileRadioButton;
   private javax.swing.ButtonGroup buttonGroup1;
   private javax.swing.JButton deSelectAllButton;
   private javax.swing.JLabel fileDataLabel;
   private javax.swing.JTable fileDataTable;
   private javax.swing.JScrollPane fileDataTableScrollPane;
   /**
    * Starts hidden, and is only shown while the directory radio button is selected.
    */
   private javax.swing.JPanel fileListPanel;
   /**
    * Its selected row names the file that loadFileData reads, in file mode as well as directory
    * mode.
    */
   private javax.swing.JTable fileListTable;
   private javax.swing.JScrollPane fileListTableScrollPane;
   private javax.swing.JButton importButton;
   private javax.swing.JButton loadButton;
   /**
    * Read-only to the user; only displayFiles and clear change its text, which is the saved
    * template path.
    */
   private javax.swing.JTextField pathField;
   private javax.swing.JButton selectAllButton;
   // End of variables declaration//GEN-END:variables
   private ImportSettingsPanel importSettingsPanel;
   private FieldsPanel fieldsPanel;
   private ImportTemplateUi importTemplateUi;
   private FileListTableModel fileListTableModel;
   /**
    * Stays null until the first load finishes; each finished load replaces it with a new
    * entity-specific model, discarding earlier row selections.
    */
   private WorkMaxDtoTableModel dataTableModel;

   /** Creates new form ImportPanel */
   public ImportPanel() {
      initComponents();
      // Must follow initComponents, since it configures components that initComponents creates.
      setComponentCustomSettings();
   }

   private void setComponentCustomSettings() {
      browseButton.setIcon(IconResources.FOLDER_16);
      importButton.setIcon(IconResources.IMPORT_16);
      fileDataTable.setDefaultRenderer(Boolean.class, new ImportTableCellRenderer());
      // Hidden because file mode is selected by default, which matches the radio state set in
      // initComponents.
      fileListPanel.setVisible(false);
   }

   /**
    * Reads the file picked in the file list and hands its raw rows to displayFileData, which
    * parses them asynchronously. A selected row is required in both modes, because displayFiles
    * also puts a lone chosen file into the list and selects it.
    */
   private void loadFileData() {
      int selectedRow = fileListTable.getSelectedRow();
      if (selectedRow >= 0) {
         String localPath = pathField.getText();
         // The existence check below applies to this text-field path; in directory mode the joined
         // file is only checked when the data manager opens it.
         Path file = Paths.get(localPath);
         if (Files.exists(file)) {
            if (Files.isDirectory(file)) {
               // Builds the full file path from the directory and the selected name, e.g. path
               // "/data/in" and row "emp.csv" give "/data/in/emp.csv" on a system whose separator
               // is "/".
               file = Paths.get(file.toAbsolutePath().normalize() + File.separator + fileListTable.getValueAt(selectedRow, 0));
            }
            try {
               // The current export settings are read at each load, so changing the delimiter or
               // escape character takes effect on the next Load.
               ArrayList<String[]> dataList = WorkMaxDataManager.getInstance().getCsvImportFileData(
                  file, importSettingsPanel.getExportSettings());
               displayFileData(dataList);
            }
            catch (FileNotFoundException e) {
               showErrorMessage("The CSV file is not found.\n" + e.getMessage(), false);
               e.printStackTrace();
            }
            catch (IOException e) {
               showErrorMessage("Cannot read from the CSV file.\n" + e.getMessage(), false);
               e.printStackTrace();
            }
         }
         else {
            showErrorMessage("CSV file does not exist.\n" + file.toString(), false);
         }
      }
      else {
         // With no selected row, the rows shown from the previous load are also emptied.
         showErrorMessage("CSV file/directory does not exist.\n" + pathField.getText(), false);
         if (dataTableModel != null) {
            dataTableModel.clear();
         }
      }
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      // Grouping makes the two radio buttons mutually exclusive, so exactly one browse mode is
      // selected.
      buttonGroup1 = new javax.swing.ButtonGroup();
      browseFileRadioButton = new javax.swing.JRadioButton();
      browseDirectoryRadioButton = new javax.swing.JRadioButton();
      pathField = new javax.swing.JTextField();
      browseButton = new javax.swing.JButton();
      fileListPanel = new javax.swing.JPanel();
      fileListTableScrollPane = new javax.swing.JScrollPane();
      fileListTable = new javax.swing.JTable();
      fileDataTableScrollPane = new javax.swing.JScrollPane();
      fileDataTable = new javax.swing.JTable();
      fileDataLabel = new javax.swing.JLabel();
      importButton = new javax.swing.JButton();
      selectAllButton = new javax.swing.JButton();
      deSelectAllButton = new javax.swing.JButton();
      loadButton = new javax.swing.JButton();

      setBackground(java.awt.Color.WHITE);

      buttonGroup1.add(browseFileRadioButton);
      browseFileRadioButton.setSelected(true);
      browseFileRadioButton.setText("Browse File");
      browseFileRadioButton.setBorder(null);

      buttonGroup1.add(browseDirectoryRadioButton);
      browseDirectoryRadioButton.setText("Browse Directory");
      browseDirectoryRadioButton.setBorder(null);
      // Only this button has a listener; because the buttons share a group, selecting "Browse
      // File" deselects this one and its item listener still fires.
      browseDirectoryRadioButton.addItemListener(new java.awt.event.ItemListener() {
         public void itemStateChanged(java.awt.event.ItemEvent evt) {
            browseDirectoryRadioButtonItemStateChanged(evt);
         }
      });

      // Not editable, so the path can only come from the chooser or from a loaded template.
      pathField.setEditable(false);

      browseButton.setText("Browse");
      browseButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            browseButtonActionPerformed(evt);
         }
      });

      fileListTableScrollPane.setPreferredSize(new java.awt.Dimension(350, 160));

      // Kept in a field so displayFiles and clear can replace or empty the list later.
      fileListTableModel = new FileListTableModel();
      fileListTable.setModel(fileListTableModel);
      fileListTableScrollPane.setViewportView(fileListTable);

      javax.swing.GroupLayout fileListPanelLayout = new javax.swing.GroupLayout(fileListPanel);
      fileListPanel.setLayout(fileListPanelLayout);
      fileListPanelLayout.setHorizontalGroup(
         fileListPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(fileListTableScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      );
      fileListPanelLayout.setVerticalGroup(
         fileListPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(fileListTableScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      );

      // An empty placeholder model until a finished load installs an entity table model.
      fileDataTable.setModel(new javax.swing.table.DefaultTableModel());
      fileDataTableScrollPane.setViewportView(fileDataTable);

      fileDataLabel.setText("File Data");

      importButton.setText("Import");
      importButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            importButtonActionPerformed(evt);
         }
      });

      selectAllButton.setText("Select All");
      selectAllButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            selectAllButtonActionPerformed(evt);
         }
      });

      deSelectAllButton.setText("De-select All");
      deSelectAllButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            deSelectAllButtonActionPerformed(evt);
         }
      });

      loadButton.setText("Load");
      loadButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            loadButtonActionPerformed(evt);
         }
      });

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // The path field is fixed at 470 pixels wide, and a 160-pixel gap trails the control column.
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(Alignment.LEADING)
                  .addComponent(fileDataTableScrollPane)
                  .addGroup(layout.createSequentialGroup()
                     .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                           .addComponent(importButton)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(selectAllButton)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(deSelectAllButton))
                        .addComponent(fileDataLabel)
                        .addGroup(layout.createSequentialGroup()
                           .addComponent(browseFileRadioButton)
                           .addGap(18)
                           .addComponent(browseDirectoryRadioButton))
                        .addGroup(layout.createSequentialGroup()
                           .addComponent(pathField, GroupLayout.PREFERRED_SIZE, 470, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(ComponentPlacement.UNRELATED)
                           .addComponent(browseButton)
                           .addPreferredGap(ComponentPlacement.RELATED)
                           .addComponent(loadButton))
                        .addComponent(fileListPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                     .addGap(160)))
               .addContainerGap())
      );
      // Gives the three action buttons, and then Browse and Load, equal widths.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {deSelectAllButton, importButton, selectAllButton});
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {browseButton, loadButton});
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addGap(18)
               .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(browseFileRadioButton)
                  .addComponent(browseDirectoryRadioButton))
               .addPreferredGap(ComponentPlacement.UNRELATED)
               .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(browseButton)
                  .addComponent(loadButton))
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(fileListPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(fileDataLabel)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(fileDataTableScrollPane, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(importButton)
                  .addComponent(selectAllButton)
                  .addComponent(deSelectAllButton))
               .addContainerGap())
      );
      // Matches the heights of the path field and its two buttons, and of the three action
      // buttons.
      layout.linkSize(SwingConstants.VERTICAL, new Component[] {browseButton, loadButton, pathField});
      layout.linkSize(SwingConstants.VERTICAL, new Component[] {deSelectAllButton, importButton, selectAllButton});
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Opens a chooser starting at the current path, and on approval lists the chosen file or
    * directory's files through displayFiles.
    */
   private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
      JFileChooser fileChooser = new JFileChooser(pathField.getText());

      // Removes the chooser's built-in accept-all filter, leaving only the filters set here.
      fileChooser.setAcceptAllFileFilterUsed(false);

      // Directories always pass so the user can navigate; files pass by a case-sensitive suffix
      // test, so "DATA.CSV" is not matched.
      fileChooser.setFileFilter(new FileFilter() {

         @Override
         public String getDescription() {
            return "All Supported Files (CSV, Text)";
         }

         @Override
         public boolean accept(File file) {
            if (file.isDirectory() ||
               (file.isFile() && (file.getName().endsWith(".csv") || file.getName().endsWith(".txt")))) {
               return true;
            }
            else {
               return false;
            }
         }
      });

      fileChooser.setFileFilter(new FileFilter() {

         @Override
         public String getDescription() {
            return "Text";
         }

         @Override
         public boolean accept(File file) {
            if (file.isDirectory() ||
               (file.isFile() && file.getName().endsWith(".txt"))) {
               return true;
            }
            else {
               return false;
            }
         }
      });
      // The CSV filter is set last, so it is the filter in effect when the dialog opens.
      fileChooser.setFileFilter(new FileFilter() {

         @Override
         public String getDescription() {
            return "CSV";
         }

         @Override
         public boolean accept(File file) {
            if (file.isDirectory() ||
               (file.isFile() && file.getName().endsWith(".csv"))) {
               return true;
            }
            else {
               return false;
            }
         }
      });
      // File mode lets only files be chosen, while directory mode lets only directories be chosen,
      // so the chosen item's type matches the radio state.
      if (browseFileRadioButton.isSelected()) {
         fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      }
      else {
         fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      }
      // Cancelling leaves the path field and file list unchanged.
      int option = fileChooser.showOpenDialog(this);
      if (option == JFileChooser.APPROVE_OPTION) {
         File selectedFile = fileChooser.getSelectedFile();
         displayFiles(selectedFile);
      }
   }//GEN-LAST:event_browseButtonActionPerformed

   /**
    * Shows the path and fills the file list. A directory contributes only its direct regular
    * files, with no extension filtering, while anything else, including a path that does not
    * exist, contributes its own name as a single row.
    */
   private void displayFiles(File selectedFile) {
      pathField.setText(selectedFile.getPath());
      ArrayList<String> fileList = new ArrayList<String>();
      if (selectedFile.isDirectory()) {
         File files[] = selectedFile.listFiles();
         // Files come in whatever order listFiles returns them; subdirectories are skipped, not
         // descended into.
         for (File file : files) {
            if (file.isFile()) {
               fileList.add(file.getName());
            }
         }
      }
      else {
         fileList.add(selectedFile.getName());
      }
      fileListTableModel.setData(fileList);
      if (fileList.size() > 0) {
         // Selecting the first row gives loadFileData a target right away; an empty directory
         // leaves nothing selected, so Load then reports an error.
         fileListTable.getSelectionModel().setSelectionInterval(0, 0);
      }
   }

   /**
    * Sends the checked records to the import routine for the entity currently chosen in
    * ImportTemplateUi, with a wait cursor around the dispatch.
    */
   private void importButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importButtonActionPerformed
      if (dataTableModel != null) {
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         Entity selectedEntity = importTemplateUi.getSelectedEntity();

         if (selectedEntity == Entity.EMPLOYEE) {
            importEmployees();
         }
         else if (selectedEntity == Entity.ASSET) {
            importAssets();
         }
         else if (selectedEntity == Entity.LOCATION) {
            importLocations();
         }
         else if (selectedEntity == Entity.TASK) {
            importTasks();
         }
         else if (selectedEntity == Entity.LOCATION_TASK_RESTRICTIONS) {
            importLocationTaskRestrictions();
         }
         // Restored when the dispatch returns; for worker-based imports this is before the
         // background work ends, while the restrictions import has already finished by then.
         this.setCursor(Cursor.getDefaultCursor());
      }
      else {
         // dataTableModel is null only before any load has completed.
         JOptionPane.showMessageDialog(this, "No record is selected for import.");
      }
   }//GEN-LAST:event_importButtonActionPerformed

   /**
    * Before any load completes there is no model, so both select buttons do nothing.
    */
   private void selectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAllButtonActionPerformed
      if (dataTableModel != null) {
         dataTableModel.selectAll();
      }
   }//GEN-LAST:event_selectAllButtonActionPerformed

   private void deSelectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deSelectAllButtonActionPerformed
      if (dataTableModel != null) {
         dataTableModel.deselectAll();
      }
   }//GEN-LAST:event_deSelectAllButtonActionPerformed

   private void loadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadButtonActionPerformed
      loadFileData();
   }//GEN-LAST:event_loadButtonActionPerformed

   private void browseDirectoryRadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_browseDirectoryRadioButtonItemStateChanged

      // Runs on both selection and deselection of the directory button, keeping the list visible
      // only in directory mode.
      fileListPanel.setVisible(browseDirectoryRadioButton.isSelected());
   }//GEN-LAST:event_browseDirectoryRadioButtonItemStateChanged

   /**
    * Shared runner for the four worker-based imports. It refuses an empty selection, then calls
    * importData on a SwingWorker thread and reports the outcome on the event thread in done().
    */
   private void processImport(final ImportProcess<?> importProcess) {
      // getData is evaluated here for the count and again inside importData, so the selection is
      // read twice.
      if (importProcess.getData().size() > 0) {
         final ImportProgressDialog importProgressDialog =
            new ImportProgressDialog(this);

         SwingWorker<String, String> worker = new SwingWorker<String, String>() {

            // Holds the text importData returns; any non-blank text is treated as a failure report
            // rather than success.
            String debugMessage = "";

            @Override
            protected String doInBackground() throws Exception {
               debugMessage = importProcess.importData(ImportPanel.this);
               return debugMessage;
            }

            @Override
            protected void done() {
               try {
                  get();
               }
               catch (InterruptedException | ExecutionException e) {
                  e.printStackTrace();
                  // For an ExecutionException the cause is the exception importData threw, so its
                  // text ends up in the shown message.
                  debugMessage = "The import failed.\n" + e.getCause();
               }
               // Null or whitespace means success: the dialog shows the finish message and the
               // file is re-read, which rebuilds the table and resets the checked rows.
               if (debugMessage != null && !debugMessage.trim().isEmpty()) {
                  importProgressDialog.closeDialog();
                  showErrorMessage(debugMessage, false);
               }
               else {
                  importProgressDialog.finishProgress(
                     importProcess.getDataLabel() + " records are imported successfully.");
                  // Reloading the file re-parses every row, so the table reflects the current
                  // state after the import.
                  loadFileData();
               }
            }

            @Override
            protected void process(List<String> chunks) {
               // Prints any published progress chunks to standard error.
               for (String chunk : chunks) {
                  System.err.println(chunk);
               }
            }
         };

         // The worker starts before the dialog is shown, so the work is already underway even if
         // setVisible blocks until the dialog closes.
         worker.execute();
         importProgressDialog.setVisible(true);
      }
      else {
         // Uses the entity label from CustomLabelManager, e.g. "No Employee record is selected for
         // import." if that is the label.
         JOptionPane.showMessageDialog(this, "No " +
            importProcess.getDataLabel() + " record is selected for import.");
      }
   }

   /**
    * Binds the generic runner to employees; the list's element type comes from this call site, so
    * the last load must have built an employee model.
    */
   private void importEmployees() {
      processImport(new ImportProcess<Employee>() {

         public ArrayList<Employee> getData() {
            return dataTableModel.getSelectedWorkMaxDtoList();
         }

         public String getDataLabel() {
            return CustomLabelManager.getEmployeeLabel();
         }

         public String importData(Component parentComponent) throws IOException {
            // Runs on the worker thread, where getData is read again for the actual import.
            return EmployeeDataManager.getInstance().importData(getData(), parentComponent, false);
         }
      });
   }

   /**
    * Same binding as importEmployees, for assets and AssetDataManager.
    */
   private void importAssets() {
      processImport(new ImportProcess<Asset>() {

         public ArrayList<Asset> getData() {
            return dataTableModel.getSelectedWorkMaxDtoList();
         }

         public String getDataLabel() {
            return CustomLabelManager.getAssetLabel();
         }

         public String importData(Component parentComponent) throws IOException {
            return AssetDataManager.getInstance().importData(getData(), parentComponent, false);
         }
      });
   }

   /**
    * Same binding as importEmployees, for locations and LocationDataManager.
    */
   private void importLocations() {
      processImport(new ImportProcess<Location>() {

         public ArrayList<Location> getData() {
            return dataTableModel.getSelectedWorkMaxDtoList();
         }

         public String getDataLabel() {
            return CustomLabelManager.getLocationLabel();
         }

         public String importData(Component parentComponent) throws IOException {
            return LocationDataManager.getInstance().importData(getData(), parentComponent, false);
         }
      });
   }

   /**
    * Unlike the other entities, this import runs synchronously on the calling event thread with no
    * progress dialog, and an empty returned message means success.
    */
   private void importLocationTaskRestrictions() {
      if (dataTableModel != null) {
         ArrayList<LocationTask> locationTaskList =
            dataTableModel.getSelectedWorkMaxDtoList();
         if (locationTaskList.size() > 0) {
            try {
               String debugMessage = WorkMaxDataManager.getInstance().importLocationTaskRestrictions(locationTaskList, this, false);
               if (debugMessage.isEmpty()) {
                  JOptionPane.showMessageDialog(this,
                     TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING +
                     " records are imported successfully.");
               }
               else {
                  showErrorMessage(debugMessage, false);
               }
            }
            catch (IOException e) {
               e.printStackTrace();
               // An IOException from the import is shown through Utils with the restrictions
               // display string, instead of the plain error box.
               Utils.showExceptionDialog(e,
                  TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING);
            }
         }
         else {
            JOptionPane.showMessageDialog(this, "No " + 
               TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING + 
               " record is selected for import.");
         }
      }
      else {
         JOptionPane.showMessageDialog(this, "No " + 
            TemplateConstants.ENTITY_LOCATION_TASK_RESTRICTIONS_DISPLAY_STRING + 
            " record is selected for import.");
      }
   }

   /**
    * Same binding as importEmployees, for tasks and TaskDataManager.
    */
   private void importTasks() {
      processImport(new ImportProcess<Task>() {

         public ArrayList<Task> getData() {
            return dataTableModel.getSelectedWorkMaxDtoList();
         }

         public String getDataLabel() {
            return CustomLabelManager.getTaskLabel();
         }

         public String importData(Component parentComponent) throws IOException {
            return TaskDataManager.getInstance().importData(getData(), parentComponent, false);
         }
      });
   }

   /**
    * Captures only the browse mode and path into a fresh template; other template settings are
    * filled elsewhere.
    */
   public ImportTemplate getImportTemplate() {
      ImportTemplate importTemplate = new ImportTemplate();
      if (browseDirectoryRadioButton.isSelected()) {
         importTemplate.setBrowseType(1);
      }
      else {
         importTemplate.setBrowseType(0);
      }
      importTemplate.setCsvFileOrDirPath(pathField.getText());
      return importTemplate;
   }

   /**
    * Restores the browse mode and path from a template. A null template changes nothing, and the
    * data table is always emptied, so the user must Load again after switching templates.
    */
   public void setImportTemplate(ImportTemplate importTemplate) {
      if (importTemplate != null) {
         if (importTemplate.getBrowseType() == 1) {
            // Changing the radio selection fires the item listener, which shows or hides the file
            // list to match.
            browseDirectoryRadioButton.setSelected(true);
         }
         else {
            browseFileRadioButton.setSelected(true);
         }
         if (importTemplate.getCsvFileOrDirPath() == null ||
            importTemplate.getCsvFileOrDirPath().isEmpty()) {
            // A null or empty path empties the path field and the file list, but leaves the browse
            // mode just set.
            clear();
         }
         else {
            File selectedFile = new File(importTemplate.getCsvFileOrDirPath());
            // A path that no longer exists still shows up as a single file-name row; the error
            // only appears when Load is pressed.
            displayFiles(selectedFile);
         }
         if (dataTableModel != null) {
            dataTableModel.clear();
         }
      }
   }

   /**
    * Empties the path field and the file list; the data table is left as it is.
    */
   private void clear() {
      pathField.setText("");
      if (fileListTableModel.getData() != null) {
         // getData returns the model's own list, so clearing it here mutates the model directly,
         // and the change event is fired manually.
         fileListTableModel.getData().clear();
         fileListTableModel.fireTableDataChanged();
      }
   }

   /**
    * Empties the current entity model's rows while keeping the model installed.
    */
   private void clearDataTable() {
      if (dataTableModel != null) {
         dataTableModel.clear();
      }
   }

   /**
    * A read-only, single-column String model backing the file list. It owns its own list, which
    * setData refills by copying.
    */
   private class FileListTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;
      private ArrayList<String> tableData = new ArrayList<String>();

      public FileListTableModel() {
      }

      @Override
      public int getColumnCount() {
         return 1;
      }

      @Override
      public String getColumnName(int colIndx) {
         // The header reads "Files" when more than one row is present, otherwise "File" (including
         // the empty case).
         if (tableData.size() > 1) {
            return "Files";
         }
         return "File";
      }

      @Override
      public int getRowCount() {
         return tableData.size();
      }

      @Override
      public Class getColumnClass(int colIndx) {
         return String.class;
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return false;
      }

      @Override
      public Object getValueAt(int rowIndx, int colIndx) {
         String value = "";
         // Any other column, or a row past the end, yields an empty string instead of throwing.
         if (colIndx == 0 && rowIndx < tableData.size()) {
            value = tableData.get(rowIndx);
         }
         return value;
      }

      public void setData(ArrayList<String> newData) {
         tableData.clear();
         // A null argument simply leaves the table empty.
         if (newData != null) {
            for (String value : newData) {
               tableData.add(value);
            }
         }
         fireTableDataChanged();
      }

      public ArrayList<String> getData() {
         return tableData;
      }
   }

   /**
    * Builds the employee table in two phases: load() asks EmployeeDataManager to prepare data for
    * the field list, and loadCompleted() parses each row. Rows with parse errors are left out and
    * reported, and Load is re-enabled whatever the outcome.
    */
   private void displayEmployeeFileData(final ArrayList<Field> fieldList, final ArrayList<String[]> employeeDataList) {
      LoadingTask loadingTask = new LoadingTask() {

         // A failure in load() is stored here rather than thrown, and loadCompleted checks it
         // first.
         private IOException ioe;

         @Override
         public String getLoadingMessage() {
            return "Loading " + CustomLabelManager.getEmployeeLabel() + " Data from WorkMax...";
         }

         @Override
         public void load() {
            try {
               EmployeeDataManager.getInstance().loadImportData(fieldList, employeeDataList);
            }
            catch (IOException e) {
               ioe = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (ioe == null) {
               try {
                  String errorMessage = "";
                  // Counts 1-based positions in the row list handed to this task, so "(3)" is the
                  // third row in that list.
                  int lineNumber = 0;
                  ArrayList<Employee> employeeList = new ArrayList<Employee>();
                  for (String[] employeeData : employeeDataList) {
                     lineNumber++;
                     Employee employee = EmployeeParser.parseEmployee(fieldList, employeeData);
                     if (!employee.getParsingErrorReport().parsingErrorExists()) {
                        employeeList.add(employee);
                     }
                     else {
                        // A rejected row is reported as its position, the row rebuilt with the
                        // current delimiter settings, and then the parser's error list.
                        errorMessage += "(" + lineNumber + ") " +
                           convertArrayToDelimiterSeparatedString(employeeData) + "\n";
                        errorMessage += employee.getParsingErrorReport().listParsingError() + "\n";
                     }
                  }
                  // Only rows without parsing errors reach the model, so rejected rows can never
                  // be checked or imported.
                  dataTableModel = new EmployeeTableModel(employeeList, fieldList, false);
                  fileDataTable.setModel(dataTableModel);
                  autoResizeAllColumns();
                  if (!errorMessage.trim().isEmpty()) {
                     showErrorMessage(errorMessage, true);
                  }
               }
               catch (IOException e) {
                  Utils.showExceptionDialog("Could not load " + CustomLabelManager.getEmployeeLabel() + " Data!", e);
               }
            }
            else {
               Utils.showExceptionDialog("Could not load " + CustomLabelManager.getEmployeeLabel() + " Data!", ioe);
            }
            // Pairs with the setLoadEnabled(false) in displayFileData; it is reached on every path
            // through loadCompleted.
            setLoadEnabled(true);
         }
      };

      importTemplateUi.runLoadingTask(loadingTask);
   }

   /**
    * Rebuilds a row for error messages by wrapping each value in the escape character and
    * following each with the delimiter, including the last. For example ["12","Smith"] with escape
    * " and delimiter , gives "12","Smith", and an empty array gives an empty string.
    */
   public String convertArrayToDelimiterSeparatedString (String[] array) {
      String escapeChar = importSettingsPanel.getExportSettings().getEscapeCharacter();
      String delimiterCharacter = importSettingsPanel.getExportSettings().getDelimiterCharacter();
      String delimiterSeparatedString = "";
      for (String string : array) {
         delimiterSeparatedString += escapeChar + string + escapeChar + delimiterCharacter;
      }
      return delimiterSeparatedString;
   }

   /**
    * Same two-phase flow as the employee version, using AssetDataManager, AssetParser and
    * AssetTableModel; a parser IOException likewise aborts the whole loop.
    */
   private void displayAssetFileData(final ArrayList<Field> fieldList, final ArrayList<String[]> assetDataList) {
      LoadingTask loadingTask = new LoadingTask() {

         private IOException ioe;

         @Override
         public String getLoadingMessage() {
            return "Loading " + CustomLabelManager.getAssetLabel() + " Data from WorkMax...";
         }

         @Override
         public void load() {
            try {
               AssetDataManager.getInstance().loadImportData(fieldList, assetDataList);
            }
            catch (IOException e) {
               ioe = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (ioe == null) {
               try {
                  String errorMessage = "";
                  int lineNumber = 0;
                  ArrayList<Asset> assetList = new ArrayList<Asset>();
                  for (String[] assetData : assetDataList) {
                     lineNumber++;
                     Asset asset = AssetParser.parseAsset(fieldList, assetData);
                     if (!asset.getParsingErrorReport().parsingErrorExists()) {
                        assetList.add(asset);
                     }
                     else {
                        errorMessage += "(" + lineNumber + ") " +
                           convertArrayToDelimiterSeparatedString(assetData) + "\n";
                        errorMessage += asset.getParsingErrorReport().listParsingError() + "\n";
                     }
                  }
                  dataTableModel = new AssetTableModel(assetList, fieldList, false);
                  fileDataTable.setModel(dataTableModel);
                  autoResizeAllColumns();
                  if (!errorMessage.trim().isEmpty()) {
                     showErrorMessage(errorMessage, true);
                  }
               }
               catch (IOException e) {
                  Utils.showExceptionDialog("Could not load " + CustomLabelManager.getAssetLabel() + " Data!", e);
               }
            }
            else {
               Utils.showExceptionDialog("Could not load " + CustomLabelManager.getAssetLabel() + " Data!", ioe);
            }
            setLoadEnabled(true);
         }
      };

      importTemplateUi.runLoadingTask(loadingTask);
   }

   /**
    * Same two-phase flow as the employee version, but a parser IOException only rejects its own
    * row, and the loop continues.
    */
   private void displayLocationFileData(final ArrayList<Field> fieldList,
      final ArrayList<String[]> locationDataList) {
      LoadingTask loadingTask = new LoadingTask() {

         private IOException ioe;

         @Override
         public String getLoadingMessage() {
            return "Loading " + CustomLabelManager.getLocationLabel() + " Data from WorkMax...";
         }

         @Override
         public void load() {
            try {
               LocationDataManager.getInstance().loadImportData(fieldList, locationDataList);
            }
            catch (IOException e) {
               e.printStackTrace();
               ioe = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (ioe == null) {
               String errorMessage = "";
               int lineNumber = 0;
               ArrayList<Location> locationList = new ArrayList<Location>();
               for (String[] locationData : locationDataList) {
                  lineNumber++;
                  // Stays null when the parser throws, and that row is then reported as "Failed to
                  // parse the data".
                  Location location = null;
                  try {
                     location = LocationParser.parseLocation(fieldList, locationData);
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                  }
                  if (location == null) {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(locationData) + "\n";
                     errorMessage += "Failed to parse the data\n";
                  }
                  else if (!location.getParsingErrorReport().parsingErrorExists()) {
                     locationList.add(location);
                  }
                  else {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(locationData) + "\n";
                     errorMessage += location.getParsingErrorReport().listParsingError() + "\n";
                  }
               }
               dataTableModel = new LocationTableModel(locationList, fieldList, false);
               fileDataTable.setModel(dataTableModel);
               autoResizeAllColumns();
               if (!errorMessage.trim().isEmpty()) {
                  showErrorMessage(errorMessage, true);
               }
            }
            else {
               // This failure goes through the Utils overload that takes the exception and an
               // entity label.
               Utils.showExceptionDialog(ioe, CustomLabelManager.getLocationLabel());
            }
            setLoadEnabled(true);
         }
      };

      importTemplateUi.runLoadingTask(loadingTask);
   }

   /**
    * Same per-row handling as the location version; load() prepares both location and task data
    * through WorkMaxDataManager before parsing.
    */
   private void displayLocationTaskRestrictionsFileData(final ArrayList<Field> fieldList,
      final ArrayList<String[]> locationTaskDataList) {
      LoadingTask loadingTask = new LoadingTask() {

         private IOException ioe;

         @Override
         public String getLoadingMessage() {
            return "Loading " + CustomLabelManager.getLocationLabel() + " and " + CustomLabelManager.getTaskLabel() + " Data from WorkMax...";
         }

         @Override
         public void load() {
            try {
               WorkMaxDataManager.getInstance()
                  .loadLocationTaskRestrictionsImportData(fieldList, locationTaskDataList);
            }
            catch (IOException e) {
               e.printStackTrace();
               ioe = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (ioe == null) {
               String errorMessage = "";
               int lineNumber = 0;
               ArrayList<LocationTask> locationTaskList = new ArrayList<LocationTask>();
               for (String[] locationTaskData : locationTaskDataList) {
                  lineNumber++;
                  LocationTask locationTask = null;
                  try {
                     locationTask = LocationTaskParser.parseLocationTask(fieldList, locationTaskData);
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                  }
                  if (locationTask == null) {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(locationTaskData) + "\n";
                     errorMessage += "Failed to parse the data\n";
                  }
                  else if (!locationTask.getParsingErrorReport().parsingErrorExists()) {
                     locationTaskList.add(locationTask);
                  }
                  else {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(locationTaskData) + "\n";
                     errorMessage += locationTask.getParsingErrorReport().listParsingError() + "\n";
                  }
               }
               // This model is built from the valid rows and fields only, with no third argument.
               dataTableModel = new LocationTaskTableModel(locationTaskList, fieldList);
               fileDataTable.setModel(dataTableModel);
               autoResizeAllColumns();
               if (!errorMessage.trim().isEmpty()) {
                  showErrorMessage(errorMessage, true);
               }
            }
            else {
               Utils.showExceptionDialog(ioe, CustomLabelManager.getLocationLabel() + " and " + 
                  CustomLabelManager.getTaskLabel());
            }
            setLoadEnabled(true);
         }
      };

      importTemplateUi.runLoadingTask(loadingTask);
   }

   /**
    * Same per-row handling as the location version, using TaskDataManager, TaskParser and
    * TaskTableModel.
    */
   private void displayTaskFileData(final ArrayList<Field> fieldList,
      final ArrayList<String[]> taskDataList) {
      LoadingTask loadingTask = new LoadingTask() {

         private IOException ioe;

         @Override
         public String getLoadingMessage() {
            return "Loading " + CustomLabelManager.getTaskLabel() + " Data from WorkMax...";
         }

         @Override
         public void load() {
            try {
               TaskDataManager.getInstance().loadImportData(fieldList, taskDataList);
            }
            catch (IOException e) {
               e.printStackTrace();
               ioe = e;
            }
         }

         @Override
         public void loadCompleted() {
            if (ioe == null) {
               String errorMessage = "";
               int lineNumber = 0;
               ArrayList<Task> taskList = new ArrayList<Task>();
               for (String[] taskData : taskDataList) {
                  lineNumber++;
                  Task task = null;
                  try {
                     task = TaskParser.parseTask(fieldList, taskData);
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                  }
                  if (task == null) {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(taskData) + "\n";
                     errorMessage += "Failed to parse the data\n";
                  }
                  else if (!task.getParsingErrorReport().parsingErrorExists()) {
                     taskList.add(task);
                  }
                  else {
                     errorMessage += "(" + lineNumber + ") " +
                        convertArrayToDelimiterSeparatedString(taskData) + "\n";
                     errorMessage += task.getParsingErrorReport().listParsingError() + "\n";
                  }
               }
               dataTableModel = new TaskTableModel(taskList, fieldList, false);
               fileDataTable.setModel(dataTableModel);
               autoResizeAllColumns();
               if (!errorMessage.trim().isEmpty()) {
                  showErrorMessage(errorMessage, true);
               }
            }
            else {
               Utils.showExceptionDialog(ioe, CustomLabelManager.getTaskLabel());
            }
            setLoadEnabled(true);
         }
      };

      importTemplateUi.runLoadingTask(loadingTask);
   }

   /**
    * Public entry point for raw rows: it disables Load, empties the current table, reads the
    * entity and selected fields at this moment, and starts that entity's loading task.
    */
   public void displayFileData(ArrayList<String[]> dataList) {
      setLoadEnabled(false);
      clearDataTable();
      Entity entity = importTemplateUi.getSelectedEntity();
      // The fields chosen now are captured for both parsing and the new table's columns; later
      // changes need another Load.
      ArrayList<Field> fieldList = fieldsPanel.getTemplateFields().getSelectedFieldList();
      if (entity == Entity.EMPLOYEE) {
         displayEmployeeFileData(fieldList, dataList);
      }
      else if (entity == Entity.LOCATION) {
         displayLocationFileData(fieldList, dataList);
      }
      else if (entity == Entity.TASK) {
         displayTaskFileData(fieldList, dataList);
      }
      else if (entity == Entity.ASSET) {
         displayAssetFileData(fieldList, dataList);
      }
      else if (entity == Entity.LOCATION_TASK_RESTRICTIONS) {
         displayLocationTaskRestrictionsFileData(fieldList, dataList);
      }
   }

   /**
    * Pairs the selected records, their display label and the import call, so processImport can run
    * any entity the same way.
    */
   private interface ImportProcess<W extends WorkMaxDto> {

      ArrayList<W> getData();

      String getDataLabel();

      String importData(Component parentComponent) throws IOException;
   }

   /**
    * Shows non-empty text in a scrollable, read-only error dialog; an empty message shows nothing.
    */
   private void showErrorMessage(String errorMessage, boolean loadingExcluded) {
      if (!errorMessage.isEmpty()) {
         if (loadingExcluded) {
            // Used for parse rejections, where the listed rows were loaded without those records.
            errorMessage = "Following records have invalid value.\nThese records are not included for import.\n\n" + errorMessage;
         }
         JTextArea textArea = new JTextArea(10, 50);
         textArea.setWrapStyleWord(false);
         // Wrapping is off, so long rebuilt rows scroll sideways instead of breaking across lines.
         textArea.setLineWrap(false);
         textArea.setEditable(false);
         textArea.setText(errorMessage);
         // Moves the caret to the start so the dialog opens scrolled to the top, not the end of
         // the text.
         textArea.setCaretPosition(0);
         JScrollPane scrollPane = new JScrollPane(textArea);
         scrollPane.setPreferredSize(new Dimension(500, 200));
         JOptionPane.showMessageDialog(this, scrollPane, "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   public void setImportSettingsPanel(ImportSettingsPanel importSettingsPanel) {
      this.importSettingsPanel = importSettingsPanel;
   }

   public void setFieldsPanel(FieldsPanel fieldsPanel) {
      this.fieldsPanel = fieldsPanel;
   }

   public void setImportTemplateUi(ImportTemplateUi importTemplateUi) {
      this.importTemplateUi = importTemplateUi;
   }

   /**
    * Enables or disables loading in both ImportTemplateUi and this panel's Load button, so a
    * second load cannot start while one is running.
    */
   public void setLoadEnabled(boolean enabled) {
      importTemplateUi.setLoadEnabled(enabled);
      loadButton.setEnabled(enabled);
   }

   /**
    * Sizes the data table's columns after each model change. Column 0 is fixed at 20 pixels and
    * column 1 at 90, the rest fit their content, and any remaining column wider than 300 pixels is
    * capped at that preferred width.
    */
   private void autoResizeAllColumns() {
      if (fileDataTable.getColumnCount() > 0) {
         fileDataTable.getColumnModel().getColumn(0).setMaxWidth(20);
         fileDataTable.getColumnModel().getColumn(0).setMinWidth(20);
         if (fileDataTable.getColumnCount() > 1) {
            fileDataTable.getColumnModel().getColumn(1).setMaxWidth(90);
            fileDataTable.getColumnModel().getColumn(1).setMinWidth(90);
         }
         // Columns are fitted to their content first, so the check below compares each
         // content-fitted width against the cap.
         TableUtils.autoResizeAllColumns(fileDataTable);
         int prefferedWidth = 300;
         for (int column = 1; column < fileDataTable.getColumnCount(); column++) {
            // For example, a column fitted to 450 pixels gets a preferred width of 300, while one
            // at 120 keeps its width; column 1 is unaffected, since its maximum is 90.
            if (fileDataTable.getColumnModel().getColumn(column).getWidth() > prefferedWidth) {
               fileDataTable.getColumnModel().getColumn(column)
                  .setPreferredWidth(prefferedWidth);
            }
         }
      }
   }
}
