package com.workflow.modeling;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface decisionMachine {
	Class acceptsProcessorReportOver();
	Class governsControllerOver();
}
