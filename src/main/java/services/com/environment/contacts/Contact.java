package services.com.environment.contacts;

/**
 * A contact imported from the device.
 */
public class Contact {
}
