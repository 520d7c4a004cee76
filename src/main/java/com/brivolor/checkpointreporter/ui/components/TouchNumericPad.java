/*
 * On-screen integer keypad: a large formatted text field above a 4x3 grid of digit, clear and
 * enter buttons. Digit buttons insert their label at the caret and replace any selection, and
 * focusing the panel or the field selects the whole text so the next digit starts a new number.
 * Clear, Backspace, Delete or minus empties the field. Enter in the field or the enter button
 * notifies the pad's listeners with command "submit", after which they read getValue.
 */
package com.brivolor.checkpointreporter.ui.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class TouchNumericPad extends javax.swing.JPanel {
    
    /**
     * Codes for the clear and enter keys lie outside 0 to 9, so the button switch can tell them
     * apart from digits.
     */
    public static final int C           = 10;
    public static final int E           = 11;
    /**
     * Read row by row into the 4x3 grid: 7 8 9, 4 5 6, 1 2 3, then clear, 0, enter.
     */
    public static final int[] KEY_ORDER = {7,8,9,4,5,6,1,2,3, C, 0, E};
    
    public static final String KEY_CLR_ICON = "/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png";
    public static final String KEY_ENT_ICON = "/com/brivolor/checkpointreporter/ui/components/icons/gtk/gtk-ok.png";
    
    private JFormattedTextField numField;
    private JButton[] btn;
    private final ActionListenerList listeners;
    private JPanel keypadPanel;
    
    public TouchNumericPad(){
        this.setLayout(new BorderLayout());
        
        listeners = new ActionListenerList();
        
        numField = new JFormattedTextField();
        numField.setFont(new Font("sansserif", Font.PLAIN, 36));
        // The pattern '#0' formats whole numbers with at least one digit and no grouping
        // separators, so the text stays parseable by Integer.parseInt.
        numField.setFormatterFactory(new DefaultFormatterFactory(
                    new NumberFormatter(new DecimalFormat("#0"))));
        numField.addFocusListener(new FocusAdapter(){
                    @Override public void focusGained(FocusEvent evt){
                        selectAll();
                    }
        });
        numField.addActionListener((ae)-> submit());
        numField.addKeyListener(new KeyAdapter(){
            @Override public void keyReleased(KeyEvent evt){
                // Acts on key release, so the whole field is cleared rather than one character
                // removed, and a typed minus is wiped along with the digits.
                switch(evt.getKeyCode()){
                    case KeyEvent.VK_BACK_SPACE:
                    case KeyEvent.VK_DELETE:
                    case KeyEvent.VK_MINUS:{
                        clear();
                        break;
                    }
                }
            }
        });
        add(numField, BorderLayout.NORTH);

        keypadPanel = new JPanel();
        keypadPanel.setLayout(new GridLayout(4, 3));
        
        int i;
        btn = new JButton[KEY_ORDER.length];
        for(i=0; i<KEY_ORDER.length; i++){
            var b = new JButton();
            b.setFont(b.getFont().deriveFont(b.getFont().getSize()+9.0f));
            // The buttons never take focus, so clicking them leaves the field's caret and
            // selection in place for replaceSelection.
            b.setFocusable(false);
            b.setMinimumSize(new Dimension(48, 48));
            b.setPreferredSize(new Dimension(72, 72));
            switch(KEY_ORDER[i]){
                case C:{
                    b.setIcon(new ImageIcon(getClass().getResource(KEY_CLR_ICON)));
                    b.setToolTipText("Clear");
                    b.addActionListener((ae)-> clear());
                    break;
                }
                case E:{
                    b.setIcon(new ImageIcon(getClass().getResource(KEY_ENT_ICON)));
                    b.setToolTipText("Enter");
                    b.addActionListener((ae)-> submit());
                    break;
                }
                default:{
                    b.setText(Integer.toString(KEY_ORDER[i]));
                    // b is this iteration's button, so each lambda appends its own digit label.
                    b.addActionListener((ae)-> append(b.getText()));
                    break;
                }
            }
            btn[i] = b;
            keypadPanel.add(b);
        }
        add(keypadPanel, BorderLayout.CENTER);
        
        addFocusListener(new FocusAdapter(){
            @Override public void focusGained(FocusEvent evt){
                // Focus on the panel is handed to the field and all text is selected, so typing or
                // a digit press replaces the old number.
                numField.requestFocusInWindow();
                selectAll();
            }
        });
        ((NumberFormatter)numField.getFormatter()).setOverwriteMode(true);
    }

    public void clear(){ numField.setText(""); }
    public void addActionListener(ActionListener l){ listeners.add(l); }
    public void removeActionListener(ActionListener l){ listeners.remove(l); }
    public ActionListener[] getActionListeners(){ return listeners.get(); }
    
    /**
     * Parses the raw text, so '042' gives 42, while an empty field throws NumberFormatException,
     * which TouchSpinner treats as no entry.
     */
    public int getValue() throws NumberFormatException {
        return Integer.parseInt(numField.getText());
    }
    
    private void submit(){
        listeners.actionPerformed(this, "submit");
    }
    /**
     * Append new {@code text} to the current cursor position (replacing a selected region)
     * @param text Text to be appended
     */
    private void append(String text){
        numField.replaceSelection(text);
    }
    private void selectAll(){
        // Selects from 0 to the current text length; the focus listeners call this.
        numField.setSelectionStart(0);
        numField.setSelectionEnd(numField.getText().length());
    }
}
