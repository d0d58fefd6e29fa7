package org.weltevia.runselected;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in. Its preference store maps each project name to the launch
 * configuration chosen for it.
 * 
 * 
 */
public class RunSelectedPlugin extends AbstractUIPlugin {
    /**
     * the shared instance
     */
    private static RunSelectedPlugin plugin;

    /**
     * starts the plug-in and keeps it as the shared instance
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    /**
     * stops the plug-in
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * gets the shared instance
     * 
     * @return the shared instance
     */
    public static RunSelectedPlugin getDefault() {
        return plugin;
    }

    /**
     * gets the active workbench window
     * 
     * @return the active IWorkbenchWindow, or null if there is none
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * gets the shell of the active workbench window
     * 
     * @return the Shell, or null if there is no active window
     */
    public static Shell getShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window != null) {
            return window.getShell();
        }
        return null;
    }

    /**
     * writes the status of an exception to the log of the plug-in
     * 
     * @param e the CoreException to log
     */
    public static void log(CoreException e) {
        getDefault().getLog().log(e.getStatus());
    }

    /**
     * sets a GridLayout on a composite, and a GridData as its layout data
     * 
     * @param composite the composite to lay out
     * @param numColumns the number of columns of the GridLayout
     * @param gridDataStyle the style of the GridData
     */
    public static void setGridLayout(Composite composite, int numColumns, int gridDataStyle) {
        composite.setLayout(new GridLayout(numColumns, false));
        composite.setLayoutData(new GridData(gridDataStyle));
    }

    /**
     * sorts a list of names alphabetically, in place
     * 
     * @param list the names to sort
     */
    public static void orderList(String[] list) {
        Arrays.sort(list);
    }
}
