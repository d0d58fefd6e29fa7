package org.weltevia.runselected.dialogs;

import java.util.ArrayList;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.weltevia.runselected.RunSelectedPlugin;

/**
 * Dialog for choosing a launch configuration.
 * 
 * 
 */
public class ChooseConfigurationDialog extends Dialog {
    // buttons
	private Button fOkButton;
	private Button fCancelButton;
    private Button fNewButton;
    
    /**
     * The meaning depends on preferences. When launching, it means "always use the chosen
     * configuration". In the preferences, it means "always show the dialog".
     */
    Button chkSave;
    
    // return values
    private boolean saveSetting = false;
    private ILaunchConfiguration launchConfiguration = null;
    
    private String projectName;
    private ArrayList launchList;
    
    /**
     * When true, the dialog edits a stored setting instead of picking a configuration to launch.
     */
    boolean preferences;
    private String preTitle;
    
    TableViewer tableViewer;
    
    /**
     * Only updated when preferences is true. Otherwise it stays false.
     */
    private boolean showAlwaysDialog = false;

    /**
     * Creates a new ChooseConfigurationDialog.
     * 
     * @param parentShell :
     *            the parent Shell
     * @param projectName the name of the project
     * @param launchList the launch configurations to show
     * @param preferences true, if the dialog is used from the preferences
     * @param preTitle the text shown before the project name in the title
     */
    public ChooseConfigurationDialog(Shell parentShell, String projectName, ArrayList launchList, boolean preferences, String preTitle) {
        super(parentShell);
        this.projectName = projectName;
        this.launchList = launchList;
        this.preferences = preferences;
        this.preTitle = preTitle;
    }

    /**
     * Sets a minimum size for the Dialog
     */
    public void create() {
        super.create();
        // The shell gets at least 350 x 250 and grows to its computed size if that is larger.
        setDialogSize(350,250);
    }

    /**
     * The implementation of this <code>Dialog</code> method creates and
     * returns the dialog area for the top Dialog area (above the
     * OK, Cancel button).
     * 
     * @param parent the parent composite to contain the dialog area
     * @return the dialog area control
     */
    protected Control createDialogArea(Composite parent) {
        // preTitle carries its own trailing space, e.g. "Run " + "myproject".
        getShell().setText(preTitle + projectName);
        
        // creates the main compositing... 
        Composite container = new Composite(parent, SWT.NONE);
        // set the layout and layoutdata for the main-composite
        RunSelectedPlugin.setGridLayout(container, 1, GridData.GRAB_HORIZONTAL | 
        		GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
                
        Label lbChoose = new Label(container, SWT.NONE);
        lbChoose.setText("Choose launch configuration:");
        
        Table tableChildren = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL); 
        tableChildren.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | 
        		GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
        
        tableViewer = new TableViewer(tableChildren);
        tableViewer.setContentProvider(new LaunchConfigurationContentProvider());
        tableViewer.setLabelProvider(DebugUITools.newDebugModelPresentation());
        tableViewer.setInput(launchList);
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
				// The dialog area is built before the button bar, so selections made while
				// building it find no buttons yet. checkState sets their state afterwards.
				if (fOkButton != null)
					fOkButton.setEnabled(getSelectedLaunchConfiguration() != null);
				// In the preferences, picking a configuration clears "always show dialog", and
				// ticking that box clears the table selection. So only one of the two can be
				// chosen.
				if (preferences) {
					if (getSelectedLaunchConfiguration() != null)
						if (chkSave != null) chkSave.setSelection(false);
				}
			}
        });
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // A double click counts as OK, but only when a configuration is selected.
                if (getSelectedLaunchConfiguration() != null)
					buttonPressed(IDialogConstants.OK_ID);
            }
            });
            
        chkSave = new Button(container, SWT.CHECK);
        chkSave.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (preferences) {
                    if (chkSave.getSelection()) {
                        if (tableViewer != null)
							tableViewer.setSelection(null);
                    }
                }
                checkState();
            }
        });
        
        if (!preferences)
        	chkSave.setText("Always use the chosen launch configuration for this project");
        else
        	chkSave.setText("Show always the dialog for choosing a launch configuration"); 
        
        // select launch-configuration for preferences
        if (preferences) {
            IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();
            String lcName = store.getString(projectName);
            if (lcName.length() > 0) {
                // "?" is the stored marker for "always show the dialog", so it preselects the
                // checkbox instead of a row.
                if (lcName.equals("?") && chkSave != null) {
                    chkSave.setSelection(true);
                } else {
                    boolean found = false;
                    // The search stops at the first configuration whose name equals the stored
                    // value.
                    for (int i = 0; i < launchList.size() && !found; i++) {
                        ILaunchConfiguration lc = (ILaunchConfiguration) launchList.get(i);
                        if (lcName.equals(lc.getName())) {
                            found = true;
                            tableViewer.setSelection(new StructuredSelection(lc));
                        }
                    }
                }
            }            
        }

        return container;
    }

	protected void createButtonsForButtonBar(Composite parent) {
        // The first button gets custom id 15. buttonPressed maps it to return code 3 for both
        // labels.
        String lbNew = preferences ? "Remove" : "Create configuration"; 
        String lbOk = preferences ? "OK" : "Launch"; 
			
        // create New, OK and Cancel buttons
		fNewButton = createButton(parent, 15, lbNew, true);
        fOkButton = createButton(parent, IDialogConstants.OK_ID, lbOk, true);
		fCancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        // in the preferences 'Remove' is only enabled if a setting is stored
        if (preferences) {
            IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();
            String lcName = store.getString(projectName);
            // 'Remove' is enabled only while a value is stored for this project.
            fNewButton.setEnabled(lcName.length() > 0);
        }
        // Runs once all widgets exist, to set the initial enabled state.
        checkState();
	}

	/**
	 * check the current selection for changing state of buttons
	 */
	final void checkState() {
		if (fOkButton != null)
			fOkButton.setEnabled(getSelectedLaunchConfiguration() != null || (preferences && chkSave != null && chkSave.getSelection()));
        // When launching, 'Create configuration' is disabled while "always use" is ticked.
        if (fNewButton != null && !preferences)
            fNewButton.setEnabled(chkSave != null && !chkSave.getSelection());
		
	}
	
    /**
     * 
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        // These values are read before closing because the widgets are gone once the dialog
        // closes. They are read for every button, including Cancel.
        if (chkSave != null)
			saveSetting = chkSave.getSelection();
        if (preferences) {
            if (chkSave != null)
				showAlwaysDialog = chkSave.getSelection(); 
        }
        launchConfiguration = getSelectedLaunchConfiguration();
        // The custom button closes with code 3 itself. The inherited buttonPressed then only
        // reacts to OK and Cancel ids.
        if (buttonId == 15) {
        	// return code 3 signals the 'create configuration'/'remove' button
			setReturnCode(3);
	        close();
        } 
		super.buttonPressed(buttonId);
    }

	/**
     * Returns the currently selected launch configuration.
     * 
     * @return the selected ILaunchConfiguration, or null
     */
    private ILaunchConfiguration getSelectedLaunchConfiguration() {
        ISelection sel = tableViewer.getSelection();

        if (sel instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection) sel).getFirstElement();
            // The table allows a single selection, so the first element is the whole selection.
            if (o instanceof ILaunchConfiguration) { return (ILaunchConfiguration) o; }
        }
        return null;
    }

    /**
     * 
     * @return boolean 
     */
    public boolean isSaveSetting() {
        // Also set when Cancel is pressed, so it is only meaningful together with an OK return
        // code.
        return saveSetting;
    }

    /**
     * @return the showAlwaysDialog
     */
    public boolean isShowAlwaysDialog() {
        return showAlwaysDialog;
    }
    
    /**
     * gets the selected launch configuration
     * @return ILaunchConfiguration
     */
    public ILaunchConfiguration getLaunchConfiguration() {
        return launchConfiguration;
    }
    
    /**
     * sets the size of the dialog
     * 
     * @param width width of the dialog
     * @param height height of the dialog
     */
    private void setDialogSize(int width, int height) {
        if (getShell() != null) {
            Point computedSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            width = Math.max(computedSize.x, width);
            height = Math.max(computedSize.y, height);
            getShell().setSize(width, height);
        }
    }
}
