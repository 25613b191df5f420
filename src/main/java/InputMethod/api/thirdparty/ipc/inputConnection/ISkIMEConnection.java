package InputMethod.api.thirdparty.ipc.inputConnection;

public interface ISkIMEConnection {

	// Connect with ime to begin transaction, passing the app key.
	void Connect(String sKey);
	/**
	 * Does the same work as Connect, but on the caller's thread instead of through the handler.
	 */
	void ConnectNoUI(String sKey);
	void TransmitMotionEvent(int iEvent, int iX, int iY);
	void setTextToEdit(String sText);
	void Dismiss();
	void UIOff();
	void UIUp(int iR);
	void UIDown(int iR);
	void listenWorkflowEvents(ITextTransmission transmitter, IMotionEvent motionEvent);
	void ShowUI();
}
