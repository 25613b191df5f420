package AndroidBridge.langmanager;

import AndroidBridge.langmanager.filestorage.FileStorageEntry;

import RalveNex.com.Language;

import CyleVel.com.CoreFacade;

import android.text.TextUtils;

import com.si.sk.ime.server.CLog;
import com.si.sk.ime.server.Imports;
import com.sk.ime.wearable.R;

/**
 * One entry in the language list, holding its install state, progress, version and download
 * source.
 */
public class InstallLanguageContainer {
    /**
     * State codes. getIconByState maps each one to a drawable.
     */
    public static final int STATE_INSTALLED = 0;
    public static final int STATE_AVAILABLE = 1;
    public static final int STATE_IN_PROGRESS = 2;
    public static final int STATE_IN_QUEUE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_STATIC = 5;
    public static final int STATE_FUTURE = 6;
    public static final int STATE_UNINSTALL = 7;
    public static final int STATE_UPDATE_AVAILABLE = 8;

    private static final String TAG = "language.installer";

    private int version = 0;
    private int state;
    private int progress;
    private String title;
    private String code;

    private String ssn;    private String id;
    private String dialect;

    public boolean canBeDownloaded(String authkey) {
        // Downloadable when the id starts with "http", or otherwise when an auth key is given. The
        // id must be non-null.
        return id.startsWith("http") || !TextUtils.isEmpty(authkey);
    }

    public String getDirectLink() {
        return directLink;
    }

    public void setDirectLink(String directLink) {
        this.directLink = directLink;
    }

    private String directLink;

    private String uploadDate;
    private FileStorageEntry entry;

    public InstallLanguageContainer() {
    }

    public InstallLanguageContainer(Language currentLanguage) {
        this.code = currentLanguage.m_sID;
        this.title = currentLanguage.getDetails().m_Specs.get("specifics");
        this.state = STATE_INSTALLED;
    }

    public InstallLanguageContainer(Imports.ImportedLanguage source) {
        this.code = source.m_sID;
        this.title = source.m_dictData.get("full_name");
        this.ssn = source.m_dictData.get("ssn");
        this.id = source.m_dictData.get("url");

        this.dialect = source.m_dictData.get("dialect");
        this.uploadDate = source.m_dictData.get("upload_date");
        String versionStr = source.m_dictData.get("version");

        CLog.d("language.installer", CoreFacade.DEBUG_PRINT.Format("Language [%s][%s][%s][%s][%s][%s][%s]", String.valueOf(code),String.valueOf(title),String.valueOf(ssn), String.valueOf(id), String.valueOf(dialect), String.valueOf(uploadDate), String.valueOf(versionStr)));
        // Default version. A given version string replaces it when it parses; without one, the
        // code's version replaces it when the code parses.
        version = 2;
        if (versionStr == null || TextUtils.isEmpty(versionStr)) {
            try {

                CLog.d("language.installer", CoreFacade.DEBUG_PRINT.Format("Language with code =%s", code));
                // Builds the version from the dot-separated parts after the first, shifting one
                // decimal place per part. For example, "en.1.3" gives 13, and "en.1.12" gives 22.
                // A non-numeric part or a null code leaves the version at 2.
                String[] parts = code.split("\\.");
                int len = parts.length;
                int iSum = 0;
                for (int i = 1; i < len;i++) {
                    CLog.d("language.installer", CoreFacade.DEBUG_PRINT.Format("Language VERSION->[%d]",version));
                    iSum *= 10;
                    iSum += Integer.parseInt(parts[i]);
                }
                version = iSum;
            } catch (Exception e) {
                CLog.d("debug.exception", "2 Message = " + e.getMessage());
            }
        } else {
            try {
                version = Integer.parseInt(versionStr);
            } catch (Exception e) {
                CLog.d("debug.exception", "2 Message = " + e.getMessage());
            }
        }
        CLog.d("language.installer",CoreFacade.DEBUG_PRINT.Format("Language VERSION->[%d]", version));
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    /**
     * Joins every part except the last with no separator. For example, "en.us.3" gives "enus", and
     * a code with no dot gives "".
     */
    public String getUsedNamed() {
        String[] split = code.split("\\.");
        int nSplit = split.length;
        String sRes = "";
        for (int i=0;i<nSplit-1;i++)
            sRes+=split[i];
        return sRes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIcon() {
        return getIconByState(state);
    }

    /**
     * Two entries are equal only when their codes match.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InstallLanguageContainer)) return false;
        return this.code.equals(((InstallLanguageContainer) other).code);
    }

    private int getIconByState(int state) {
        switch (state) {
            case STATE_AVAILABLE:
            case STATE_FUTURE:
                // 0 is not a valid drawable resource, so these states show no icon.
                return 0;
            case STATE_INSTALLED:
                return R.drawable.lang_installed;
            case STATE_IN_PROGRESS:
                return R.drawable.lang_downloading;
            case STATE_IN_QUEUE:
                return R.drawable.lang_waiting;
            case STATE_STATIC:
                return R.drawable.lang_seemore;
            case STATE_FAILED:
            case STATE_UNINSTALL:
                return R.drawable.lang_fail;
            case STATE_UPDATE_AVAILABLE:
                return R.drawable.lang_update;
        }
        // Unknown states fall back to the see-more icon.
        return R.drawable.lang_seemore;
    }

    public void setStorageEntry(FileStorageEntry entry) {
        this.entry = entry;
    }

    public FileStorageEntry getStorageEntry() {
        return entry;
    }
}
