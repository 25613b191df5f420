package AndroidBridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app knows of the device it runs on, collected once at start: its identifiers, whether
 * this keyboard is enabled and default, the app in front, and the toasts the app shows.
 */
public class Environment {

	static final String META_EXPIRATION_DATE = "expiration_date";

	static Environment sm_theInstance = new Environment();

	Context m_Context;
	Toast m_Toast;
	String m_sExpirationDate;
	Map<String, String> m_mapIdentifiers = new HashMap<String, String>();

	public static Environment getInstance() {
		return sm_theInstance;
	}

	/**
	 * Reads the identifiers that the grants requests send and the build's expiration date, the
	 * manifest meta-data expiration_date (none when the build has no such date).
	 */
	public void Collect(Context ctx) {
		m_Context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		m_mapIdentifiers.put("package", m_Context.getPackageName());
		m_mapIdentifiers.put("version", String.valueOf(getAppVersion(m_Context)));
		m_mapIdentifiers.put("model", Build.MODEL);
		m_mapIdentifiers.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		m_mapIdentifiers.put("device_id", String.valueOf(Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		try {
			ApplicationInfo ai = m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				m_sExpirationDate = ai.metaData.getString(META_EXPIRATION_DATE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new map each call, so callers may add their own entries.
	 */
	public Map<String, String> getIdentifiers() {
		return new HashMap<String, String>(m_mapIdentifiers);
	}

	public String getExpirationDate() {
		return m_sExpirationDate;
	}

	public int getAppVersion(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A new message replaces the one shown.
	 */
	public void CustomToast(String strMessage) {
		DismissToast();
		m_Toast = Toast.makeText(m_Context, strMessage, Toast.LENGTH_LONG);
		m_Toast.show();
	}

	public void DismissToast() {
		if (m_Toast != null) {
			m_Toast.cancel();
			m_Toast = null;
		}
	}

	public boolean checkIfSkEnabled() {
		InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			if (info.getPackageName().equals(m_Context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public boolean checkIfSkIsDefault() {
		String strDefault = Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return strDefault != null && strDefault.startsWith(m_Context.getPackageName() + "/");
	}

	public boolean checkIfLetSnapInstaled() {
		for (ApplicationInfo ai : m_Context.getPackageManager().getInstalledApplications(0)) {
			if (ai.packageName.toLowerCase().contains("letsnap")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The package of the task in front, or null when the system does not tell.
	 */
	public String getTopLevelPackage() {
		ActivityManager am = (ActivityManager) m_Context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	/**
	 * A file in the app's cache folder strFolder, which is made when missing.
	 */
	public File getTempFile(String strName, String strFolder) {
		File folder = new File(m_Context.getCacheDir(), strFolder);
		folder.mkdirs();
		return new File(folder, strName);
	}
}
