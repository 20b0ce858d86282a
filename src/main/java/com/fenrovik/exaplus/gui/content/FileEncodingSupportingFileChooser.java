package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.enc.Encoding;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class FileEncodingSupportingFileChooser extends JFileChooser implements ItemListener {

    static final boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.fileEncoding") != null;
    
    private JDialog dialog;
    private JComboBox comboEncoding;
    private String currentEncoding;

    /**
     * A null initialEncoding leaves the combo box with the default selection of a JComboBox, and
     * getCurrentEncoding returns null until the user chooses an encoding.
     */
    public FileEncodingSupportingFileChooser(String initialEncoding) {
        this.currentEncoding = initialEncoding;
    }
    
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // The combo box and listener are created anew each time the dialog is built. The selection
        // starts from the last chosen encoding.
        dialog = super.createDialog(parent);
        dialog.setSize(new Dimension(800,500));

        dialog.setResizable(false);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The items come from Encoding.getEncodings(). When currentEncoding is null or not among
        // them, setSelectedItem leaves the selection unchanged.
        comboEncoding = new JComboBox(Encoding.getEncodings().toArray());
        comboEncoding.setSelectedItem(currentEncoding);
        comboEncoding.addItemListener(this);

        // This return value is discarded.
        dialog.getComponents();
        
        if (DEBUG) {
            printComponent("", this);
        }

        // Every combo box under the chooser is collected with its full component path. The
        // encoding box is attached next to the first one whose path has the expected panel
        // nesting. If no path qualifies, the dialog is returned unchanged.
        List<Component[]> allCombosAndPathThere = getComboBoxes(this);
        
        for (Component[] path : allCombosAndPathThere) {
            if (checkPath(path)) {
                appendEncodingAt(path);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * This method appends a combo box for the encoding to the already existing look and feel. It analyses the
     * structure of labels, combo boxes, fillers and panels around the given combo box to position the new combo box
     * and its label.
     * @param comboAndPathToCombo the component path from the file chooser down to a combo box.
     */
    private void appendEncodingAt(Component[] comboAndPathToCombo) {
        // This relies on checkPath having confirmed that the last two containers are JPanels using
        // BoxLayout, so these casts cannot fail.
        JPanel parentPanel = (JPanel)comboAndPathToCombo[comboAndPathToCombo.length-2];
        BoxLayout parentPanelLayout = (BoxLayout)parentPanel.getLayout();
        JPanel grandParentPanel = (JPanel)comboAndPathToCombo[comboAndPathToCombo.length-3];
        // This returns -1 if the parent panel is not a direct child. The index is used for later
        // insertions into the grandparent.
        int parentInGrandParent = indexOf(grandParentPanel, parentPanel);
        
        //for the combobox get the number of labels in the same panel
        int labelsInParentPanel = countDirectSubComponents(parentPanel, JLabel.class);
        if (DEBUG) {
            System.out.println("Labels in the same panel where combobox which was found " + labelsInParentPanel);
        }
        
        //for the combo box check if there is a previous panel and how many labels it has directly
        JPanel previousPanel = getPrevious(grandParentPanel, parentPanel, JPanel.class);
        int labelsInPreviousPanel = 0;
        if (previousPanel != null) {
            labelsInPreviousPanel = countDirectSubComponents(previousPanel, JLabel.class);
        }
        if (DEBUG) {
            System.out.println("Labels in the previous panel " + labelsInPreviousPanel );
        }
        
        // Two layouts are handled. In one, labels sit in a sibling panel just before the combo box
        // panel, for example a row of labels above a row of combo boxes. Otherwise, the whole
        // combo box panel is mirrored into a new panel below it.
        if (labelsInParentPanel == 0 && labelsInPreviousPanel > 0) {
            //the labels for the combo boxes are not on this panel but on the previous one
            int comboIndex = indexOf(parentPanel, comboAndPathToCombo[comboAndPathToCombo.length-1]);
            
            //count the non filler elements before the combobox, this is just to determine the order of the combo box
            int nonFillerElementsBefore = 0;
            for (int i = 0; i < comboIndex; i++) {
                if (!(parentPanel.getComponent(i) instanceof Box.Filler)) {
                    nonFillerElementsBefore++;
                }
            }
            if (DEBUG) {
                System.out.println(nonFillerElementsBefore + " non Filler elements before combo box in panel.");
            }
            
            if (comboIndex > 0 && parentPanel.getComponent(comboIndex-1) instanceof Box.Filler) {
                //we have a filler to the left of the combo box, so repeat it before the new combo box
                Box.Filler filler = (Box.Filler)parentPanel.getComponent(comboIndex-1);
                // The copied filler lands at comboIndex+1, right after the existing combo box, and
                // the new combo box follows it, so the row reads combo, filler, encoding combo,
                // matching the filler-before-combo spacing.
                parentPanel.add(new Box.Filler(filler.getMinimumSize(), filler.getPreferredSize(), filler.getMaximumSize()), comboIndex + 1);
                parentPanel.add(comboEncoding, comboIndex + 2);
                if (DEBUG) {
                    System.out.println("Added combobox after other combo box with filler in between");
                }
            } else {
                //no filler, just add after other combo box.
                parentPanel.add(comboEncoding, comboIndex + 1);
                if (DEBUG) {
                    System.out.println("Added combobox after other combo box without filler in between");
                }
            }
            JLabel labelEncoding = new JLabel(I18nHandler.i18n.tr("Encoding: "));
            
            // The found combo box is label number nonFillerElementsBefore+1 in the label panel.
            // With fewer labels than that, no matching label exists, so the new label goes at the
            // end.
            if (labelsInPreviousPanel < nonFillerElementsBefore + 1) {
                //not enough labels to find the position, so just place at the end.
                previousPanel.add(labelEncoding);
                if (DEBUG) {
                    System.err.println("Not enough labels found in label panel, therefore added label at the end of label panel.");
                }
                return;
            }
            
            int countedLabels = 0;
            int i = 0;
            //find the i-th label...
            while (i < previousPanel.getComponentCount() && nonFillerElementsBefore > countedLabels) {
                if (previousPanel.getComponent(i) instanceof JLabel) {
                    countedLabels++;
                }
                i++;
            }
            // This only fails when the panel runs out of components before enough labels are
            // counted. In that case, i no longer marks a valid position.
            if (countedLabels != nonFillerElementsBefore) {
                //not enough labels found, so just add the label at the end.
                previousPanel.add(labelEncoding);
                if (DEBUG) {
                    System.err.println("Could not determine correct position for label, therefore added label at the end of label panel.");
                }
                return;
            }
            
            
            //now label[i-1] is the one to the combo box, which needs a label, check if there is a filler after it.
            if (i < previousPanel.getComponentCount() && previousPanel.getComponent(i) instanceof Box.Filler) {
                //we have a filler after the label, so repeat it before the new label
                Box.Filler filler = (Box.Filler)previousPanel.getComponent(i);
                // Stepping past the filler puts i on the label for the found combo box. The new
                // filler then goes after that label at i+1, and the new label at i+2.
                i++;
                previousPanel.add(new Box.Filler(filler.getMinimumSize(), filler.getPreferredSize(), filler.getMaximumSize()), i + 1);
                previousPanel.add(labelEncoding, i + 2);
                if (DEBUG) {
                    System.out.println("Added label after label for other combo box with filler in between");
                }
            } else {
                //no filler, just add after the label for the other combo
                previousPanel.add(labelEncoding, i + 1);
                if (DEBUG) {
                    System.out.println("Added label after label for other combo box without filler in between");
                }
            }
            
        } else {
            //build a new panel that mirrors the panel holding the found combo box
            JPanel encodingPanel = new JPanel();
            encodingPanel.setLayout(new BoxLayout(encodingPanel, parentPanelLayout.getAxis()));
            for (Component c : parentPanel.getComponents()) {
                if (c instanceof Box.Filler) {
                    Box.Filler filler = (Box.Filler)c;
                    encodingPanel.add(new Box.Filler(filler.getMinimumSize(), filler.getPreferredSize(), filler.getMaximumSize()));
                    if (DEBUG) {
                        System.out.println("Add filler.");
                    }
                } else if (c instanceof JLabel) {
                    final JLabel orgLabel = (JLabel)c;
                    // The new label reports the sizes of the label it replaces, so the mirrored
                    // panel lines up with the original row even though the text differs.
                    encodingPanel.add(new JLabel(I18nHandler.i18n.tr("Encoding: ")){
                        
                        @Override
                        public Dimension getPreferredSize() {
                            return orgLabel.getPreferredSize();
                        }
                        
                        @Override
                        public Dimension getMinimumSize() {
                            return orgLabel.getMinimumSize();
                        }
                        
                        @Override
                        public Dimension getMaximumSize() {
                            return orgLabel.getMaximumSize();
                        }
                    });
                    if (DEBUG) {
                        System.out.println("Add label.");
                    }
                } else if (c instanceof JComboBox) {
                    encodingPanel.add(comboEncoding);
                    if (DEBUG) {
                        System.out.println("Add combo.");
                    }
                } else {
                    if (DEBUG) {
                        System.err.println("Unidentifier object from class " + c.getClass().getName());
                    }
                }
            }
            //ready to add to grand parent panel
            if (parentInGrandParent > 1 && grandParentPanel.getComponent(parentInGrandParent-2) instanceof JPanel 
                    && grandParentPanel.getComponent(parentInGrandParent-1) instanceof Box.Filler) {
                //we have a filler before the combo box panel, so repeat it before the new panel
                Box.Filler filler = (Box.Filler)grandParentPanel.getComponent(parentInGrandParent-1);
                // The filler is inserted right after the combo box panel, and the new panel
                // follows it. The spacing between rows stays the same.
                grandParentPanel.add(new Box.Filler(filler.getMinimumSize(), filler.getPreferredSize(), filler.getMaximumSize()), parentInGrandParent+1);
                grandParentPanel.add(encodingPanel, parentInGrandParent+2);
                if (DEBUG) {
                    System.out.println("Added encoding panel (after other combo box panel with filler in between)");
                }
            } else {
                //no filler, just add after other combo box panel
                grandParentPanel.add(encodingPanel, parentInGrandParent+1);
                if (DEBUG) {
                    System.out.println("Added encoding panel (directly after other combo box panel)");
                }
            }
        }
    }
    
    /**
     * check if the path is what we expect long enough and with the JPanels for label and combo.
     * @param comboAndPathToCombo the component path from the file chooser down to a combo box.
     */
    private boolean checkPath(Component[] comboAndPathToCombo) {
        // The path needs at least a grandparent, a parent and the combo box. The parent and
        // grandparent must both be JPanels with BoxLayout.
        if (comboAndPathToCombo.length < 3) {
            if (DEBUG) {
                System.out.println("Structure is to shallow");
            }
            return false; 
        }
        // The layout is checked before the JPanel type, but since both must pass, the order does
        // not matter.
        if (!(((Container)comboAndPathToCombo[comboAndPathToCombo.length-2]).getLayout() instanceof BoxLayout)) {
            if (DEBUG) {
                System.out.println("No first box layout layer");
            }
            return false;
        }
        if (DEBUG) {
            System.out.println("Found first box layout structure");
        }
        if (!(((Container)comboAndPathToCombo[comboAndPathToCombo.length-3]).getLayout() instanceof BoxLayout)) {
            if (DEBUG) {
                System.out.println("No second box layout layer");
            }
            return false;
        }
        if (DEBUG) {
            System.out.println("Found second box layout structure");
        }
        if (!(comboAndPathToCombo[comboAndPathToCombo.length-2] instanceof JPanel)) {
            if (DEBUG) {
                System.out.println("First container is no panel !");
            }
            return false;
        }
        if (!(comboAndPathToCombo[comboAndPathToCombo.length-3] instanceof JPanel)) {
            if (DEBUG) {
                System.out.println("Second container is no panel !");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Components are compared by identity. The result is -1 when subComponent is not a direct
     * child.
     */
    private int indexOf(Container container, Component subComponent) {
        int i = 0;
        while (i < container.getComponentCount()) {
            if (container.getComponents()[i] == subComponent) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * @param enclosingComponent the container 
     * @param subComponent the sub component, which search the previous for
     * @return the last component of type T before subComponent, null if there is none or subComponent is not found.
     */
     @SuppressWarnings("unchecked")
    private <T> T getPrevious(JPanel enclosingComponent, Component subComponent, Class<T> clazz) {
        T lastComponent = null;
        for (Component c : enclosingComponent.getComponents()) {
            if (c == subComponent) {
                return lastComponent;
            } else if (clazz.isAssignableFrom(c.getClass())) {
                lastComponent = (T)c;
            }
        }
        return null;
    }

    private int countDirectSubComponents(JPanel container, @SuppressWarnings("rawtypes") Class clazz) {
        int count = 0;
        Component[] components = container.getComponents();
        for (Component c : components) {
            if (clazz.isAssignableFrom(c.getClass())) {
                count++;
            }
        }
        return count;
    }

    
    private List<Component[]> getComboBoxes(Component root) {
        List<Component[]> foundComboBoxes = new ArrayList<Component[]>();
        getComboBoxes(foundComboBoxes, new Component[]{root}, root);
        return foundComboBoxes;
    }

    /**
     * Each visited component gets a fresh copy of the path, so the stored paths do not share
     * arrays. Each stored path runs from the root down to a combo box, inclusive.
     */
    private void getComboBoxes(List<Component[]> foundComboBoxes, Component[] pathToParent, Component current) {
        Component[] pathToCurrent = new Component[pathToParent.length + 1];
        System.arraycopy(pathToParent, 0, pathToCurrent, 0, pathToParent.length);
        pathToCurrent[pathToParent.length] = current;
        // Searching stops at a combo box, so combo boxes nested inside one, such as in its popup
        // or editor parts, are never reported.
        if (current instanceof JComboBox) {
            foundComboBoxes.add(pathToCurrent);
            //the children of a combo box are not searched
        } else if (current instanceof Container) {
            for (Component c : ((Container) current).getComponents()) {
                getComboBoxes(foundComboBoxes, pathToCurrent, c);
            }
        }
    }


    /**
     * This prints the component tree for debugging. Each line shows the chain of parent types,
     * with child indexes, down to this component.
     */
    private void printComponent(String endOfKey, Component component) {
        String typeName = component.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full class name is used in the
        // printed path.
        if (typeName.trim().length() == 0) {
            typeName = component.getClass().getName();
        }
        if (component instanceof JPanel) {
            System.out.println(component.hashCode());
            LayoutManager layout = ((JPanel) component).getLayout();
            System.out.println(layout.getClass().getSimpleName());
            if (layout instanceof BoxLayout) {
                System.out.println(((BoxLayout)layout).getLayoutAlignmentX((Container)component));
                System.out.println(((BoxLayout)layout).getLayoutAlignmentY((Container)component));
            }
        }
        if (component instanceof Box.Filler) {
            Box.Filler filler = (Box.Filler)component;
            System.out.println("Filler("+filler.getMinimumSize() + ", " + filler.getPreferredSize() + ", " + filler.getMaximumSize() +")");
        }
        System.out.println(endOfKey + "->" + component.getClass().getSimpleName());
        if (component instanceof Container) {
            int childCount = 0;
            for (Component child : ((Container) component).getComponents()) {
                printComponent(endOfKey + "->" + typeName + "["+(childCount++)+"]", child);
            }
        }
    }

    
    
    public static void main(String[] args) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
        }
        FileEncodingSupportingFileChooser mFileChooser = new FileEncodingSupportingFileChooser(null);
        mFileChooser.showOpenDialog(null);
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        // Any item event updates the value, both selection and deselection. The deselect event for
        // the old item comes before the select event for the new one, so the selected item ends up
        // stored.
        currentEncoding = (String)ev.getItem();
    }

    /**
     * This holds the last item the user picked in the encoding combo box, or the initial value if
     * the user picked none.
     */
    public String getCurrentEncoding() {
        return currentEncoding;
    }
}
