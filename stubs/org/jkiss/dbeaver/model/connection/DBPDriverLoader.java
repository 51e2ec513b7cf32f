package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Stand-in for the host's API: loads a driver's classes and gives its JDBC driver object.
 */
public interface DBPDriverLoader {
    Object getDriverInstance(DBRProgressMonitor monitor) throws DBException;
}
