/*
 * Builds a read-only, single-column Swing view of one form submission. For each field, in the
 * given order, it finds the matching answer and stacks a bold question label above a component
 * showing that answer. Most answer types become JLabels, and tables become HTML. File attachments
 * get a sub-panel of descriptions, images, players or download links. Images, signatures, GPS maps
 * and audio or video players load on their own background threads while a shared loading icon is
 * shown. The whole form is laid out in the constructor, and the JavaFX players made along the way
 * are tracked for destroy().
 */
package com.galleto.interfaces.file.gui.forms;

import com.galleto.images.ImageResources;
import com.galleto.interfaces.file.datamanager.MediaStore;
import com.galleto.interfaces.file.dto.AnswerData;
import com.galleto.interfaces.file.dto.EmbeddedImage;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.FormTable;
import com.galleto.interfaces.file.dto.GPS;
import com.galleto.interfaces.file.dto.Media;
import com.galleto.interfaces.file.dto.Signature;
import com.galleto.interfaces.file.dto.TableColumn;
import com.galleto.timesuite.utils.TimeSuiteUtils;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.media.MediaPlayer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FormPanel extends JPanel
{
    /**
     * Source of the answers; getFormItem searches its answer list once per field.
     */
    private FormSubmission formSubmission;
    /**
     * Shared by every addFormItemComponent call, so gridy works as the running row counter of the
     * one-column layout. Each label or component placed moves it down by one.
     */
    private GridBagConstraints constraints;
    /**
     * Question labels are bold and sit flush on the component below them. Components get a bottom
     * inset of 10 pixels, which separates one question from the next.
     */
    private static Font labelFont            = new Font("Tahoma", Font.BOLD, 12);
    private static Insets labelInsets        = new Insets(0, 0, 0, 0);
    private static Insets componentInsets    = new Insets(0, 0, 10, 0);

    /**
     * Every media control this panel made, so destroy() stops each player. They are added from
     * background threads.
     */
    private final List<MediaControl> mediaControlList = Collections.synchronizedList(new ArrayList<MediaControl>());
    /**
     * Static, so shared by every FormPanel: the URL looked up for a media UUID is reused by later
     * panels instead of being asked for again. Entries are never removed; the map is filled from
     * background threads.
     */
    private static ConcurrentHashMap<String,URL> mediaUrlMap = new ConcurrentHashMap<>();
    /**
     * Decides which answers are shown and in what order; a null list leaves the panel empty.
     */
    private ArrayList<Field> fieldList;
    
    /**
     * Bounding size for scaled images, signatures and the video player; audio uses the same width.
     */
    private static final int MEDIA_WIDTH = 500;
    private static final int MEDIA_HEIGHT = 375;
    /**
     * One icon instance, shown by every async label and panel until its content arrives.
     */
    private static final ImageIcon LOADING_IMAGE_ICON = new ImageIcon(ImageResources.loading);
    
    static
    {
        // Keeps the JavaFX runtime alive after its last window closes. Without this, a later
        // FormPanel could no longer create JFXPanels or players once earlier ones were disposed.
        Platform.setImplicitExit(false);
    }
    
    public FormPanel(FormSubmission formSubmission, ArrayList<Field> fieldList)
    {
        this.fieldList = fieldList;
        this.formSubmission = formSubmission;
        // Set up before buildForm runs, because buildForm places every row through these
        // constraints.
        this.constraints = new GridBagConstraints();
        
        constraints.anchor      = GridBagConstraints.WEST;
        // Column 0 only, stretched horizontally; weighty 1 spreads spare vertical space across the
        // rows instead of bunching them at the centre.
        constraints.fill        = GridBagConstraints.HORIZONTAL;
        constraints.gridheight  = 1;
        constraints.gridwidth   = 1;
        constraints.gridx       = 0;
        constraints.gridy       = 0;
        constraints.weightx     = 1;
        constraints.weighty     = 1;
        
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setBackground(Color.WHITE);
        this.setLayout(new GridBagLayout());
        this.buildForm();
    }
    
    private void buildForm()
    {
        // Fields are shown in list order. A field with no matching answer gets no label and no row
        // at all.
        if (fieldList != null)
        {
            for (Field field : fieldList)
            {
                AnswerData formItem = this.getFormItem(field);
                if (formItem != null)
                {
                    this.addFormItemComponents(formItem);
                }
            }
        }
    }
    
    /**
     * Linear search that returns the first answer whose control id or form definition id equals
     * the field id. If both ids of different answers match, the earlier answer in the list wins;
     * null means unanswered.
     */
    private AnswerData getFormItem(Field field)
    {
        ArrayList<AnswerData> formItems = formSubmission.getAnswerDataList();
        for (AnswerData formItem : formItems)
        {
            if (formItem.getControlId().equals(field.getId()) || formItem.getFormDefinitionId().equals(field.getId()))
            {
                return formItem;
            }
        }
        
        return null;
    }
    
    /**
     * Places the label, then the component, each on its own row, and skips whichever is null.
     * gridy advances only for what was added: the first item takes rows 0 and 1, and the next
     * label lands on row 2.
     */
    private void addFormItemComponent(String label, JComponent component)
    {
        if (label != null)
        {
            constraints.insets = labelInsets;
            this.add(this.createItemLabel(label), constraints);
            constraints.gridy++;
        }
        
        if (component != null)
        {
            constraints.gridheight = 1;
            constraints.insets = componentInsets;
            this.add(component, constraints);
            constraints.gridy++;
        }
    }
    
    private void addFormItemComponents(AnswerData formItem)
    {
        if (formItem != null)
        {
            // The question text becomes the label, so an answer with a null question shows only
            // its component.
            this.addFormItemComponent(formItem.getQuestion(), this.createItemComponent(formItem));
        }
    }

    private JComponent createItemComponent(AnswerData formItem)
    {
        // Default for any type not handled below, so the row still holds an empty label.
        JComponent component = new JLabel("");
        
        if (formItem != null)
        {
            switch (formItem.getType())
            {
                case CHECK_BOX:
                    component = this.createCheckBoxComponent(formItem);
                    break;
                case DATE_TIME:
                    component = this.createDateComponent(formItem);
                    break;
                case EMBEDDED_IMAGE:
                    component = this.createEmbeddedMediaComponent(formItem);
                    break;
                case FILE:
                    component = this.createFileComponent(formItem);
                    break;
                case RADIO:
                    component = this.createRadioComponent(formItem);
                    break;
                case SELECT:
                    component = this.createSelectComponent(formItem);
                    break;
                case SIGNATURE:
                    component = this.createSignatureComponent(formItem);
                    break;
                case TABLE:
                    component = this.createTableComponent(formItem);
                    break;
                case TEXT:
                    component = this.createTextComponent(formItem);
                    break;
                case TEXT_AREA:
                    component = this.createTextAreaComponent(formItem);
                    break;
                case GPS:
                    component = this.createGpsComponent(formItem);
                    break;
            }
        }
        
        return component;
    }
    
    private JLabel createItemLabel(String text)
    {
        // The HTML wrapper makes Swing render the text as HTML, which lets long questions wrap to
        // the panel width.
        JLabel label = new JLabel("<html>" + text + "</html>");
        label.setFont(labelFont);
        return label;
    }
    
    /**
     * Only the first answer is used, and it must be a String. A null, empty or blank answer leaves
     * the label with no text. The text is escaped because it is placed inside an HTML label.
     */
    private JLabel createTextComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        ArrayList<Object> answerList = formItem.getAnswer();
        
        if (answerList != null && answerList.size() > 0)
        {
            String answer = (String)answerList.get(0);
            if (answer != null && !answer.trim().isEmpty())
            {
                label.setText("<html>" + escapeHtml(answer) + "</html>");
            }
        }
        
        return label;
    }
    
    /**
     * Escapes the five HTML-special characters so user text shows as typed inside an HTML label,
     * for example "a<b" becomes "a&lt;b". A null gives an empty string.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    /**
     * Selected options are stored and shown the same way as plain text.
     */
    private JLabel createSelectComponent(AnswerData formItem)
    {
        return this.createTextComponent(formItem);
    }
    
    private JLabel createRadioComponent(AnswerData formItem)
    {
        return this.createTextComponent(formItem);
    }
    
    /**
     * Joins every answer's toString with ", " and then strips the trailing separator. For example,
     * ["Red", "Blue"] builds "Red, Blue, " and becomes "Red, Blue". An empty list leaves "", which
     * is shorter than 2 characters and gives no text. The label is plain text, not HTML, so
     * nothing is escaped here.
     */
    private JLabel createCheckBoxComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        ArrayList<Object> answerList = formItem.getAnswer();
        
        if (answerList != null)
        {
            String answer = "";
            for (int i = 0; i < answerList.size(); i++)
            {
                answer += answerList.get(i).toString() + ", ";
            }
            
            if (answer.length() >= 2)
            {
                answer = answer.substring(0, answer.length() - 2);
            }
            
            if (!answer.trim().isEmpty())
            {
                label.setText(answer);
            }
        }
        
        return label;
    }
    
    private JLabel createTextAreaComponent(AnswerData formItem)
    {
        return this.createTextComponent(formItem);
    }
    
    /**
     * The label is returned at once with the loading icon. A new thread fetches the first answer's
     * signature media, scaled to 500 x 375, and replaces the icon with the image, or with no icon
     * when none comes back.
     */
    private JLabel createSignatureComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        
        if (formItem != null)
        {
            final ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                label.setIcon(LOADING_IMAGE_ICON);
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Signature signature = (Signature)answerList.get(0);
                        Media media = signature.getSignatureMedia();
                        
                        BufferedImage image = MediaStore.getInstance().getAsScaledImage(media, MEDIA_WIDTH, MEDIA_HEIGHT);
                        if (image != null)
                        {
                            label.setIcon(new ImageIcon(image));
                        }
                        else
                        {
                            label.setIcon(null);
                        }
                    }
                });
                thread.start();
            }
        }
        
        return label;
    }
    
    /**
     * The first answer must be a FormSubmission.DateTime, and its toString is the text shown.
     */
    private JLabel createDateComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        if (formItem != null)
        {
            ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                FormSubmission.DateTime dateTime = (FormSubmission.DateTime)answerList.get(0);
                if (dateTime != null)
                {
                    label.setText(dateTime.toString());
                }
            }
        }
        return label;
    }
    
    /**
     * Renders the first answer, a FormTable, as one HTML table: a bold header row of column names,
     * then one row per row list. For example, 2 columns and 3 rows give 4 table rows.
     */
    private JLabel createTableComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        // Keeps the table at the top of its cell when the row is taller than the table.
        label.setVerticalAlignment(SwingConstants.TOP);
        if (formItem != null)
        {
            ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                FormTable formTable = (FormTable)answerList.get(0);
                
                // The table background is the grey and every cell is white; with cellspacing 1,
                // the grey shows through as 1-pixel grid lines between the cells.
                final String TABLE = "<table style='border: 1px #dbdbdb solid; background-color: #dbdbdb;' width='100%' cellspacing='1' cellpadding='2'>";
                final String TD = "<td valign:top style='background-color: white;'>";
                
                StringBuilder html = new StringBuilder();
                html.append("<html>");
                html.append(TABLE);
                html.append("<tr>");
                for (TableColumn column : formTable.getColumnList())
                {
                    html.append(TD).append("<b>").append(column.getName()).append("</b>").append("</td>");
                }
                html.append("</tr>");
                
                for (ArrayList<String> row : formTable.getRowList())
                {
                    html.append("<tr>");
                    for (String cell : row)
                    {
                        // Cell values are escaped, so typed markup shows as text rather than being
                        // rendered.
                        html.append(TD).append(escapeHtml(cell)).append("</td>");
                    }
                    html.append("</tr>");
                }
                
                html.append("</table>");
                html.append("</html>");
                
                label.setText(html.toString());
            }
        }
        
        return label;
    }
    
    /**
     * The first answer must be a list of Media. Each entry gets a description row, then a row
     * holding an image, a player, a download link or nothing. It has its own constraints, which
     * shadow the field, and fill NONE, so items keep their natural size at the top left.
     */
    private JPanel createFileComponent(AnswerData formItem)
    {
        JPanel filePanel = new JPanel(new GridBagLayout());
        filePanel.setBackground(Color.WHITE);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor      = GridBagConstraints.NORTHWEST;
        constraints.fill        = GridBagConstraints.NONE;
        constraints.gridheight  = 1;
        constraints.gridwidth   = 1;
        constraints.gridx       = 0;
        constraints.gridy       = 0;
        constraints.weightx     = 1;
        constraints.weighty     = 1;
        
        if (formItem != null)
        {
            ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                ArrayList<Media> mediaList = (ArrayList<Media>)answerList.get(0);
                for (final Media media : mediaList)
                {
                    // Title and notes are joined with " - " only when both are non-blank. For
                    // example, title "Gate" and notes "North side" give "Gate - North side". When
                    // both are blank, an empty row is still added.
                    String description = "";
                    
                    if (media.getTitle() != null && !media.getTitle().trim().isEmpty())
                    {
                        description += media.getTitle();
                    }
                    
                    if (media.getNotes() != null && !media.getNotes().trim().isEmpty())
                    {
                        if (!description.isEmpty())
                        {
                            description += " - ";
                        }
                        
                        description += media.getNotes();
                    }
                    
                    JLabel mediaLabel = new JLabel("<html>" + escapeHtml(description) + "</html>");
                    filePanel.add(mediaLabel, constraints);
                    // First of the two row advances per media entry; the second one, at the end of
                    // the loop, runs for every type, including files that add nothing.
                    constraints.gridy++;
                    
                    // Image media are scaled to 500 x 375 on a new thread while the loading icon
                    // holds the row.
                    if (media.isImageType())
                    {
                        final JLabel imageLabel = new JLabel();
                        imageLabel.setIcon(LOADING_IMAGE_ICON);
                        filePanel.add(imageLabel, constraints);
                        
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                BufferedImage image = MediaStore.getInstance().getAsScaledImage(media, MEDIA_WIDTH, MEDIA_HEIGHT);
                                if (image != null)
                                {
                                    imageLabel.setIcon(new ImageIcon(image));
                                }
                                else
                                {
                                    imageLabel.setIcon(null);
                                }
                            }
                        });
                        thread.start();
                    }
                    else if (media.isVideoType() || media.isAudioType())
                    {
                        // Audio and video start as a loading label inside a flow panel, which acts
                        // as the slot for the player.
                        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                        final JLabel loadingLabel = new JLabel();
                        loadingLabel.setIcon(LOADING_IMAGE_ICON);
                        panel.add(loadingLabel);
                        panel.setBackground(Color.WHITE);
                        filePanel.add(panel, constraints);
     
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The JFXPanel is built on this background thread, then swapped
                                // in for the loading label on the Swing event thread.
                                JFXPanel mediaPanel = createMediaComponent(media);
                                // The swap of the loading label for the player panel runs on the
                                // Swing event thread. revalidate lets the flow panel lay out the
                                // new child.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        panel.remove(loadingLabel);
                                        panel.add(mediaPanel);
                                        panel.revalidate();
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                    else
                    {
                        String fileExtension = media.getFileExtension();
                        // Other files get a hyperlink-style download button, but only when they
                        // have a non-blank extension. The button shows the title, or the file name
                        // when the title is blank.
                        if (fileExtension != null && !fileExtension.trim().isEmpty())
                        {
                            JideButton downloadButton = new JideButton("Download File " + ((media.getTitle() != null && !media.getTitle().trim().isEmpty()) ? media.getTitle() : media.getFileName()));
                            downloadButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
                            downloadButton.setAlwaysShowHyperlink(true);
                            downloadButton.setForegroundOfState(2, TimeSuiteUtils.WM_GREEN);
                            downloadButton.setMargin(new Insets(0, 0, 0, 0));
                            filePanel.add(downloadButton, constraints);
                            
                            downloadButton.addActionListener(new ActionListener()
                            {
                                @Override
                                public void actionPerformed(ActionEvent e)
                                {
                                    // Starts in the user's home folder. Only an approved choice
                                    // triggers the download into the selected folder's absolute
                                    // path; cancelling does nothing.
                                    FolderChooser folderChooser = new FolderChooser(System.getProperty("user.home"));
                                    folderChooser.setRecentListVisible(false);
                                    folderChooser.setPreferredSize(new Dimension(400, 300));
                                    int option = folderChooser.showSaveDialog(FormPanel.this);
                                    if (option == JFileChooser.APPROVE_OPTION)
                                    {
                                        MediaStore.getInstance().download(media, folderChooser.getSelectedFile().getAbsolutePath());
                                    }
                                }
                            });
                        }
                    }
                    
                    constraints.gridy++;
                }
            }
        }
        
        return filePanel;
    }

    /**
     * Like signatures, but the image comes from the first answer's GPS object, and its map image
     * is fetched on a new thread.
     */
    private JLabel createGpsComponent(AnswerData formItem)
    {
        JLabel label = new JLabel();
        
        if (formItem != null)
        {
            final ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                label.setIcon(LOADING_IMAGE_ICON);
                
                final GPS gps = (GPS)answerList.get(0);
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BufferedImage image = gps.getMapImage();
                        if (image != null)
                        {
                            label.setIcon(new ImageIcon(image));
                        }
                        else
                        {
                            label.setIcon(null);
                        }
                    }
                });
                thread.start();
            }
        }
        
        return label;
    }
    
    /**
     * Returns an empty white JFXPanel unless the media is audio or video. Otherwise it sizes the
     * panel and puts a MediaControl for a JavaFX MediaPlayer into its scene.
     */
    private JFXPanel createMediaComponent(Media media)
    {
        JFXPanel panel = new JFXPanel();
        panel.setBackground(Color.WHITE);

        if (media.isVideoType() || media.isAudioType())
        {
            // Video keeps the full 500 x 375 box; audio drops to a height of 35.
            int height = MEDIA_HEIGHT;

            // audio only needs room for the control bar
            if (media.isAudioType())
            {
                height = 35;
            }
            
            panel.setPreferredSize(new Dimension(MEDIA_WIDTH, height));
            panel.setMinimumSize(new Dimension(MEDIA_WIDTH, height));
            
            // Looks up the cached URL by UUID first, so a later panel showing the same media
            // reuses it instead of asking MediaStore again.
            URL url = mediaUrlMap.get(media.getUuid());
            if (url == null)
            {
                url = MediaStore.getS3Url(media);
                mediaUrlMap.put(media.getUuid(), url);
            }
            
            StackPane root = new StackPane();
            MediaPlayer player = new MediaPlayer(new javafx.scene.media.Media(url.toExternalForm()));
            // The control is given the panel height minus 50; for video that is 375 - 50 = 325.
            MediaControl mediaControl = new MediaControl(player, MEDIA_WIDTH, height - 50, media.isVideoType());
            // Recorded here so destroy() can stop this player later.
            mediaControlList.add(mediaControl);

            root.getChildren().add(mediaControl);
            Scene scene = new Scene(root);
            panel.setScene(scene);
        }

        return panel;
    }
    
    /**
     * The first answer must be a list of EmbeddedImage. Each entry that has media gets one label
     * in a single column; GridLayout(0, 1) allows any number of rows. Entries without media add
     * nothing. Each image is scaled and set on its own thread.
     */
    private JPanel createEmbeddedMediaComponent(AnswerData formItem)
    {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setBackground(Color.WHITE);
        
        if (formItem != null)
        {
            ArrayList<Object> answerList = formItem.getAnswer();            
            if (answerList != null && answerList.size() > 0)
            {
                ArrayList<EmbeddedImage> embeddedImageList = (ArrayList<EmbeddedImage>)answerList.get(0);
                for (final EmbeddedImage embeddedImage : embeddedImageList)
                {
                    if (embeddedImage.getMedia() != null)
                    {
                        final JLabel label = new JLabel();
                        label.setIcon(LOADING_IMAGE_ICON);
                        panel.add(label);
                        
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Media media = embeddedImage.getMedia();
                                if (media != null)
                                {
                                    BufferedImage image = MediaStore.getInstance().getAsScaledImage(media, MEDIA_WIDTH, MEDIA_HEIGHT);
                                    if (image != null)
                                    {
                                        label.setIcon(new ImageIcon(image));
                                    }
                                    else
                                    {
                                        label.setIcon(null);
                                    }
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        }
        
        return panel;
    }

    /**
     * Stops every media control made; it must be called when the panel is dropped so their
     * players are released.
     */
    public void destroy()
    {
        // Iterating a synchronized list needs its lock held by hand; otherwise a media thread
        // adding a control during the loop could break the iteration.
        synchronized (mediaControlList)
        {
            for (MediaControl mediaControl : mediaControlList)
            {
                mediaControl.destroy();
            }
        }
    }
}
