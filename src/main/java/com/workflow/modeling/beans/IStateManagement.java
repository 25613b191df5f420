package com.workflow.modeling.beans;

/**
 * The state manager handed to a decision machine.
 */
public interface IStateManagement {
}
