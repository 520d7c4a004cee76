/*
 * Lets a view name the button it offers as default.
 */
package com.brivolor.checkpointreporter.ui;

import javax.swing.JButton;

public interface DefaultButtonView {
    public JButton getDefaultButton();
}
