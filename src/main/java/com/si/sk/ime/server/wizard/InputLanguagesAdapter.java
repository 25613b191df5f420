package com.si.sk.ime.server.wizard;

import AndroidBridge.langmanager.InstallLanguageContainer;
import AndroidBridge.langmanager.LanguageInstallManager;
import AndroidBridge.langmanager.LanguageInstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.ime.wearable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows of the languages wizard: the state icon and the title, with the percentage while
 * downloading. A language is listed once per code; the first entry added for a code stays.
 */
public class InputLanguagesAdapter extends BaseAdapter {

	private Context m_Context;
	private ArrayList<InstallLanguageContainer> m_Languages = new ArrayList<InstallLanguageContainer>();

	public InputLanguagesAdapter(Context context) {
		m_Context = context;
	}

	/**
	 * Ignored when an entry with the same code is already listed, so the entries restored by
	 * restoreLanguagesStates keep their install state.
	 */
	public void addLanguage(InstallLanguageContainer language) {
		if (!m_Languages.contains(language)) {
			m_Languages.add(language);
		}
	}

	/**
	 * Lists the running and queued installs first and hands them the new listener.
	 */
	public void restoreLanguagesStates(LanguageInstaller.ILanguageInstallerListener listener) {
		ArrayList<InstallLanguageContainer> inProgress = LanguageInstallManager.getInstance()
				.getAndUpdateLanguagesInProgress(listener);
		for (InstallLanguageContainer language : inProgress) {
			addLanguage(language);
		}
	}

	/**
	 * By title, ignoring case; a missing title sorts as empty.
	 */
	public void sortlanguages() {
		Collections.sort(m_Languages, new Comparator<InstallLanguageContainer>() {
			public int compare(InstallLanguageContainer a, InstallLanguageContainer b) {
				String ta = a.getTitle() == null ? "" : a.getTitle();
				String tb = b.getTitle() == null ? "" : b.getTitle();
				return ta.compareToIgnoreCase(tb);
			}
		});
	}

	/**
	 * Installed languages, counting those with an update found.
	 */
	public int countInstalled() {
		int count = 0;
		for (InstallLanguageContainer language : m_Languages) {
			if (language.getState() == InstallLanguageContainer.STATE_INSTALLED
					|| language.getState() == InstallLanguageContainer.STATE_UPDATE_AVAILABLE) {
				count++;
			}
		}
		return count;
	}

	public int getCount() {
		return m_Languages.size();
	}

	public Object getItem(int position) {
		return m_Languages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row layout holds only the icon, so the title view is added to it once and kept as the
	 * row's tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TextView title;
		if (row == null) {
			row = LayoutInflater.from(m_Context).inflate(R.layout.language_list_item, parent, false);
			title = new TextView(m_Context);
			((LinearLayout) row).addView(title);
			row.setTag(title);
		} else {
			title = (TextView) row.getTag();
		}
		InstallLanguageContainer language = m_Languages.get(position);
		((ImageView) row.findViewById(R.id.lang_image)).setImageResource(language.getIcon());
		if (language.getState() == InstallLanguageContainer.STATE_IN_PROGRESS) {
			title.setText(language.getTitle() + " " + language.getProgress() + "%");
		} else {
			title.setText(language.getTitle());
		}
		return row;
	}
}
