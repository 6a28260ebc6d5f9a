package bpmn.admin;

/**
 * Instance states the process grid can filter on; loadData uses ACTIVE when no state filter is
 * given.
 */
public enum ProcessState {
    ACTIVE,
    ABORTED,
    COMPLETE
}
