/*
 * Main Swing window of the reporter. It is a split pane with a navigation tree on the left and one
 * entity panel on the right, plus File, Edit and Go menus. As the core's FrontendInterface, it
 * receives show, edit and mass-add calls. Each of these builds a panel and installs it through
 * setDisplayedPanel, while tree selections and Go-menu keys are turned back into core.showEntity
 * calls. The shared state is currentView, which drives tab selection, default buttons and the Go
 * menu, and the tree selection, which is kept in step with the displayed entity and tab.
 * reloadNavigation must install a NavTreeModel before tree events are handled, because the
 * handlers cast the model and its nodes to the navigation types.
 */
package com.brivolor.checkpointreporter.ui;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.core.FrontendInterface;
import com.brivolor.checkpointreporter.core.MultiEntityEditor;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointReferrer;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractMutableDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.AbstractMutableEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.AbstractMutableLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationReferrer;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointEditPanel;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointPanel;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorEditPanel;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorPanel;
import com.brivolor.checkpointreporter.ui.competitor.MultiCompetitorEditPanel;
import com.brivolor.checkpointreporter.ui.competitor.NewCompetitorPanel;
import com.brivolor.checkpointreporter.ui.division.DivisionEditPanel;
import com.brivolor.checkpointreporter.ui.division.DivisionPanel;
import com.brivolor.checkpointreporter.ui.event.EventEditPanel;
import com.brivolor.checkpointreporter.ui.event.EventPanel;
import com.brivolor.checkpointreporter.ui.location.LocationEditPanel;
import com.brivolor.checkpointreporter.ui.location.LocationPanel;
import com.brivolor.checkpointreporter.ui.navtree.NavTreeModel;
import com.brivolor.checkpointreporter.ui.navtree.NavTreeNode;
import com.brivolor.checkpointreporter.ui.sighting.AddLocationSightingPanel;
import com.brivolor.checkpointreporter.ui.sighting.MultiSightingEditPanel;
import com.brivolor.checkpointreporter.ui.sighting.SingleSightingEditPanel;
import com.brivolor.checkpointreporter.ui.stage.StageEditPanel;
import com.brivolor.checkpointreporter.ui.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Main GUI form for the Checkpoint Reporter application.
 *
 */
public class ReporterForm extends JFrame implements FrontendInterface {

  /**
   * Shared logger for this class. Most navigation tracing is logged at FINEST, so it only shows
   * when that level is enabled.
   */
  private static final Logger logger = Logger.getLogger(ReporterForm.class.getCanonicalName());

  private JMenu editMenu;
  
  private JMenu fileMenu;

  private JPopupMenu.Separator fileSep1;

  private JPopupMenu.Separator fileSep3;

  private JMenu goMenu;

  private JPopupMenu.Separator goNavSep;

  private JMenuItem goToCheckpointItem;

  private JMenuItem goToCompetitorItem;

  private JMenuItem goToDivisionItem;

  private JMenuItem goToEventItem;

  private JMenuItem goToLocationItem;

  private JMenuItem goToSightingsItem;

  private JMenuItem goToStageItem;

  private JMenuItem goToUnsentSightingsItem;

  private JMenuBar menuBar;

  private JMenuItem navBarItem;

  private JScrollPane navPane;

  /**
   * Starts with a placeholder DefaultTreeModel. reloadNavigation swaps in a NavTreeModel, whose
   * NavTreeNode nodes the selection, expansion and Go-menu handlers cast to.
   */
  private JTree navTree;

  private JMenuItem newItem;

  private JMenuItem openItem;

  private JMenuItem quitItem;

  private JSplitPane rootSplit;

  private JMenuItem saveAsItem;

  private JMenuItem stationIdItem;

  private javax.swing.ButtonGroup tzGroup;

  /**
   * Panel currently on the right side of rootSplit, or null before the first setDisplayedPanel
   * call. Its optional interfaces (EntityView, EntityNavigator, MultiTabView, DatabaseSubscriber,
   * DefaultButtonView) decide what the Go menu, tab switching, subscriptions and the Enter key can
   * do with it.
   */
  private javax.swing.JPanel currentView;

  /**
   * Taken from the core once, at construction. It is used for the station ID, creating events,
   * building the navigation model and closing on quit.
   */
  private final Database db;

  private final CheckpointReporter core;

  /**
   * Construct the new form for the given core.
   *
   * @param core core defining the application logic
   */
  public ReporterForm(CheckpointReporter core) {
    // Components are built before core and db are assigned. The listeners registered there only
    // read these fields when a user event arrives, which is after construction has finished.
    this.initComponents();
    this.core = core;
    this.db = core.getDatabase();
  }

  /**
   * Display a message to the user with the given contents and title.
   *
   * @param message message
   * @param title dialog title
   * @param type message type as defined by {@link JOptionPane}
   */
  private void showMessageDialog(String message, String title, int type) {
    // Dialogs are parented on this frame, so they appear over it and block it until dismissed.
    JOptionPane.showMessageDialog(ReporterForm.this, message, title, type);
  }

  @Override
  public void showErrorDialog(String message, String title) {
    // Every error shown through the frontend interface is also logged at INFO with its title and
    // text, before the modal dialog blocks.
    logger.log(Level.INFO, "Displaying UI error: {0}\n\t{1}", new Object[]{title, message});
    showMessageDialog(message, title, JOptionPane.ERROR_MESSAGE);
  }

  @Override
  public void showErrorDialog(String messageBefore, Throwable cause, String messageAfter, String title) {
    // Joins before, the cause's message and after with no separators, so callers supply their own
    // line breaks. For example, "Failed to open a.txt:" plus a line break, then the message "bad
    // header", then a null after, gives those two parts on two lines. cause must not be null
    // because its message is read unconditionally. A null message is appended as the text "null".
    StringBuilder msg = new StringBuilder();
    if (messageBefore != null) {
      msg.append(messageBefore);
    }
    msg.append(cause.getMessage());
    if (messageAfter != null) {
      msg.append(messageAfter);
    }
    showErrorDialog(msg.toString(), title);
  }

  /**
   * Builds every component, the menus and their listeners, with each listener forwarding to a
   * private handler below. It runs before core and db are set.
   */
  private void initComponents() {

    tzGroup = new javax.swing.ButtonGroup();
    rootSplit = new javax.swing.JSplitPane();
    navPane = new javax.swing.JScrollPane();
    navTree = new javax.swing.JTree();
    menuBar = new javax.swing.JMenuBar();
    fileMenu = new javax.swing.JMenu();
    newItem = new javax.swing.JMenuItem();
    fileSep1 = new javax.swing.JPopupMenu.Separator();
    openItem = new javax.swing.JMenuItem();
    saveAsItem = new javax.swing.JMenuItem();
    fileSep3 = new javax.swing.JPopupMenu.Separator();
    quitItem = new javax.swing.JMenuItem();
    editMenu = new javax.swing.JMenu();
    stationIdItem = new javax.swing.JMenuItem();
    goMenu = new javax.swing.JMenu();
    navBarItem = new javax.swing.JMenuItem();
    goNavSep = new javax.swing.JPopupMenu.Separator();
    goToEventItem = new javax.swing.JMenuItem();
    goToLocationItem = new javax.swing.JMenuItem();
    goToDivisionItem = new javax.swing.JMenuItem();
    goToStageItem = new javax.swing.JMenuItem();
    goToCompetitorItem = new javax.swing.JMenuItem();
    goToCheckpointItem = new javax.swing.JMenuItem();
    goToSightingsItem = new javax.swing.JMenuItem();
    goToUnsentSightingsItem = new javax.swing.JMenuItem();

    // Closing the window disposes it, which fires windowClosed and so runs doQuit, the same path
    // as File > Quit.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(600, 400));
    setPreferredSize(new java.awt.Dimension(720, 540));
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosed(java.awt.event.WindowEvent evt) {
        onWindowClosed(evt);
      }
    });

    // The tree side starts 200 pixels wide, and the one-touch arrows let the user collapse either
    // side.
    rootSplit.setDividerLocation(200);
    rootSplit.setOneTouchExpandable(true);

    navPane.setMinimumSize(new java.awt.Dimension(300, 22));

    // Placeholder root shown until reloadNavigation installs the real model.
    javax.swing.tree.DefaultMutableTreeNode rootNode =new javax.swing.tree.DefaultMutableTreeNode("New Event");
    navTree.setModel(new javax.swing.tree.DefaultTreeModel(rootNode));
    navTree.setToolTipText("");
    navTree.setMaximumSize(new java.awt.Dimension(400, 21));
    navTree.setMinimumSize(new java.awt.Dimension(200, 0));
    navTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
      public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
        navTreeValueChanged(evt);
      }
    });
    // Collapsing is never vetoed. Expanding first reloads the node's children through
    // navTreeTreeWillExpand.
    navTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
      public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
      }
      public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
        navTreeTreeWillExpand(evt);
      }
    });
    navPane.setViewportView(navTree);

    rootSplit.setLeftComponent(navPane);

    getContentPane().add(rootSplit, java.awt.BorderLayout.CENTER);

    fileMenu.setMnemonic('F');
    fileMenu.setText("File");

    newItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_DOWN_MASK));
    newItem.setMnemonic('N');
    newItem.setText("New");
    newItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onNewItemAction(evt);
      }
    });
    fileMenu.add(newItem);
    fileMenu.add(fileSep1);

    openItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
    openItem.setMnemonic('O');
    openItem.setText("Open");
    openItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onOpenItemAction(evt);
      }
    });
    fileMenu.add(openItem);

    saveAsItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK));
    saveAsItem.setMnemonic('A');
    saveAsItem.setText("Save As");
    saveAsItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onSaveAsItemAction(evt);
      }
    });
    fileMenu.add(saveAsItem);
    fileMenu.add(fileSep3);

    quitItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_DOWN_MASK));
    quitItem.setMnemonic('Q');
    quitItem.setText("Quit");
    quitItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onQuitItemAction(evt);
      }
    });
    fileMenu.add(quitItem);

    menuBar.add(fileMenu);

    editMenu.setMnemonic('E');
    editMenu.setText("Edit");

    stationIdItem.setMnemonic('I');
    stationIdItem.setText("Station ID");
    stationIdItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onStationIdAction(evt);
      }
    });
    editMenu.add(stationIdItem);

    menuBar.add(editMenu);

    goMenu.setMnemonic('G');
    goMenu.setText("Go");

    // Escape needs no modifier and only moves keyboard focus to the tree; it leaves the selection
    // alone.
    navBarItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0));
    navBarItem.setText("Navigation Bar"          );
    navBarItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        navBarItemActionPerformed(evt);
      }
    });
    goMenu.add(navBarItem);
    goMenu.add(goNavSep);

    // Each Go item works from the current view or the tree. When the view cannot name the
    // requested entity, the key does nothing.
    goToEventItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
    goToEventItem.setMnemonic('E');
    goToEventItem.setText("to Event");
    goToEventItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToEventItemActionPerformed(evt);
      }
    });
    goMenu.add(goToEventItem);

    goToLocationItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3, 0));
    goToLocationItem.setMnemonic('L');
    goToLocationItem.setText("to Location");
    goToLocationItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToLocationItemActionPerformed(evt);
      }
    });
    goMenu.add(goToLocationItem);

    goToDivisionItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11, 0));
    goToDivisionItem.setMnemonic('D');
    goToDivisionItem.setText("to Division");
    goToDivisionItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToDivisionItemActionPerformed(evt);
      }
    });
    goMenu.add(goToDivisionItem);

    goToStageItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F12, 0));
    goToStageItem.setMnemonic('S');
    goToStageItem.setText("to Stage");
    goToStageItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToStageItemActionPerformed(evt);
      }
    });
    goMenu.add(goToStageItem);

    goToCompetitorItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, 0));
    goToCompetitorItem.setMnemonic('C');
    goToCompetitorItem.setText("to Competitor");
    goToCompetitorItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToCompetitorItemActionPerformed(evt);
      }
    });
    goMenu.add(goToCompetitorItem);

    goToCheckpointItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
    goToCheckpointItem.setMnemonic('K');
    goToCheckpointItem.setText("to Checkpoint");
    goToCheckpointItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToCheckpointItemActionPerformed(evt);
      }
    });
    goMenu.add(goToCheckpointItem);

    goToSightingsItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F7, 0));
    goToSightingsItem.setMnemonic('G');
    goToSightingsItem.setText("to Sightings");
    goToSightingsItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToSightingsItemActionPerformed(evt);
      }
    });
    goMenu.add(goToSightingsItem);

    goToUnsentSightingsItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F9, 0));
    goToUnsentSightingsItem.setMnemonic('U');
    goToUnsentSightingsItem.setText("to Unsent Sightings");
    goToUnsentSightingsItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        goToUnsentSightingsItemActionPerformed(evt);
      }
    });
    goMenu.add(goToUnsentSightingsItem);

    menuBar.add(goMenu);

    setJMenuBar(menuBar);

    // pack sizes the frame from the preferred size set above, 720 by 540, within the 600 by 400
    // minimum.
    pack();
  }

  /**
   * The Quit menu item and the window-closed event both end in doQuit.
   */
  private void onQuitItemAction(ActionEvent evt) {
    doQuit();
  }

  private void onWindowClosed(WindowEvent evt) {
    doQuit();
  }

  /**
   * Any of the three checked failures is only reported; the dialog suggests a restart because the
   * state after the failure is left as the core made it.
   */
  private void onNewItemAction(ActionEvent evt) {
    try {
      core.newFile();
    } catch (ParseException | DatabaseException | IOException ex) {
      showErrorDialog("Failed to create a new database:\n", ex, "\n\nAn application re-start may be needed.", "Failed to create new database");
    }
  }

  private void onOpenItemAction(ActionEvent evt) {
    // The filter limits the listed files to the txt extension, but the user can still type another
    // file name.
    JFileChooser chooser = new JFileChooser();
    FileNameExtensionFilter filter = new FileNameExtensionFilter(
            "Station log files", "txt");
    chooser.setFileFilter(filter);
    int res = chooser.showOpenDialog(ReporterForm.this);
    // Cancel or a chooser error returns a different code, and nothing is opened.
    if (res == JFileChooser.APPROVE_OPTION) {
      // The absolute path goes both to the core and into the error text, so the user sees exactly
      // which file failed.
      String filename = chooser.getSelectedFile().getAbsolutePath();
      try {
        core.openFile(filename);
      } catch (DatabaseException | ParseException ex) {
        showErrorDialog("Failed to open " + filename + ":\n",
                ex, "\nThe file may be corrupt, you should open a new database", "Failed to open database");
      } catch(IOException ex) {
        showErrorDialog("Failed to open " + filename + ":\n",
                ex, "\nAn I/O operation prevented access, please check hardware and access permissions.", "Failed to open database");
      }
    }
  }

  private void onSaveAsItemAction(ActionEvent evt) {
    JFileChooser chooser = new JFileChooser();
    FileNameExtensionFilter filter = new FileNameExtensionFilter(
            "Station log files", "txt");
    chooser.setFileFilter(filter);
    int res = chooser.showSaveDialog(ReporterForm.this);
    if (res == JFileChooser.APPROVE_OPTION) {
      // The chosen path is passed through unchanged; no extension is added here.
      String filename = chooser.getSelectedFile().getAbsolutePath();
      try {
        core.saveAsFile(filename);
      } catch(IOException ex) {
        showErrorDialog("Failed to save " + filename + ":\n",
                ex, "\nAn I/O operation prevented access, please check hardware and access permissions.", "Failed to save database");
      }
    }
  }

  private void onStationIdAction(ActionEvent evt) {
    // Returns null when the user cancels, and then the ID is left as it is. Any other string,
    // including an empty one, is passed on unchanged.
    String id = JOptionPane.showInputDialog(ReporterForm.this,
            "Enter your new ID (e.g. callsign) for this station." + "\n"
            + "Maximum 10 characters (letters, digits and hyphens only)",
            "Edit Station ID",
            JOptionPane.QUESTION_MESSAGE);
    if (id != null) {
      // The ID is stored both in the database and in the core's static setting, so the two must be
      // updated together.
      db.setStationId(id);
      CheckpointReporter.setStationId(id);
    }
  }

  private void navTreeValueChanged(TreeSelectionEvent evt) {
    // The selection can be empty, for example right after a new model is installed, and a null
    // path is ignored.
    TreePath path = navTree.getSelectionModel().getSelectionPath();
    if (path == null) {
      return;
    }
    // This cast holds only while a NavTreeModel is installed.
    NavTreeNode node = (NavTreeNode) path.getLastPathComponent();
    BaseEntity entity = node.getRelatedEntity();
    logger.log(Level.FINEST, "Navigation selected path {0} [node {1}]: {2}", new Object[]{path, node, entity});
    // A node with no entity is taken as the request to add an event. Entities of the six listed
    // kinds are shown with the node's text as the tab label, and any other kind is ignored.
    if (entity == null) {
      core.addEvent();
    } else if (entity instanceof AbstractEvent) {
      core.showEntity((AbstractEvent) entity, node.toString());
    } else if (entity instanceof AbstractDivision) {
      core.showEntity((AbstractDivision) entity, node.toString());
    } else if (entity instanceof AbstractCompetitor) {
      core.showEntity((AbstractCompetitor) entity, node.toString());
    } else if (entity instanceof AbstractStage) {
      core.showEntity((AbstractStage) entity, node.toString());
    } else if (entity instanceof AbstractCheckpoint) {
      core.showEntity((AbstractCheckpoint) entity, node.toString());
    } else if (entity instanceof AbstractLocation) {
      core.showEntity((AbstractLocation) entity, node.toString());
    }
  }
  
  /**
   * Set the nav tree selection for the node corresponding to a given entity 
   * and tab label. 
   *
   * @param entity entity to select
   * @param label tab label
   */
  private void selectNavTreeEntity(BaseEntity entity, String label) {
    logger.log(Level.FINEST, "Choose nav tree for entity {0} label {1}", new Object[]{entity, label});
    // The model maps an entity and tab label to a node. A null result leaves the selection
    // unchanged.
    selectNavTreeEntity(((NavTreeModel) navTree.getModel()).getNodeForEntity(entity, label));
  }
  
  /**
   * Set the nav tree selection for the given nav tree node.
   * 
   * Nothing is selected when the given node is null.
   *
   * @param node nav tree node
   */
  private void selectNavTreeEntity(NavTreeNode node) {
    logger.log(Level.FINEST, "Choose nav tree node {0}", node);
    if (node != null) {
      // Expanding first makes the node visible. Selecting it then fires navTreeValueChanged when
      // the selection actually changes.
      TreePath path = new TreePath(node.getNodePath());
      navTree.expandPath(path);
      navTree.getSelectionModel().setSelectionPath(path);
    }
  }

  private void navTreeTreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
    // Each expansion reloads the node before its children are shown, so the tree reflects changes
    // made since the last expansion.
    NavTreeNode node = (NavTreeNode) evt.getPath().getLastPathComponent();
    try {
      node.reload();
    } catch (DatabaseException ex) {
      // A failed reload is only logged. The expansion still goes ahead with whatever children the
      // node already holds.
      Logger.getLogger(ReporterForm.class.getName()).log(Level.SEVERE, "Failed re-load of " + evt.getPath().toString(), ex);
    }
  }

  private void navBarItemActionPerformed(ActionEvent evt) {
    navTree.requestFocusInWindow();
  }

  private void goToEventItemActionPerformed(ActionEvent evt) {
    // Only views that can name their related entities answer the Go keys. A null related entity
    // means there is none to go to, and the key does nothing.
    if (currentView instanceof EntityNavigator) {
      AbstractEvent event = ((EntityNavigator) currentView).getRelatedEvent();
      if (event != null) {
        core.showEntity(event);
      }
    }
  }

  private void goToDivisionItemActionPerformed(ActionEvent evt) {
    if (currentView instanceof EntityNavigator) {
      // Same pattern as going to the event: the view names its related division, or null when it
      // has none.
      AbstractDivision div = ((EntityNavigator) currentView).getRelatedDivision();
      if (div != null) {
        core.showEntity(div);
      }
    }
  }

  private void goToLocationItemActionPerformed(ActionEvent evt) {
    if (currentView instanceof EntityNavigator) {
      AbstractLocation loc = ((EntityNavigator) currentView).getRelatedLocation();
      if (loc != null) {
        core.showEntity(loc);
      }
    }
  }

  private void goToStageItemActionPerformed(ActionEvent evt) {
    if (currentView instanceof EntityNavigator) {
      AbstractStage stg = ((EntityNavigator) currentView).getRelatedStage();
      if (stg != null) {
        core.showEntity(stg);
      }
    }
  }

  private void goToCompetitorItemActionPerformed(ActionEvent evt) {
    if (currentView instanceof EntityNavigator) {
      AbstractCompetitor cmp = ((EntityNavigator) currentView).getRelatedCompetitor();
      if (cmp != null) {
        core.showEntity(cmp);
      }
    }
  }

  private void goToCheckpointItemActionPerformed(ActionEvent evt) {
    if (currentView instanceof EntityNavigator) {
      AbstractCheckpoint cpt = ((EntityNavigator) currentView).getRelatedCheckpoint();
      if (cpt != null) {
        core.showEntity(cpt);
      }
    }
  }

  private void goToSightingsItemActionPerformed(ActionEvent evt) {
    // The displayed entity takes priority over the tree selection. The tree is only consulted when
    // the current view is not an EntityView, and nothing happens if nothing is selected there.
    BaseEntity entity = null;
    if (currentView instanceof EntityView) {
      entity = ((EntityView) currentView).getEntity();
    } else {
      TreePath path = navTree.getSelectionPath();
      if (path == null) {
        return;
      }
      NavTreeNode node = (NavTreeNode) path.getLastPathComponent();
      entity = node.getRelatedEntity();
    }
    // Checkpoints open their all-sightings tab, and locations and competitors open their sightings
    // tab. Entities that refer to a checkpoint or location open that one's tab. Earlier checks win
    // when an entity matches more than one, and any other entity, including null, does nothing.
    if (entity instanceof AbstractCheckpoint) {
      core.showEntity((AbstractCheckpoint) entity, CheckpointReporter.LABEL_ALL_SIGHTINGS);
    } else if (entity instanceof AbstractLocation) {
      core.showEntity((AbstractLocation) entity, CheckpointReporter.LABEL_SIGHTINGS);
    } else if (entity instanceof AbstractCompetitor) {
      core.showEntity((AbstractCompetitor) entity, CheckpointReporter.LABEL_SIGHTINGS);
    } else if (entity instanceof CheckpointReferrer) {
      core.showEntity(((CheckpointReferrer) entity).getCheckpoint(), CheckpointReporter.LABEL_ALL_SIGHTINGS);
    } else if (entity instanceof LocationReferrer) {
      core.showEntity(((LocationReferrer) entity).getLocation(), CheckpointReporter.LABEL_SIGHTINGS);
    }
  }

  private void goToUnsentSightingsItemActionPerformed(ActionEvent evt) {
    // The core chooses which checkpoint comes next. A null result means none has unsent sightings,
    // so the view stays as it is.
    AbstractCheckpoint cpt = core.getNextCheckpointWithUnsentSightings();
    logger.log(Level.INFO, "Go to next checkpoint with unsent sightings: {0}", cpt);
    if (cpt != null) {
      core.showEntity(cpt, CheckpointReporter.LABEL_UNSENT_SIGHTINGS);
    }
  }

  /**
   * Terminate the application logic.
   * <p>
   * This closes the {@link #db database} and disposes of the form.
   */
  private void doQuit() {
    try {
      // A close failure is reported but does not stop disposal, so the window is always disposed.
      db.close();
    } catch (IOException ex) {
      javax.swing.JOptionPane.showMessageDialog(ReporterForm.this, "Failed to close the database, data may be lost!\n" + ex.toString(), "Failed to close the database", javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    this.dispose();
  }

  /**
   * Determine if the given entity is currently being displayed on the UI.
   *
   * @param entity entity to test
   * @return true if the given entity is currently being displayed on the UI.
   */
  private boolean isEntityDisplayed(BaseEntity entity) {
    // Compares by id rather than object identity, so a freshly loaded copy of the shown entity
    // still counts as displayed. The entity argument must not be null, because its id is read.
    if (currentView != null) {
      // The bulk-sightings screen shows its checkpoint or location, but is not its own screen
      if (currentView instanceof EntityView && !(currentView instanceof AddLocationSightingPanel)) {
        BaseEntity shown = ((EntityView) currentView).getEntity();
        if (shown == null) {
          return false;
        }
        return entity.getId().equals(shown.getId());
      }
    }
    return false;
  }
  
  /**
   * Only multi-tab views can switch tabs, and a null label keeps the current tab.
   */
  private void selectTab(String tabLabel) {
    if (currentView != null) {
      if (currentView instanceof MultiTabView) {
        if (tabLabel != null) {
          ((MultiTabView) currentView).setCurrentTabFromLabel(tabLabel);
        }
      }
    }
  }

  @Override
  public void reloadNavigation() {
    logger.fine("Reloading event tree");
    // A new model is built on every call and installed before loading. Installing it also clears
    // the old tree selection.
    NavTreeModel model = new NavTreeModel(db);
    navTree.setModel(model);
    try {
      // If loading fails, the new model stays installed, and the error is both logged and shown.
      model.reload();
    } catch (DatabaseException ex) {
      logger.log(Level.SEVERE, "Failed to re-load model", ex);
      showErrorDialog("Failed to load the navigation tree:\n", ex, null, "Failed to load navigation");
    }
  }

  @Override
  public void showDivision(AbstractDivision div, String tabLabel) {
    // The tree selection is moved first, so it follows the request even when the existing panel is
    // reused. If the same division is already shown, only the tab changes, and that panel and its
    // state are kept. Otherwise a new panel is built, and its tab is set before it goes on screen.
    selectNavTreeEntity(div, tabLabel);
    if (isEntityDisplayed(div)) {
      selectTab(tabLabel);
      return;
    }
    DivisionPanel panel = new DivisionPanel(core, div);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractDivision> editDivision(AbstractMutableDivision mdiv, boolean addMore) {
    // The panel is returned as the editor the core drives. addMore is handed to the panel
    // unchanged.
    DivisionEditPanel panel = new DivisionEditPanel(core, mdiv);
    panel.setAddMore(addMore);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void showCompetitor(AbstractCompetitor cmp, String tabLabel) {
    // Same reuse rule as for divisions: a competitor that is already displayed only switches tab.
    selectNavTreeEntity(cmp, tabLabel);
    if (isEntityDisplayed(cmp)) {
      selectTab(tabLabel);
      return;
    }
    CompetitorPanel panel = new CompetitorPanel(core, cmp);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public void massAddCompetitors(AbstractDivision div) {
    // The panel starts from the division. Whenever the panel fires an action, the view returns to
    // that division's competitors tab.
    NewCompetitorPanel panel = new NewCompetitorPanel(core, div);
    panel.addActionListener((ae) -> {
      core.showEntity(div, CheckpointReporter.LABEL_COMPETITORS);
    });
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractCompetitor> editCompetitor(AbstractMutableCompetitor mcmp, boolean addMore) {
    CompetitorEditPanel panel = new CompetitorEditPanel(core, mcmp);
    panel.setAddMore(addMore);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void showStage(AbstractStage stg, String tabLabel) {
    // The selection moves even when the stage is already shown, so a new tab label also moves the
    // tree to the matching node.
    selectNavTreeEntity(stg, tabLabel);
    if (isEntityDisplayed(stg)) {
      selectTab(tabLabel);
      return;
    }
    StagePanel panel = new StagePanel(core, stg);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractStage> editStage(AbstractMutableStage mstg, boolean addMore) {
    StageEditPanel panel = new StageEditPanel(core, mstg);
    panel.setAddMore(addMore);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void showCheckpoint(AbstractCheckpoint cpt, String tabLabel) {
    // For checkpoints the label can name a sightings tab, such as the unsent-sightings tab that
    // the Go menu asks for.
    selectNavTreeEntity(cpt, tabLabel);
    if (isEntityDisplayed(cpt)) {
      selectTab(tabLabel);
      return;
    }
    CheckpointPanel panel = new CheckpointPanel(core, cpt);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractCheckpoint> editCheckpoint(AbstractMutableCheckpoint mcpt, boolean addMore) {
    CheckpointEditPanel panel = new CheckpointEditPanel(core, mcpt);
    panel.setAddMore(addMore);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void showLocation(AbstractLocation loc, String tabLabel) {
    // Location requests from the Go menu arrive here with the sightings tab label.
    selectNavTreeEntity(loc, tabLabel);
    if (isEntityDisplayed(loc)) {
      selectTab(tabLabel);
      return;
    }
    LocationPanel panel = new LocationPanel(core, loc);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractLocation> editLocation(AbstractMutableLocation mloc, boolean addMore) {
    LocationEditPanel panel = new LocationEditPanel(core, mloc);
    panel.setAddMore(addMore);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void showEvent(AbstractEvent evt, String tabLabel) {
    // Events follow the same reuse rule. A null label on an event that is already shown leaves its
    // tab as it is.
    selectNavTreeEntity(evt, tabLabel);
    if (isEntityDisplayed(evt)) {
      selectTab(tabLabel);
      return;
    }
    EventPanel panel = new EventPanel(core, evt);
    if (tabLabel != null) {
      panel.setCurrentTabFromLabel(tabLabel);
    }
    setDisplayedPanel(panel);
  }

  @Override
  public EntityEditor<AbstractEvent> addNewEvent() {
    // A new mutable event is created in the event table before its editor is shown, so this editor
    // always starts from a fresh record.
    AbstractMutableEvent mevt = db.getEventTable().createEvent();
    EventEditPanel panel = new EventEditPanel(core, mevt);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public EntityEditor<AbstractEvent> editEvent(AbstractMutableEvent mevt) {
    // Unlike addNewEvent, the caller supplies the event, and unlike the other editors, there is no
    // add-more flag.
    EventEditPanel panel = new EventEditPanel(core, mevt);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void massAddSighting(AbstractLocation loc) {
    // Bulk entry for one location. The panel is an EntityView, but isEntityDisplayed ignores it,
    // so a later request to show the location builds a normal location panel.
    AddLocationSightingPanel panel = new AddLocationSightingPanel(core, loc);
    setDisplayedPanel(panel);
  }

  @Override
  public void massAddSighting(AbstractCheckpoint cpt) {
    AddLocationSightingPanel panel = new AddLocationSightingPanel(core, cpt);
    setDisplayedPanel(panel);
  }

  @Override
  public MultiEntityEditor<AbstractSighting> massEditSightings(Collection<EntityReference> sgts) {
    // The references are handed straight to the panel, which is returned so the core can drive the
    // batch edit.
    MultiSightingEditPanel panel = new MultiSightingEditPanel(core, sgts);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public MultiEntityEditor<AbstractCompetitor> massEditCompetitors(Collection<EntityReference> cmps) {
    MultiCompetitorEditPanel panel = new MultiCompetitorEditPanel(core, cmps);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public EntityEditor<AbstractSighting> editSighting(AbstractMutableSighting msgt) {
    // Single-sighting editing uses its own panel type, separate from the mass editor above.
    SingleSightingEditPanel panel = new SingleSightingEditPanel(core, msgt);
    setDisplayedPanel(panel);
    return panel;
  }

  @Override
  public void setPanelTitle(String title) {
    // The application name is appended to the given title; for example, "Stage 2" becomes "Stage 2
    // - Checkpoint Reporter". A null title appears as "null - Checkpoint Reporter".
    setTitle(title + " - Checkpoint Reporter");
  }

  @Override
  public void setDisplayedPanel(JPanel panel) {
    // The outgoing view stops receiving database updates before it is replaced, so only the
    // displayed panel stays subscribed.
    if (currentView != null) {
      if (currentView instanceof DatabaseSubscriber) {
        ((DatabaseSubscriber) currentView).unsubscribe();
      }
    }
    currentView = panel;
    // Setting the right component of the split pane replaces the previous panel there.
    rootSplit.setRightComponent(panel);
    // The window title comes from the panel's component name.
    setPanelTitle(panel.getName());
    // The new panel subscribes only after it is on screen and the title is set.
    if (panel instanceof DatabaseSubscriber) {
      ((DatabaseSubscriber) panel).subscribe();
    }
    if (panel instanceof MultiTabView) {
      MultiTabView mtView = (MultiTabView) panel;
      // When the user switches tab, the tree moves to the node for the same entity and the new tab
      // label. This runs only while a tree node is selected.
      mtView.addChangeListener((e) -> {
        String tab = mtView.getCurrentTabLabel();
        TreePath path = navTree.getSelectionPath();
        if (path != null) {
          // The entity comes from the selected node rather than from the panel, so the tree stays
          // on the entity it was already showing.
          BaseEntity entity = ((NavTreeNode) navTree.getSelectionPath().getLastPathComponent()).getRelatedEntity();
          logger.log(Level.FINEST, "Updating nav tree for entity {0} tab {1}", new Object[]{entity, tab});
          selectNavTreeEntity(entity, tab);
        }
      });
    }
    // Panels with a default button get Enter bound to that button. Multi-tab panels apply it again
    // on every tab change, so Enter follows the button the panel reports for the new tab.
    if (panel instanceof DefaultButtonView) {
      if (panel instanceof MultiTabView) {
        logger.log(Level.FINEST, "Subscribing to change event on {0}", panel);
        ((MultiTabView) panel).addChangeListener((e) -> {
          logger.log(Level.FINEST, "Re-setting default button from {0}", panel);
          setPanelDefaultButton((DefaultButtonView) panel);
        });
      }
      setPanelDefaultButton((DefaultButtonView) panel);
      // The panel asks for keyboard focus, so typing and Enter go to it rather than to the tree.
      panel.requestFocusInWindow();
    }
  }
  
  /**
   * Set the default button for the root pane if requested by the panel.
   * @param panel displayed panel
   */
  private void setPanelDefaultButton(DefaultButtonView panel) {
    logger.log(Level.FINEST, "Setting default button from {0}", panel);
    // A null button from the panel clears the root pane's default button.
    getRootPane().setDefaultButton(panel.getDefaultButton());
  }

}
