package org.weltevia.runselected.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for the table of launch configurations.
 * 
 * 
 */
public class LaunchConfigurationContentProvider implements IStructuredContentProvider {
    /**
     * gets the launch configurations of the list, in their order
     * 
     * @param inputElement the ArrayList of ILaunchConfiguration
     * @return the elements of the list
     */
    public Object[] getElements(Object inputElement) {
        return ((ArrayList) inputElement).toArray();
    }
}
