package org.jkiss.dbeaver.model.runtime;

/**
 * Stand-in for the host's API: reports a long task's progress.
 */
public interface DBRProgressMonitor {
}
