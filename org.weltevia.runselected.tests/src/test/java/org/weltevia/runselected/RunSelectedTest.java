/*
 * Drives the plug-in's popup and menu actions as the workbench creates them from the extension
 * registry, on two Java projects and real launch configurations. Each action gets a selection and
 * is run while a repeating UI timer picks up every new shell and hands it to the next answer.
 * Configurations reach the launch history by being launched once, and each launch is then removed
 * so that later checks see only new launches. After every test, cleanUp deletes configurations and
 * launches and resets both projects' stored names. The helper launched then waits for the launch
 * the test expects.
 */
package org.weltevia.runselected;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchHistory;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.weltevia.runselected.actions.BaseObjectAction;

/**
 * Runs the plug-in's actions, chooser and preference page as the workbench joins them, on real
 * Java projects and real launch configurations, and answers the dialogs they open.
 */
public class RunSelectedTest {
    /**
     * Id of the plug-in's preference page; the page test expects it to sit under the Debug
     * preference page.
     */
    private static final String PAGE = "org.weltevia.runselected.preferences.RunSelectedPreferences";
    /**
     * Every configuration here is a local Java application except the remote one, which is used to
     * check mode support.
     */
    private static final String LOCAL = IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION;
    /**
     * Shared launch manager: cleanUp, inHistory and launched all read or clear its configurations
     * and launches.
     */
    private static final ILaunchManager MANAGER = DebugPlugin.getDefault().getLaunchManager();
    /**
     * Created once for the whole class and shared by every test, so tests must not change the
     * projects themselves.
     */
    private static IProject alpha;
    private static IProject beta;
    /**
     * Keyed by project name; the tests store a configuration name, "?" for always showing the
     * chooser, and expect "" once a key is reset.
     */
    private final IPreferenceStore store = RunSelectedPlugin.getDefault().getPreferenceStore();

    @BeforeAll
    public static void createProjects() throws CoreException {
        // beta is created before alpha, yet the preference page test expects the list as alpha
        // then beta, so that list is checked for sorting, not creation order.
        beta = javaProject("beta");
        alpha = javaProject("alpha");
    }

    @AfterAll
    public static void deleteProjects() throws CoreException {
        // The first argument forces deletion even if the file system is out of sync with the
        // workspace.
        alpha.delete(true, null);
        beta.delete(true, null);
    }

    @AfterEach
    public void cleanUp() throws CoreException {
        // Closes editors without saving, so the editor opened by the active-editor test does not
        // become the selection of later tests.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        for (ILaunchConfiguration c : MANAGER.getLaunchConfigurations()) {
            // Deleting the configurations keeps names like "mine" free for the next test's doSave.
            c.delete();
        }
        // Without this a leftover launch would let launched report true for the next test's
        // configuration.
        MANAGER.removeLaunches(MANAGER.getLaunches());
        // After the reset, getString returns "" for both projects, which several tests assert.
        store.setToDefault("alpha");
        store.setToDefault("beta");
    }

    // --- the menus, the chooser and the preference page ---

    @Test
    public void runSelectedOnAProjectLaunchesItsOneConfiguration() throws CoreException {
        ILaunchConfiguration other = inHistory("other", LOCAL, "beta", "run");
        ILaunchConfiguration mine = inHistory("mine", LOCAL, "alpha", "run");
        // An empty title list means no dialog opened: with exactly one match for alpha the action
        // launches it directly.
        assertEquals(List.of(), answering(popup("resourceRunSelected", alpha)));
        assertTrue(launched(mine, "run"));
        // other belongs to beta, so selecting alpha must not launch it.
        assertFalse(launched(other, "run"));
    }

    @Test
    public void runMenuUsesTheFileOfTheActiveEditor() throws CoreException {
        ILaunchConfiguration mine = inHistory("mine", LOCAL, "alpha", "run");
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IDE.openEditor(window.getActivePage(), alpha.getFile("Hello.java"));
        BaseObjectAction action = delegate("actionSets", "org.weltevia.runselected.runSelected");
        // init hands the window to the action; it is then given the editor's selection rather than
        // a project, and the test expects it to reach alpha through the open Hello.java.
        action.init(window);
        action.selectionChanged(new Action() {}, window.getSelectionService().getSelection());
        assertEquals(List.of(), answering(() -> action.run(new Action() {})));
        assertTrue(launched(mine, "run"));
    }

    @Test
    public void debugSelectedLaunchesInDebugModeFromMenuAndPopup() throws CoreException {
        ILaunchConfiguration mine = inHistory("mine", LOCAL, "alpha", "debug");
        // The selection here is the compilation unit of Hello.java, not the project, in debug
        // mode.
        answering(popup("javaElementDebugSelected", JavaCore.create(alpha.getFile("Hello.java"))));
        assertTrue(launched(mine, "debug"));
        // Cleared so the second check proves the menu action launched it again, not the popup.
        MANAGER.removeLaunches(MANAGER.getLaunches());
        BaseObjectAction action = delegate("actionSets", "org.weltevia.runselected.debugSelected");
        // This delegate is not given a window through init; only the project selection is set.
        action.selectionChanged(new Action() {}, new StructuredSelection(alpha));
        answering(() -> action.run(new Action() {}));
        assertTrue(launched(mine, "debug"));
    }

    @Test
    public void chooserLaunchesTheChosenOneAndAlwaysUseStoresIt() throws CoreException {
        ILaunchConfiguration first = inHistory("first", LOCAL, "alpha", "run");
        ILaunchConfiguration second = inHistory("second", LOCAL, "alpha", "run");
        List<String> rows = new ArrayList<>();
        // Two matches for alpha open the chooser titled "Run alpha"; the answer records its rows
        // and picks one.
        assertEquals(List.of("Run alpha"), answering(popup("resourceRunSelected", alpha), shell -> {
            Table table = find(shell, Table.class, t -> true);
            for (TableItem item : table.getItems()) {
                rows.add(item.getText());
            }
            // Row 1 is "first", since the rows come out as second then first, the later-launched
            // one on top.
            select(table, 1);
            // Checking this box makes the launch also store the chosen name under alpha.
            press(button(shell, "Always use the chosen launch configuration for this project"), true);
            press(button(shell, "Launch"), false);
        }));
        assertEquals(List.of("second", "first"), rows);
        assertTrue(launched(first, "run"));
        assertEquals("first", store.getString("alpha"));

        MANAGER.removeLaunches(MANAGER.getLaunches());
        // With "first" stored, no chooser opens and first is launched even though second was
        // launched later.
        assertEquals(List.of(), answering(popup("resourceRunSelected", alpha)));
        assertTrue(launched(first, "run"));
        assertFalse(launched(second, "run"));

        store.setToDefault("alpha");
        MANAGER.removeLaunches(MANAGER.getLaunches());
        answering(popup("resourceRunSelected", alpha), shell -> {
            Table table = find(shell, Table.class, t -> true);
            // Looks up the row by text instead of trusting its index, then selects it without
            // firing Selection.
            table.setSelection(Arrays.asList(table.getItems()).stream().map(TableItem::getText).toList().indexOf("second"));
            // DefaultSelection, as a double click sends, launches the row; the box stays
            // unchecked, so nothing is stored.
            table.notifyListeners(SWT.DefaultSelection, new Event());
        });
        assertTrue(launched(second, "run"));
        assertEquals("", store.getString("alpha"));
    }

    @Test
    public void createConfigurationOpensTheLaunchConfigurationsDialogOfTheMode() throws CoreException {
        // An array so the answers, which are lambdas, can hand back the mode of each dialog.
        String[] mode = new String[2];
        // beta has no configuration in any history, and the test expects the Launch Configurations
        // dialog to open straight away, in debug mode.
        answering(popup("resourceDebugSelected", beta), shell -> mode[0] = closeLaunchConfigurationsDialog(shell));
        assertEquals("debug", mode[0]);

        inHistory("mine", LOCAL, "beta", "run");
        // Now only beta has an entry, so a chooser opens first; its Create configuration button
        // opens the second dialog, which the second answer closes.
        answering(popup("resourceRunSelected", alpha),
                shell -> press(button(shell, "Create configuration"), false),
                shell -> mode[1] = closeLaunchConfigurationsDialog(shell));
        assertEquals("run", mode[1]);
    }

    @Test
    public void errorsForNoProjectAndForAStoredNameThatIsNotInTheHistory() throws CoreException {
        inHistory("mine", LOCAL, "alpha", "run");
        // A null element turns into an empty selection, which the test expects to end in the
        // no-project error dialog.
        assertError(popup("resourceRunSelected", null), "You have no project selected");
        // A stored name that matches no history entry is expected to give the "does not exist"
        // error.
        store.setValue("alpha", "gone");
        assertError(popup("resourceRunSelected", alpha), "does not exist!");
    }

    @Test
    public void preferencePageStoresANameOrAlwaysAskAndRemovesIt() throws CoreException {
        ILaunchConfiguration mine = inHistory("mine", LOCAL, "beta", "run");
        assertNotNull(PlatformUI.getWorkbench().getPreferenceManager()
                .find("org.eclipse.debug.ui.DebugPreferencePage/" + PAGE));
        // Shows only this page and does not block, so the test can drive its widgets while it
        // stays open.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, new String[] {PAGE}, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Shell page = dialog.getShell();
            org.eclipse.swt.widgets.List list = find(page, org.eclipse.swt.widgets.List.class, l -> true);
            assertArrayEquals(new String[] {"alpha", "beta"}, list.getItems());
            Button edit = button(page, "Edit configuration...");
            Button remove = button(page, "Remove configuration");
            // Neither button is usable until a project in the list is selected.
            assertFalse(edit.getEnabled() || remove.getEnabled());
            list.setSelection(0);
            // setSelection alone fires no event, so the listener is called by hand.
            list.notifyListeners(SWT.Selection, new Event());
            assertTrue(edit.getEnabled());
            // Remove stays off while alpha has no stored name.
            assertFalse(remove.getEnabled());

            // Edit opens a chooser for alpha that offers beta's configuration too, and its Remove
            // is off as nothing is stored yet.
            assertEquals(List.of("Set launch configuration for alpha"), answering(() -> press(edit, false), shell -> {
                Table table = find(shell, Table.class, t -> true);
                assertEquals(mine.getName(), table.getItem(0).getText());
                assertFalse(button(shell, "Remove").getEnabled());
                select(table, 0);
                press(button(shell, "OK"), false);
            }));
            // OK stores the selected row's name, which in turn enables the page's Remove button.
            assertEquals("mine", store.getString("alpha"));
            assertTrue(remove.getEnabled());

            answering(() -> press(edit, false), shell -> {
                Table table = find(shell, Table.class, t -> true);
                Button ok = button(shell, "OK");
                Button always = button(shell, "Show always the dialog for choosing a launch configuration");
                assertTrue(button(shell, "Remove").getEnabled());
                // Clearing the row disables OK; the always-ask box and a row then clear each
                // other, each being enough to enable OK.
                select(table, -1);
                assertFalse(ok.getEnabled());
                press(always, true);
                assertTrue(ok.getEnabled());
                select(table, 0);
                assertFalse(always.getSelection());
                press(always, true);
                assertEquals(0, table.getSelectionCount());
                press(ok, false);
            });
            // Choosing always-ask stores "?" rather than a name.
            assertEquals("?", store.getString("alpha"));

            // Remove in the chooser clears the stored entry and the page's Remove button follows.
            answering(() -> press(edit, false), shell -> press(button(shell, "Remove"), false));
            assertEquals("", store.getString("alpha"));
            assertFalse(remove.getEnabled());

            // Set behind the page's back, so the list listener is fired again to refresh the
            // buttons before pressing Remove.
            store.setValue("alpha", "mine");
            list.notifyListeners(SWT.Selection, new Event());
            press(remove, false);
            assertEquals("", store.getString("alpha"));
            assertFalse(remove.getEnabled());
        } finally {
            dialog.close();
        }
    }

    // --- matching rules and button states ---

    @Test
    public void storedNameWinsOverTheProjectAndAlwaysAskShowsEveryEntry() throws CoreException {
        ILaunchConfiguration other = inHistory("other", LOCAL, "beta", "run");
        ILaunchConfiguration mine = inHistory("mine", LOCAL, "alpha", "run");
        // alpha's stored name points at beta's configuration, and the test expects it to win over
        // alpha's own.
        store.setValue("alpha", "other");
        assertEquals(List.of(), answering(popup("resourceRunSelected", alpha)));
        assertTrue(launched(other, "run"));
        assertFalse(launched(mine, "run"));

        MANAGER.removeLaunches(MANAGER.getLaunches());
        // With "?" the chooser lists both history entries, including the one of beta.
        store.setValue("alpha", "?");
        assertEquals(2, rowsOfCancelledChooser(popup("resourceRunSelected", alpha)));
        assertFalse(launched(mine, "run") || launched(other, "run"));
        // Cancelling the chooser leaves the stored "?" as it was.
        assertEquals("?", store.getString("alpha"));
    }

    @Test
    public void aConfigurationThatCannotRunInTheModeIsNeverAMatch() throws Exception {
        // launching puts only configurations that support the group's mode into its history
        ILaunchConfiguration remote = config("remote", IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION, "alpha");
        // The remote configuration is put into the Run group's history through the private
        // addHistory, with true as its second argument.
        Method add = LaunchHistory.class.getDeclaredMethod("addHistory", ILaunchConfiguration.class, boolean.class);
        add.setAccessible(true);
        add.invoke(DebugUIPlugin.getDefault().getLaunchConfigurationManager()
                .getLaunchHistory(IDebugUIConstants.ID_RUN_LAUNCH_GROUP), remote, true);
        // The chooser opens with one row instead of launching the remote configuration directly,
        // so it is not counted as alpha's match.
        assertEquals(1, rowsOfCancelledChooser(popup("resourceRunSelected", alpha)));

        ILaunchConfiguration mine = inHistory("mine", LOCAL, "alpha", "run");
        // Once a configuration that can run exists, it is the one match and is launched without a
        // dialog.
        assertEquals(List.of(), answering(popup("resourceRunSelected", alpha)));
        assertTrue(launched(mine, "run"));
    }

    @Test
    public void chooserButtonStatesWhenLaunching() throws CoreException {
        inHistory("mine", LOCAL, "alpha", "run");
        // Only alpha has a configuration, so selecting beta opens the chooser, with that
        // configuration as row 0.
        answering(popup("resourceRunSelected", beta), shell -> {
            Button launch = button(shell, "Launch");
            Button create = button(shell, "Create configuration");
            Table table = find(shell, Table.class, t -> true);
            select(table, -1);
            assertFalse(launch.getEnabled());
            assertTrue(create.getEnabled());
            // Checking the box disables Create configuration, and a selected row still enables
            // Launch.
            press(button(shell, "Always use the chosen launch configuration for this project"), true);
            assertFalse(create.getEnabled());
            select(table, 0);
            assertTrue(launch.getEnabled());
            // Cancel stores nothing for beta even with the box checked.
            press(button(shell, "Cancel"), false);
        });
        assertEquals("", store.getString("beta"));
    }

    // --- set-up and dialog answering ---

    private static IProject javaProject(String name) throws CoreException {
        // getProject only gives a handle; create and open make the project exist.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // The Java nature lets JavaCore.create treat the project as a Java project.
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        // The project root serves as both source folder and output folder, with the default JRE so
        // Hello compiles.
        JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
            JavaCore.newSourceEntry(project.getFullPath()), JavaRuntime.getDefaultJREContainerEntry()},
                project.getFullPath(), null);
        project.getFile("Hello.java").create(new ByteArrayInputStream(
                "public class Hello { public static void main(String[] a) { } }".getBytes()), true, null);
        // A full build produces Hello.class, which the configurations name as their main type.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        return project;
    }

    private static ILaunchConfiguration config(String name, String type, String project) throws CoreException {
        // A null container keeps the configuration in the workspace metadata instead of a file in
        // a project.
        ILaunchConfigurationWorkingCopy copy = MANAGER.getLaunchConfigurationType(type).newInstance(null, name);
        copy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project);
        copy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "Hello");
        // doSave returns the saved configuration, which is what the launches later refer to.
        return copy.doSave();
    }

    /** A configuration launched once in the mode, which puts it in that mode's launch history. */
    private static ILaunchConfiguration inHistory(String name, String type, String project, String mode)
            throws CoreException {
        ILaunchConfiguration config = config(name, type, project);
        // One launch in the mode adds the configuration to that mode's history.
        config.launch(mode, null);
        // Removed at once so launched only counts launches made by the action under test.
        MANAGER.removeLaunches(MANAGER.getLaunches());
        return config;
    }

    /** The action that plugin.xml registers under the id, as the workbench creates it. */
    private static BaseObjectAction delegate(String point, String id) throws CoreException {
        // Popup actions sit under objectContribution and menu ones under actionSet; both have
        // action children with an id.
        for (IConfigurationElement parent : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui." + point)) {
            for (IConfigurationElement action : parent.getChildren("action")) {
                if (id.equals(action.getAttribute("id"))) {
                    // Instantiates the class attribute as the workbench does, so plugin.xml and
                    // the class are both checked.
                    return (BaseObjectAction) action.createExecutableExtension("class");
                }
            }
        }
        throw new AssertionError(id + " is not registered");
    }

    /** Runs a popup action of plugin.xml on the selected element, or on an empty selection. */
    private static Runnable popup(String id, Object element) throws CoreException {
        BaseObjectAction action = delegate("popupMenus", "org.weltevia.runselected." + id);
        ISelection selection = element == null ? StructuredSelection.EMPTY : new StructuredSelection(element);
        // The active part is null; the test relies on the action not needing one.
        action.setActivePart(new Action() {}, null);
        action.selectionChanged(new Action() {}, selection);
        // Deferred so answering can start its poll before the action opens any dialog.
        return () -> action.run(new Action() {});
    }

    /**
     * Runs the trigger, handing each dialog that it opens to the next answer; a dialog that no
     * answer is left for is closed. Returns the titles of the dialogs, in order.
     */
    @SafeVarargs
    private static List<String> answering(Runnable trigger, Consumer<Shell>... answers) {
        // Must run on the UI thread, where getCurrent returns the display.
        Display display = Display.getCurrent();
        // Shells already open, such as the workbench window or the preference dialog, are never
        // answered.
        Set<Shell> seen = new HashSet<>(Arrays.asList(display.getShells()));
        List<String> titles = new ArrayList<>();
        List<Throwable> failures = new ArrayList<>();
        Runnable poll = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // seen.add is true only once per shell, and a shell not yet visible is picked
                    // up on a later poll.
                    if (shell.isVisible() && seen.add(shell)) {
                        titles.add(shell.getText());
                        try {
                            // The n-th new dialog gets answers[n-1]; with one answer, a second
                            // dialog makes this throw an index error, so it is closed.
                            answers[titles.size() - 1].accept(shell);
                        } catch (Throwable t) {
                            // a failed answer, or a dialog that no answer is left for
                            failures.add(t);
                            shell.close();
                        }
                    }
                }
                // Re-arms itself every 100 ms; it keeps running inside the nested event loop of
                // any modal dialog the trigger opens.
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, poll);
        try {
            trigger.run();
        } finally {
            // A negative delay cancels the pending timer, so no poll outlives this call.
            display.timerExec(-1, poll);
        }
        for (Throwable t : failures) {
            // Only the first assertion failure is thrown; other throwables, such as the index
            // error for an unanswered dialog, are dropped.
            if (t instanceof AssertionError) {
                throw (AssertionError) t;
            }
        }
        return titles;
    }

    /** Opens the chooser for alpha with the trigger, cancels it, and returns how many rows it offered. */
    private static int rowsOfCancelledChooser(Runnable trigger) {
        // Stays -1 if no dialog is answered.
        int[] rows = {-1};
        assertEquals(List.of("Run alpha"), answering(trigger, shell -> {
            rows[0] = find(shell, Table.class, t -> true).getItemCount();
            press(button(shell, "Cancel"), false);
        }));
        return rows[0];
    }

    private static void assertError(Runnable trigger, String message) {
        String[] shown = new String[1];
        assertEquals(List.of("Run selected Project"), answering(trigger, shell -> {
            // If no label contains the message, find returns null and getText throws; that failure
            // is swallowed, so the assertNotNull below catches it.
            shown[0] = find(shell, Label.class, l -> l.getText().contains(message)).getText();
            press(button(shell, "OK"), false);
        }));
        assertNotNull(shown[0]);
    }

    private static String closeLaunchConfigurationsDialog(Shell shell) {
        // A JFace window puts itself in its shell's data, which is how the dialog and its mode are
        // found.
        LaunchConfigurationsDialog dialog = (LaunchConfigurationsDialog) shell.getData();
        String mode = dialog.getMode();
        dialog.close();
        return mode;
    }

    /** Whether the configuration was launched in the mode, waiting for the launch job a while. */
    private static boolean launched(ILaunchConfiguration config, String mode) {
        Display display = Display.getCurrent();
        // Waits up to 5000 ms, since the launch runs as a job after the action returns.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (ILaunch launch : MANAGER.getLaunches()) {
                if (config.equals(launch.getLaunchConfiguration()) && mode.equals(launch.getLaunchMode())) {
                    return true;
                }
            }
            // Dispatches UI events so jobs waiting on the UI thread can finish; sleeps 20 ms only
            // when the queue is empty.
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and counts as not launched.
                    return false;
                }
            }
        }
        return false;
    }

    private static Button button(Composite parent, String text) {
        // Mnemonic ampersands are removed, so "&Launch" matches "Launch".
        Button button = find(parent, Button.class, b -> b.getText().replace("&", "").equals(text));
        // A missing button fails the test with its text as the message.
        assertNotNull(button, text);
        return button;
    }

    /** Selects the row of the table as a click does; -1 clears the selection. */
    private static void select(Table table, int row) {
        // Row -1 clears the selection; the event is sent by hand because setSelection fires none.
        table.setSelection(row);
        table.notifyListeners(SWT.Selection, new Event());
    }

    private static void press(Button button, boolean selected) {
        // The selected flag matters only for check boxes; push buttons get false.
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
        // Searches depth first, parent before children, and returns the first match or null if
        // none.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
