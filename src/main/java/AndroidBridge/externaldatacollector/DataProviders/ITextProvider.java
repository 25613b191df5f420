package AndroidBridge.externaldatacollector.DataProviders;

import java.util.ArrayList;

/**
 * Both shown providers return a list, empty when nothing is found.
 */
public interface ITextProvider {
    ArrayList<String> getText();
}
