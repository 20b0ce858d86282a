/*
 * Shows the renderer of a swappable InfoEditor in the panel's center, with Save and Reset buttons
 * along the bottom. A single listener follows whichever editor is current and copies its isChanged
 * and isResetable state into the buttons' enabled flags. setInfoEditor moves that listener from
 * the old editor to the new one and replaces the displayed component. Before display, text panes
 * inside the renderer get line-number borders and the environment's appearance settings are
 * applied.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.info.InfoEditor;
import com.fenrovik.configurationserver.info.InfoEditorListener;
import com.fenrovik.configurationserver.info.NoNumberBorder;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.gui.LineNumberBorder;
import com.fenrovik.exaplus.gui.PositionDeviceWrapper;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class InfoEditorContent extends JPanel {
 
  InfoEditor infoEditor;
  
  JPanel buttonPanel = new JPanel();  
  
  JButton save = new JButton(I18nHandler.i18n.tr("Save"));
  JButton reset = new JButton(I18nHandler.i18n.tr("Reset"));
  
  /**
   * The renderer currently added to this panel, kept so the next setInfoEditor call can remove it;
   * null while no editor is set.
   */
  Component shownComponent = null;
    
  /**
   * Reads the infoEditor field at call time, so this one instance stays valid across editor swaps
   * as long as it is only registered on the current editor.
   */
  private InfoEditorListener infoEditorListener = new InfoEditorListener() {

      public void stateChanged() {
          save.setEnabled(infoEditor.isChanged());
          reset.setEnabled(infoEditor.isResetable());
      }
 
  };
  
  final EXAplusEnvironment env;
  
  public InfoEditorContent(EXAplusEnvironment env) {
	  
	  this.env = env;
      setLayout(new BorderLayout());
      
     
      // Both buttons start disabled because infoEditor is still null here and their actions would
      // dereference it.
      save.setEnabled(false);
      reset.setEnabled(false);
      buttonPanel.add(save);
      buttonPanel.add(reset);
      save.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // Any exception from save is shown as an error dialog with its message, so a failed
              // save never reaches the event thread's handler.
              try {
                  infoEditor.save();
                  JOptionPane.showMessageDialog(InfoEditorContent.this, I18nHandler.i18n.tr("Saved successfully"));
              } catch (Exception ex) {
                  JOptionPane.showMessageDialog(InfoEditorContent.this, ex.getMessage(), I18nHandler.i18n.tr("Save problem"), JOptionPane.ERROR_MESSAGE);
              }            
          }
      });
      reset.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              infoEditor.reset();
          }
      });          

      add(buttonPanel, BorderLayout.SOUTH);
  }  
  
  public void setInfoEditor(InfoEditor infoEditor) {      
      
      // remove the old component
      if (shownComponent != null) {
          remove(shownComponent);
      } 
      // The listener must be detached from the old editor, or its state changes would keep driving
      // these buttons after the swap.
      if (this.infoEditor != null) {
          this.infoEditor.removeInfoEditorListener(infoEditorListener);
      }
         
      this.infoEditor = infoEditor;                 
      if (infoEditor != null) {
          infoEditor.addInfoEditorListener(infoEditorListener);
          
          // The renderer must be a JComponent, or the cast when applying the appearance throws
          // ClassCastException.
          shownComponent = infoEditor.getRenderer();
          // Borders are set before the appearance is applied and before the component is added, so
          // the line numbers are present when it is first laid out.
          addLineNumbers(shownComponent);
                    
          env.getAppearanceConfiguration().applyTo((JComponent) shownComponent);
          
          // With BorderLayout and no constraint, the renderer takes the CENTER area above the
          // button panel.
          add(shownComponent);
          
          // The listener only reports later changes, so the buttons are synced here with the new
          // editor's current state.
          save.setEnabled(infoEditor.isChanged());
          reset.setEnabled(infoEditor.isResetable());
      } else {
          save.setEnabled(false);
          reset.setEnabled(false);
          shownComponent = null;
      }
      
  }

  /**
       * Assign a line-numbers-border to the given component and all its subcomponents that are JTextPanes
       * without a NoNumberBorder
       * @param component
       */
      public void addLineNumbers(Component component) {
          // Children are visited before the component itself, so nested text panes get borders
          // too; a JTextPane is itself a Container, so its children are also walked.
          if (component instanceof Container) {
              Component[] components = ((Container) component).getComponents();
              for(Component subComponent : components) {
                  addLineNumbers(subComponent);
              }
          }
          // A pane whose existing border is a NoNumberBorder keeps it; every other JTextPane has
          // its border replaced.
          if ((component instanceof JTextPane) && !(((JComponent)component).getBorder() instanceof NoNumberBorder)) { 
              ((JComponent)component).setBorder(new LineNumberBorder(new PositionDeviceWrapper((JTextPane) component)));
          }
      }

}
