package org.weltevia.runselected.actions;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Class for a 'run selected' action
 * 
 * 
 */
public class RunSelectedAction extends LaunchSelectedAction {

	/**
     * gets the mode for run actions
     */
    public String getMode() {
        // Used to filter configurations with supportsMode and to launch them, so only run-capable
        // configurations are launched directly.
        return ILaunchManager.RUN_MODE;
    }

    /**
     * gets the id of the run group 
     * 
     * @see org.weltevia.runselected.actions.LaunchSelectedAction#getLaunchGroupId()
     */
    public String getLaunchGroupId() {
        return IDebugUIConstants.ID_RUN_LAUNCH_GROUP;
    }

    /**
     * gets the pre title of the dialog
     * @return the pre title of the dialog
     * @see org.weltevia.runselected.actions.LaunchSelectedAction#getDialogPreTitle()
     */
    protected String getDialogPreTitle(){
    	// The trailing space separates this from the project name in the title, e.g. "Run
    	// myproject".
    	return "Run ";
    }

}
