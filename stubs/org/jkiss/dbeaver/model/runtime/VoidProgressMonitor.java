package org.jkiss.dbeaver.model.runtime;

/**
 * Stand-in for the host's API: a monitor that reports nowhere.
 */
public class VoidProgressMonitor implements DBRProgressMonitor {
}
