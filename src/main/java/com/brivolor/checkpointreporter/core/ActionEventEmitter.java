package com.brivolor.checkpointreporter.core;

import java.awt.event.ActionListener;

/**
 * Classes implementing this interface may push ActionEvents to their listeners.
 * 
 * @see java.awt.Component
 */
public interface ActionEventEmitter {

    /**
     * Register a new action listener.
     * 
     * @see #removeActionListener
     * @param listener 
     */
    public void addActionListener(ActionListener listener);

    /**
     * Retrieve a set of all action listeners.
     * 
     * @return The array of all action listeners.
     * @see #addActionListener 
     */
    public ActionListener[] getActionListeners();

    /**
     * Remove a registered action listener.
     * 
     * @param listener 
     * @see #addActionListener 
     */
    public void removeActionListener(ActionListener listener);
    
}
