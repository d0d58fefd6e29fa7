package org.weltevia.runselected.actions;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Implementation of a debug action.
 * 
 * 
 */
public class DebugSelectedAction extends LaunchSelectedAction {
    /**
     * gets the mode for debug actions
     * 
     * @see org.weltevia.runselected.actions.LaunchSelectedAction#getMode()
     */
    public String getMode() {
        // Passed to supportsMode and DebugUITools.launch, so configurations that cannot debug are
        // never launched directly.
        return ILaunchManager.DEBUG_MODE;
    }

    /**
     * gets the debug launch group id
     * 
     * @see org.weltevia.runselected.actions.LaunchSelectedAction#getLaunchGroupId()
     */
    public String getLaunchGroupId() {
        return IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP;
    }

    /**
     * gets the debug dialog pre title
     * @return the dialog pre title for debug
     * @see org.weltevia.runselected.actions.LaunchSelectedAction#getDialogPreTitle()
     */
    protected String getDialogPreTitle() {
        // The trailing space separates this from the project name in the dialog title, e.g. "Debug
        // myproject".
        return "Debug ";
    }
}
