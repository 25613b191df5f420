package com.si.sk.ime.server;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Test host: AssetManager.list(path) names only the entries right under path, as on a device.
 * Robolectric's list of an APK whose zip has no folder entries gives the path of every file below
 * it ("enus/3.dat" for list("content")); SKApplication.DiscoverLingualDirectrories takes each name
 * as a language folder. Registered for every test in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetFolderList extends ShadowArscAssetManager14
{
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException
	{
		String[] arrNames = ShadowArscAssetManager10.nativeList(ptr, path);
		if (arrNames == null)
			return null;
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (String s : arrNames)
		{
			int iSlash = s.indexOf('/');
			names.add(iSlash < 0 ? s : s.substring(0, iSlash));
		}
		return names.toArray(new String[names.size()]);
	}
}
