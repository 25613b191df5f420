package com.amazon.dynamo.envelop;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for tests whose program calls the AWS SDK: its org.apache.http is the library's
 * httpclient 4.5 from the class path, not the older copy in Android's classes, which lacks what
 * the SDK calls.
 */
public class CloudTestRunner extends RobolectricTestRunner
{
	public CloudTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
