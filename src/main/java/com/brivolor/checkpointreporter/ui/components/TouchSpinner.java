/*
 * Integer spinner with a side button that opens a floating TouchNumericPad window for touch entry.
 * Change listeners are passed straight to the JSpinner, while action listeners are kept in this
 * panel and receive "submit" only after a number is accepted from the pad. The pad window is
 * created on the first button press and kept in numpadFrame while it is open. It is discarded on
 * submit or close, so the next press builds a fresh one.
 */
package com.brivolor.checkpointreporter.ui.components;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

public class TouchSpinner extends javax.swing.JPanel {
    
    private final ActionListenerList listeners;
    /**
     * Null whenever no pad window exists; a second press while the window is open only shows the
     * same frame again.
     */
    private JFrame numpadFrame;

    public TouchSpinner(){
        initComponents();
        listeners = new ActionListenerList();
        // Select entire number when focused (deferred so the selection is not reset by the editor)
        ((JSpinner.DefaultEditor)spinnerField.getEditor()).getTextField().addFocusListener(
            new FocusAdapter(){
                @Override public void focusGained(FocusEvent event){
                    EventQueue.invokeLater(new Runnable(){
                        @Override public void run(){
                            // The second hop puts selectAll behind any events queued during the
                            // first one, so it runs after them.
                            EventQueue.invokeLater(new Runnable(){
                                @Override public void run(){
                                    ((JTextField)event.getComponent()).selectAll();
                                }
                            });
                        }
                    });
                }
        });
    }
   
    /**
     * Children are enabled explicitly, since JPanel.setEnabled does not cascade to them.
     */
    @Override public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        spinnerField.setEnabled(enabled);
        numpadBtn.setEnabled(enabled);
    }
    public void addChangeListener(ChangeListener l){ spinnerField.addChangeListener(l); }
    public void removeChangeListener(ChangeListener l){ spinnerField.removeChangeListener(l); }
    public ChangeListener[] getChangeListeners(){ return spinnerField.getChangeListeners(); }
    public void setValue(int value){ spinnerField.setValue(value); }
    /**
     * The model holds Integer values, which are read back through Number and narrowed with
     * intValue.
     */
    public int getValue(){ return ((Number)spinnerField.getValue()).intValue(); }
    public void addActionListener(ActionListener l){ listeners.add(l); }
    public void removeActionListener(ActionListener l){ listeners.remove(l); }
    public ActionListener[] getActionListeners(){ return listeners.get(); }
    
    private void submit(){
        listeners.actionPerformed(this, "submit");
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        spinnerField = new JSpinner();
        numpadBtn = new JButton();

        setLayout(new BorderLayout());

        // The default SpinnerNumberModel starts at 0 with step 1 and has no minimum or maximum.
        spinnerField.setModel(new SpinnerNumberModel());
        add(spinnerField, BorderLayout.CENTER);

        numpadBtn.setIcon(new ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/input-dialpad.png")));
        // Not focusable, so pressing it leaves focus and the selection in the spinner's text
        // field.
        numpadBtn.setFocusable(false);
        numpadBtn.addActionListener(new java.awt.event.ActionListener(){
            @Override public void actionPerformed(java.awt.event.ActionEvent evt){
                numpadBtnActionPerformed(evt);
            }});
        add(numpadBtn, BorderLayout.LINE_END);
    }

    private void numpadBtnActionPerformed(ActionEvent evt) {
        if(numpadFrame == null){
            numpadFrame = new JFrame();
            var numpad = new TouchNumericPad();
            numpad.addActionListener((e)->{
                // An empty pad leaves the value as it was
                try{
                    // setValue fires the spinner's change listeners before submit notifies the
                    // action listeners.
                    spinnerField.setValue(numpad.getValue());
                    submit();
                }catch(NumberFormatException ex){
                }
                // Runs on empty input too, so every submit closes the pad and the next press
                // builds a new one.
                numpadFrame.dispose();
                numpadFrame = null;
            });
            numpadFrame.addWindowListener(new WindowAdapter(){
                @Override public void windowClosing(WindowEvent we){
                    // Closing by the title bar also discards the frame, so numpadFrame never
                    // refers to a disposed window.
                    numpadFrame.dispose();
                    numpadFrame = null;
                }
            });
            numpadFrame.setContentPane(numpad);
            // Stays above the main window, and setLocationRelativeTo(null) centres it on the
            // screen.
            numpadFrame.setAlwaysOnTop(true);
            numpadFrame.pack();
            numpadFrame.setLocationRelativeTo(null);
            numpadFrame.setTitle("On Screen Numeric Pad");
        }
        numpadFrame.setVisible(true);
    }
    
    private javax.swing.JSpinner spinnerField;
    private javax.swing.JButton numpadBtn;
}
