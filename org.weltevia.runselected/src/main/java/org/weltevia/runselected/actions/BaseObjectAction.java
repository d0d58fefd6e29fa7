package org.weltevia.runselected.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Implementation of most of IObjectActionDelegate method as well methods for
 * setting an getting the selected resource in the Project Explorer or another
 * view
 * 
 * 
 */
public abstract class BaseObjectAction implements IObjectActionDelegate,
                                                  IWorkbenchWindowActionDelegate {
    /**
     * the ISelection represents the Workbench selection
     */
    protected ISelection selection;
    /**
     * the current IWorkBechWindow
     */
    private IWorkbenchWindow window;

    /**
     * Left empty because the selection arrives through selectionChanged, and the window arrives
     * through init.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // this method is not implemented
    }

    /**
     * selection change
     * 
     * @param action the current action
     * @param selection the current selection
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The selection is stored as given and may not be structured, so every reader checks its
        // type first.
        this.selection = selection;
    }

    /**
     * gets the first element of the selection Tries to get it from the Project
     * explorer, if this fails, from the current window
     * 
     * @return the selected IResource, IJavaElement...
     */
    public Object getFirstElement() {
        // If the selection is not structured, or is structured but empty, the file of the active
        // editor is used instead.
        Object first = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structured = (IStructuredSelection) selection;
            first = structured.getFirstElement();
            if (first != null) {
                return first;
            }
        }
        // try to get the resource from the Window.
        return getWindowResource();
    }

    /**
     * get the current resource out of the active editor in the active page
     * 
     * @return the IResource of the active editor, or null if there is no active
     *         editor.
     */
    private Object getWindowResource() {
        // window is only set by init, so without it there is no editor fallback and the result is
        // null.
        if (window != null) {
            try {
                // A missing active page or editor makes this chain throw, and the catch below
                // turns that into a null result.
                IEditorInput input = window.getActivePage().getActiveEditor()
                .getEditorInput();
                if (input instanceof IFileEditorInput) {
                    return ((IFileEditorInput) input).getFile();
                }
            } catch (Exception e) {
                // can occur if no active window or active editor exists
            }
        }
        return null;
    }

    /**
     * get the currently selected elements
     * 
     * @return the ISelection
     */
    public ISelection getSelection() {
        return selection;
    }

    /**
     * returns the current selection as IStructuredSelection
     * 
     * @return the IStructuredSelection
     */
    public IStructuredSelection getStructuredSelection() {
        if (selection instanceof IStructuredSelection) {
            return (IStructuredSelection) selection;
        }
        // Returns null when there is no selection or it is not structured, for example a text
        // selection.
        return null;
    }

    /**
     * initialise
     * 
     * @param window the current window
     */
    public void init(final IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * dispose the class
     */
    public void dispose() {
        // After dispose, getFirstElement can only return null until new values arrive.
        window = null;
        selection = null;
    }

}
