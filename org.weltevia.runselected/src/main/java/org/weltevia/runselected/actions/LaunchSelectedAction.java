package org.weltevia.runselected.actions;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.weltevia.runselected.RunSelectedPlugin;
import org.weltevia.runselected.dialogs.ChooseConfigurationDialog;

/**
 * abstract implementation for 'run selected' and 'debug selected' 
 * 
 * 
 */
public abstract class LaunchSelectedAction extends BaseObjectAction{

	public LaunchSelectedAction() {
		super();
	}

	/**
     * Implementation of actions 'run as selected' and 'debug as selected'
     */
    public void run(IAction action) {
        // This is null when the first element is neither a Java element nor a resource, which
        // leads to the error at the end.
        String projectName = getProjectName(getFirstElement());
        if (projectName != null) {
            // get the store and the list of favourites
            IPreferenceStore store = RunSelectedPlugin.getDefault()
                    .getPreferenceStore();
            LaunchConfigurationManager lcm = DebugUIPlugin.getDefault()
                    .getLaunchConfigurationManager();

            // Only configurations in this group's launch history are candidates, so a
            // configuration never launched is not offered.
            ILaunchConfiguration[] lc = lcm
                    .getLaunchHistory(getLaunchGroupId()).getHistory();
            // The stored value is keyed by project name: "" means nothing is stored, "?" means
            // always show the dialog, and anything else is a configuration name.
            String prefLaunchName = store.getString(projectName);
            // use/show dialog?
            boolean showDialog = prefLaunchName.equals("?");
            ArrayList fitBest = new ArrayList();
            ArrayList allLaunches = new ArrayList();
            for (int i = 0; i < lc.length; i++) {
                // With no stored name or "?", configurations match by project and all are
                // collected for the dialog. Otherwise they match only by the stored name.
                if (prefLaunchName.equals("") || showDialog) {
                    String name = "";
                    try {
                        // If reading fails, name stays "", so the configuration is only offered in
                        // the full list.
                        name = lc[i].getAttribute(
                                "org.eclipse.jdt.launching.PROJECT_ATTR",
                                "");
                    } catch (CoreException e) {}
                    // test, if there is a matching favourite
                    if (name.length() > 0 && name.equals(projectName)) {
                        addToFitBestList(lc[i], fitBest);
                    }
                    // Every history entry is added here, whatever its project or mode.
                    allLaunches.add(lc[i]);
                } else {
                    if (prefLaunchName.equals(lc[i].getName())) {
                        addToFitBestList(lc[i], fitBest);
                    }
                }
            }
            // Exactly one match launches with no dialog. With "?" stored, the dialog is always
            // shown.
            if (fitBest.size() == 1 && !showDialog) {
                launch((ILaunchConfiguration) fitBest.get(0));
            } else {
                // Several matches show a dialog limited to those matches.
                if (fitBest.size() > 1 && !showDialog) {
                    openSelectDialog(projectName, fitBest);
                } else {
                    // can we show a selection... ?
                    if (allLaunches.size() > 0) {
                        // we can show
                        openSelectDialog(projectName, allLaunches);
                    } else {
                        // no... but perhaps it is the default
                        if (prefLaunchName.equals("")) {
                            // show LaunchConfigurationDialog
                            openLaunchConfigurationDialog();
                        } else {
                            MessageDialog
                            .openError(
                                    RunSelectedPlugin.getShell(),
                                    "Run selected Project",
                                    "The launch configuration that is definded by the preferences does not exist!\n"
                                    + " Change this at Window > Preferences > Run/Debug > Selected Project.");
                        }
                    }
                }
            }
        } else {
            MessageDialog
            .openError(
                    RunSelectedPlugin.getShell(),
                    "Run selected Project",
                    "You have no project selected, corresponding project not found or type of the project is not supported!");
        }
    }

    /**
     * test if a launch configuration fit the project, if so add the launch
     * configuration to the list
     * 
     * @param lc ILaunchConfiguration to test
     * @param fitBest the list of matching launch configurations
     */
    private void addToFitBestList(ILaunchConfiguration lc, ArrayList fitBest) {
        try {
            if (lc.supportsMode(getMode())) {
                fitBest.add(lc);
            }
        } catch (CoreException e) {
            RunSelectedPlugin.log(e);
        }
    }

    /**
     * shows a selection dialog
     * 
     * @param projectName the name of the project
     * @param listLaunch the list of records to show
     */
    private void openSelectDialog(final String projectName,
    		final ArrayList listLaunch) {
    	// showWhile runs the runnable on the calling thread and shows a busy cursor while it runs.
    	BusyIndicator.showWhile(RunSelectedPlugin.getDefault().getWorkbench()
    			.getDisplay(), new Runnable() {
    		public void run() {
    			Shell shell = RunSelectedPlugin.getShell();
    			ChooseConfigurationDialog dlg = new ChooseConfigurationDialog(
    					shell, projectName, listLaunch, false, getDialogPreTitle());
    			int ret = dlg.open();
    			// 3 is the return code the dialog sets for its 'create configuration' button.
    			if (ret == 3) {
    				// show 'create configuration' dialog
    				openLaunchConfigurationDialog();
    			} else {
    				if (ret == Window.OK) {
    					// OK
    					ILaunchConfiguration lc = dlg.getLaunchConfiguration();
    					if (lc != null) {
    						if (dlg.isSaveSetting()) {
    							// save as favourite
    							IPreferenceStore store = RunSelectedPlugin
    							.getDefault().getPreferenceStore();
    							// Only the name is stored. If the configuration is renamed, the
    							// name check in run no longer matches and the error is shown.
    							store.setValue(projectName, lc.getName());
    						}
    						launch(lc);
    					}
    				}
    			}
    		}
    	});
    }

    /**
     * The default title prefix. Subclasses replace it with their mode and keep the trailing space.
     */
    protected String getDialogPreTitle(){
    	return "Launch ";
    }
    
	/**
     * launch a launch configuration
     * 
     * @param lc the ILaunchConfiguration to run
     */
    private void launch(ILaunchConfiguration lc) {
        DebugUITools.launch(lc, getMode());
    }

    /**
     * gets the name of the project which is selected
     * 
     * @param o the selected resource/element
     * @return the name of the project (null, if no project selected)
     */
    private String getProjectName(final Object o) {
        if (o instanceof IJavaElement) {
            return ((IJavaElement) o)
            .getJavaProject().getProject().getName();
        } else {
            if (o instanceof IResource) {
                return ((IResource) o).getProject().getName();
            } else {
                return null;
            }
        }
    }

    /**
     * this method opens the default 'create new launch configuration'-dialog
     */
    private void openLaunchConfigurationDialog() {
        IWorkbenchWindow window = RunSelectedPlugin.getActiveWorkbenchWindow();
        // Without an active window, nothing is opened and no message is shown.
        if (window == null) {
            return;
        }

        LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(
                DebugUIPlugin.getShell(), DebugUIPlugin.getDefault()
                .getLaunchConfigurationManager().getDefaultLaunchGroup(getMode()));
        dialog.setOpenMode(LaunchConfigurationsDialog.LAUNCH_CONFIGURATION_DIALOG_OPEN_ON_LAST_LAUNCHED);
        dialog.open();
    }

    public abstract String getMode();

    public abstract String getLaunchGroupId();
}
