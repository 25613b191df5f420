package com.si.sk.ime.server;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.reflected.ConfigModel;

@RunWith(RobolectricTestRunner.class)
public class SKApplicationTest {

	@Test
	public void startWiresTheModel() throws Exception {
		assertNotNull(SKApplication.getInstance());
		assertNotNull(ConfigModel.getModelObjectRef(SkScreenManager.class).get());
	}
}
