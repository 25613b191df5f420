package services.com.emmiters.text_transmission;

/**
 * Takes the keyboard's text output in place of the editor: committed text, composing text and keys.
 */
public interface ICustomTextTransmitter {
	void Commit(String text);
	void Composing(String text);
	void sendKey(int keyCode);
}
