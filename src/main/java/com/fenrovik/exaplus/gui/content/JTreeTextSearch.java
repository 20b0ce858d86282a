/*
 * Searches a JTree for nodes whose text contains the typed string, ignoring case, and selects
 * every match. Typing keeps currentSearchString current and enables the find button only for
 * non-empty text; Enter or the button calls startSearch. startSearch locks the controls, walks the
 * whole tree model in a SwingWorker through the recursive findNodes, then on the event thread
 * either selects and reveals all matches and notifies the Content, or clears the selection and
 * colors the field as an error.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.common.multilang.I18nHandler;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.utils.UserFriendlyWrappingTreeModel;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

/**
 * A class displaying a text field and button to search in a JTree
 */
@SuppressWarnings("serial")
public class JTreeTextSearch extends JPanel {

    private IconProvider findIcon = IconProviderUtils.getIconshockIconProvider("zoom");
    
    final JTree tree;
    private JTextField searchField = new JTextField(15);
    private JButton findButton = new JButton();
    
    /**
     * Updated on every document change, so startSearch always searches the text currently in the
     * field.
     */
    private String currentSearchString;
    
    private Content content;
    
    /**
     * @param tree the tree to search in
     */
    public JTreeTextSearch(JTree tree, Content content) {
        this.tree = tree;
        this.content = content;
        init();     
    }
    
    private void init() {
        this.setLayout(new FlowLayout());     
        findIcon.applyToButton(findButton, IconProviderUtils.MENU_DIM);
        findButton.setToolTipText(I18nHandler.i18n.tr("Find"));
        this.setToolTipText(I18nHandler.i18n.tr("Find"));
        searchField.setToolTipText(I18nHandler.i18n.tr("Find"));
        add(searchField);
        add(findButton); 
        
        searchField.getDocument().addDocumentListener(new GUIUtils.DocumentUpdateListener() {
            @Override
            public void update() {
                currentSearchString = searchField.getText();
                // An empty field disables the button, which also stops Enter from searching
                // because doClick does nothing on a disabled button.
                if(searchField.getText().length()>0){
                    findButton.setEnabled(true);
                } else {
                    findButton.setEnabled(false);
                }
            }
        });
        
        findButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                startSearch();                
            }            
        });
        
        searchField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent event) {
            }            
            @Override
            public void keyReleased(KeyEvent event) {
                
            }            
            @Override
            public void keyPressed(KeyEvent event) {
                // Any key press clears the error color left by a search that found nothing.
                searchField.setBackground(_EDC.TEXTFIELD_DEFAULT);
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    findButton.doClick();
                }
            }
        });
        
        this.addFocusListener(new FocusListener() {            
            @Override
            public void focusLost(FocusEvent event) {                
            }            
            @Override
            public void focusGained(FocusEvent event) {
                // Focus given to the panel is passed on to the text field, so focusing the search
                // component lets the user type at once.
                searchField.requestFocus();
            }
        });
    }
    
    /**
     * Start the search for tree-nodes matching the currently entered search keyword
     */
    public void startSearch() {
        // A null string means nothing has been typed yet; both null and empty return without
        // touching the UI.
        if (currentSearchString == null || currentSearchString.length() == 0) {
            return;
        } else {         
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            tree.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            findButton.setEnabled(false);
            searchField.setEnabled(false);
            // Resets the field to a fresh JTextField's default background, clearing the error
            // color from an earlier failed search.
            searchField.setBackground(new JTextField().getBackground());            
            
            new SwingWorker<Object,Object>()  {
                
                // Stays null if doInBackground throws, and done() then treats the search like one
                // without matches.
                ArrayList<TreePath> matches;
                
                protected Object doInBackground() throws Exception {                          
                    matches = findNodes(currentSearchString);
                    return new Object();
                }
                // done() runs on the event thread, so selection, scrolling and re-enabling the
                // controls happen there regardless of the search's outcome.
                protected void done() {
                    if (matches != null && matches.size() > 0 ) {   
                    	
                    	// The Content is notified before the selection changes, and only when at
                    	// least one node matched.
                    	content.postFindAction();

                        // switch the wrapping model to its normal behavior while the matches are selected
                        if (getTree().getModel() instanceof UserFriendlyWrappingTreeModel) {
                            ((UserFriendlyWrappingTreeModel)getTree().getModel()).normalBehavior = true;
                        }
                        // Scrolls to the last match in the list, which findNodes orders parent
                        // before children and in child index order, so the deepest-last node in
                        // tree order is brought into view.
                        tree.scrollPathToVisible(matches.get(matches.size()-1));
                        // Every match is selected at once; for matches [root/A, root/A/B] both
                        // paths become selected.
                        tree.setSelectionPaths( (TreePath[]) matches.toArray(new TreePath[matches.size()]) );
                        tree.requestFocusInWindow();

                        if (getTree().getModel() instanceof UserFriendlyWrappingTreeModel) {
                            ((UserFriendlyWrappingTreeModel)getTree().getModel()).normalBehavior = false;
                        }


                    } else {
                        // A null path clears any selection left over from a previous search.
                        tree.setSelectionPath(null);
                        searchField.setBackground(_EDC.ERROR);
                    }                    
                    
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    tree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    
                    findButton.setEnabled(true);
                    searchField.setEnabled(true);
                }                
            }.execute();           
            
        }
        
    }
    
    /**
     * Find all nodes in this tree matching the given search-string
     * @param str the String to search for 
     * @return the ArrayList with all TreePaths found 
     */
    public ArrayList<TreePath> findNodes(String str) {
        // The walk always starts at the model root, so the root itself can match and every
        // returned path begins with it.
        return findNodes(str, new TreePath(tree.getModel().getRoot()));             
    }
    
    
    /*
     * The function for recursively finding all nodes on this and sublevels matching the given search-string
     * @param str the String to search for
     * @param path the current tree path
     * @return the ArrayList with all TreePaths found
     */
    private ArrayList<TreePath> findNodes(String str, TreePath path) {
        ArrayList<TreePath> paths = new ArrayList<TreePath>();
        
        // look in current node for match
        if ( (path.getLastPathComponent() instanceof TreeTextSearchProvider) &&  (((TreeTextSearchProvider)path.getLastPathComponent()).getTextForSearch().toLowerCase().contains(str.toLowerCase()))) {
            // The else-if ensures each node is added at most once even if both texts match.
            paths.add(path);        
        } else if (path.getLastPathComponent().toString().toLowerCase().contains(str.toLowerCase())) {
            paths.add(path);
        }
        
        // look in sub nodes if necessary
        if (tree.getModel().getChildCount(path.getLastPathComponent()) > 0) {
            // Recurses into each child in index order, collecting results depth-first; for root
            // "X" with children "ab" and "cb", searching "b" yields [X/ab, X/cb].
            for(int i=0; i<tree.getModel().getChildCount(path.getLastPathComponent());i++) {
                paths.addAll(findNodes(str, path.pathByAddingChild(tree.getModel().getChild(path.getLastPathComponent(), i))));
            }
        }
        
        // return results
        return paths;
        
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * Re-enables both controls even if the field is empty; startSearch's guard then makes a click
     * on empty text do nothing.
     */
    public void reset() {
        findButton.setEnabled(true);
        searchField.setEnabled(true);
    }

    
}
