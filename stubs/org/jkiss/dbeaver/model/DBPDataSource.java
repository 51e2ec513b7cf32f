package org.jkiss.dbeaver.model;

/**
 * Stand-in for the host's API: an open data source.
 */
public interface DBPDataSource {
    DBPDataSourceContainer getContainer();
}
