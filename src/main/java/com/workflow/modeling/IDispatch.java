package com.workflow.modeling;

/**
 * Takes the data that a channel hands on.
 */
public interface IDispatch {
	void Dispatch(Object data);
}
