/*
 * Lets the user bind a launch configuration to each workspace project, using the plugin's
 * preference store keyed by project name. Project names are read once in the constructor, and
 * createContents lists them. Every selection change runs checkState, which enables or disables the
 * two buttons. Edit opens a dialog over the run launch history and stores the chosen configuration
 * name, or "?", straight away. Remove stores an empty string, which checkState reads as no
 * configuration.
 */
package org.weltevia.runselected.preferences;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.IPreferenceConstants;
import org.weltevia.runselected.RunSelectedPlugin;
import org.weltevia.runselected.dialogs.ChooseConfigurationDialog;

public class RunSelectedPreferences extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceConstants {
  private List listProjects; // All projects in the workspace
  private Button buttonEdit;
  private Button buttonRemove;
  private String[] projectNames;

  public RunSelectedPreferences() {
    super("Selected Project");
    setPreferenceStore(RunSelectedPlugin.getDefault().getPreferenceStore());
    setDescription("Define run/debug configurations for your projects");

    // Projects are read once here, so a project created while the page is open does not appear
    // until the page is built again.
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    projectNames = new String[projects.length];
    for (int i = 0; i < projects.length; i++) {
      projectNames[i] = projects[i].getName();
    }
    // The list shows the names in whatever order the array holds after this call.
    RunSelectedPlugin.orderList(projectNames);
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    RunSelectedPlugin.setGridLayout(container, 2, GridData.FILL_BOTH);

    Composite formList = new Composite(container, SWT.NONE);
    RunSelectedPlugin.setGridLayout(formList, 1, GridData.FILL_BOTH);

    listProjects = new List(formList, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    listProjects.setLayoutData(new GridData(GridData.FILL_BOTH));
    listProjects.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        checkState();
      }
    });
    for (int i = 0; i < projectNames.length; i++) {
      listProjects.add(projectNames[i]);
    }

    Composite formButton = new Composite(container, SWT.NONE);
    RunSelectedPlugin.setGridLayout(formButton, 1, GridData.FILL_BOTH);

    buttonEdit = new Button(formButton, SWT.PUSH);
    buttonEdit.setText("Edit configuration...");
    buttonEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    buttonEdit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        showEditConfigurationDialog();
      }
    });

    buttonRemove = new Button(formButton, SWT.PUSH);
    buttonRemove.setText("Remove configuration");
    buttonRemove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    buttonRemove.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String project = getSelectedProject();
        removeLaunchConfiguration(project);
      }
    });

    // Nothing is selected yet, so this first call disables both buttons.
    checkState();
    return null;
  }

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    // Edit and Remove write to the store as soon as they act, so Defaults and Apply would have
    // nothing to do.
    getDefaultsButton().setEnabled(false);
    getApplyButton().setEnabled(false);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench) {
  }

  /**
   * The key is set to an empty string rather than removed, because checkState treats a zero-length
   * value as no configuration. A null project means nothing is selected, and the call does
   * nothing.
   */
  protected void removeLaunchConfiguration(String project) {
    if (project != null) {
      IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();
      store.setValue(project, "");
      // Guards against the button not existing yet, when this runs before createContents.
      if (buttonRemove != null) {
        buttonRemove.setEnabled(false);
      }
    }
  }

  protected void showEditConfigurationDialog() {
    final String project = getSelectedProject();
    if (project != null) {
      // showWhile runs the runnable on the calling UI thread and shows a busy cursor while the
      // history is read and the modal dialog is open.
      BusyIndicator.showWhile(RunSelectedPlugin.getDefault().getWorkbench().getDisplay(), new Runnable() {
        public void run() {
          Shell shell = RunSelectedPlugin.getShell();
          // Collect the launch configurations from the run launch history
          ArrayList listLaunch = new ArrayList();
          LaunchConfigurationManager lcm = DebugUIPlugin.getDefault().getLaunchConfigurationManager();
          // Only the Run launch group's history is offered, so a configuration that is only in the
          // Debug history cannot be chosen here.
          ILaunchConfiguration[] lc = lcm.getLaunchHistory(IDebugUIConstants.ID_RUN_LAUNCH_GROUP).getHistory();
          for (int i = 0; i < lc.length; i++) {
            listLaunch.add(lc[i]);
          }
          ChooseConfigurationDialog dlg = new ChooseConfigurationDialog(shell, project, listLaunch, true, "Set launch configuration for ");
          int ret = dlg.open();
          // The dialog returns code 3 for its remove command. Any code other than 3 or OK, such as
          // Cancel, leaves the store unchanged.
          if (ret == 3) {
            // Remove configuration command
            removeLaunchConfiguration(project);
          } else if (ret == Window.OK) {
            // Store the chosen configuration, or "?" to always show the dialog
            String name = "";
            // For example, choosing always-show for project "core" stores "core" = "?". Because
            // that value is not empty, checkState later enables Remove for that project.
            if (dlg.isShowAlwaysDialog()) {
              name = "?";
            } else {
              ILaunchConfiguration selLc = dlg.getLaunchConfiguration();
              name = selLc.getName();
            }
            IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();
            store.setValue(project, name);
            if (buttonRemove != null) {
              buttonRemove.setEnabled(true);
            }
          }
        }
      });
    }
  }

  /**
   * Runs after the page is built and on every list selection.
   */
  final void checkState() {
    String project = getSelectedProject();
    if (project != null) {
      buttonEdit.setEnabled(true);
      // Remove is enabled only if a configuration is stored for the project
      IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();
      // An unset key reads back as the store's empty default, so a project with no entry or with a
      // removed entry gets length 0 and Remove is disabled. A stored "?" or a configuration name
      // enables it.
      buttonRemove.setEnabled(store.getString(project).length() > 0);
    } else {
      buttonEdit.setEnabled(false);
      buttonRemove.setEnabled(false);
    }
  }

  final String getSelectedProject() {
    // The list was created without SWT.MULTI, so it holds at most one selection. The method
    // returns that selection, or null when the list has none.
    String[] sel = listProjects.getSelection();
    if (sel.length > 0) {
      return sel[0];
    }
    return null;
  }

}
