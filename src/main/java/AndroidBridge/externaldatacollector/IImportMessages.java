package AndroidBridge.externaldatacollector;

import java.util.HashSet;

public interface IImportMessages {
    /**
     * Results form a set, so duplicate entries collapse into one.
     */
    HashSet<String> analyzeMessages(String locale, IAnalizeProgressListener progressListener, int percentsOfWork);
}
