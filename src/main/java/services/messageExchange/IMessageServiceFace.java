/*
 * Holds only string keys for activation and for getting or setting the current UI theme.
 */
package services.messageExchange;

public class IMessageServiceFace
{
    public static final String ACTIVATED = "IMessageServiceFace.activated";
    public static final String GET_CURRENT_UI_THEME = "IMessageServiceFace.getCurrentUITheme";
    public static final String SET_CURRENT_UI_THEME = "IMessageServiceFace.seetCurrentUITheme";
};
