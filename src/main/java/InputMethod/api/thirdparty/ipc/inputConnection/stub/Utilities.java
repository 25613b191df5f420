/*
 * Encodes and recognizes in-band control messages carried as character sequences. Fixed byte
 * markers, turned into strings, flag session end and hidden UI. Motion events are packed into a
 * binary record carried two bytes per char. SerializeMotionEvent and TryMotionEvent are inverses,
 * so any change to field order, byte order or char packing must be made in both. The string
 * constants are command and key names, each prefixed with ClientInputConnection's fully qualified
 * class name.
 */
package InputMethod.api.thirdparty.ipc.inputConnection.stub;

import InputMethod.api.thirdparty.ipc.inputConnection.ClientInputConnection;

import CyleVel.com.CoreFacade;

import com.si.sk.ime.server.CLog;

import java.nio.CharBuffer;

public class Utilities
{
    public static final byte[] END_SESSION = new byte[]  { 0, 0, 0, 0, 1, 1, 0, 0, 1, 1};
    protected static final byte[] UI_HIDDEN = new byte[] { 1, 1, 0, 0, 1, 1, 0, 0, 1, 1};
    protected static final byte[] MOTION_EVENT = new byte[] { 0, 0, 1, 1, 0, 0, 0, 0, 1, 1}; 

    /**
     * Scratch buffer sized like the motion header; TryMotionEvent overwrites it on every call, so
     * it holds only the last header read.
     */
    protected static final byte[] MOTION_EVENT_HEADER_HOLDER = new byte[MOTION_EVENT.length];
    
    
    /**
     * The marker strings are built from the byte arrays with the platform default charset, and the
     * check methods compare against these strings rather than the raw bytes.
     */
    protected static final String STRING_END_SESSION = new String(END_SESSION);
    protected static final String STRING_UI_HIDDEN = new String(UI_HIDDEN);
    protected static final String STRING_MOTION_EVENT = new String(MOTION_EVENT);
    
    public static final String ACTION_LABEL_GRAPHICAL_ENTRY = 
        ClientInputConnection.class.getName() + "/SK.IME.ACTION.GRAPHIC_ENTRY"; 
    
    public static final String COMMAND_SESSION_END_COOKIE_KEY =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.END_SESSION.COOKIE_KEY";
    
    public static final String COMMAND_KEY = 
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.KEY";
    
    public static final String COMMAND_END_SESSION =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.END_SESSION";
    
    public static final String COMMAND_HIDE_UI =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.HIDE_UI";
    
    public static final String COMMAND_ADAPT =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.ADAPT";
    public static final String COMMAND_ADAPT_UI_STATE_KEY =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.ADAPT.UI.STATE.KEY";
    public static final String COMMAND_ADAPT_APP_KEY =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.ADAPT.APP_KEY";
    
    
    public static final String COMMAND_MOVE_UI_UP =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.MOVE.UI.UP";
    public static final String COMMAND_MOVE_UI_DOWN =
        ClientInputConnection.class.getName()  + "/SK.IME.COMMAND.MOVE.UI.DOWN"; 
    
    public static final String COMMAND_MOVE_UI_DISTANCE_KEY = 
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.MOVE.UI.DISTANCE.KEY";
    public static final String COMMAND_RESTORE_UI =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.UI.RESTORE";
    
    public static final Object COMMAND_INIT =
        ClientInputConnection.class.getName() + "/SK.IME.COMMAND.UI.INIT";
    
    /**
     * Compares the whole text ignoring case, so a marker with trailing characters does not match;
     * a null sequence throws NullPointerException.
     */
    static public boolean isEndSession(CharSequence sq )
    {
        return sq.toString().equalsIgnoreCase(STRING_END_SESSION);
    }
    
    static public boolean isUiHidden(String sState)
    {
        return sState.equalsIgnoreCase(STRING_UI_HIDDEN);
    }
    
    static public String sessionEnd()
    {
        return STRING_END_SESSION;
    }
    
    static public String UIHidden()
    {
        return STRING_UI_HIDDEN;
    }
    
    /**
     * The record is 10 header bytes, then event, x and y as ints, distance and angle as floats,
     * then sector as an int: 10 + 16 + 8 = 34 bytes, packed into 17 chars.
     */
    static public CharSequence SerializeMotionEvent(int iEvent, int iX , int iY, float fDist, float fAng, int iSector)
    {
        
        CLog.d( "debug.im.intercept", 
                    CoreFacade.DEBUG_PRINT.Format("[in]event %d x %d y %d fdist %f fangle=%f sector %d", 
                                                  iEvent, iX, iY, fDist, fAng, iSector) );
        byte[] stream = new byte[ MOTION_EVENT_HEADER_HOLDER.length + Integer.SIZE/Byte.SIZE * 4 + Float.SIZE/Byte.SIZE * 2];
        CLog.d( "debug.im.intercept", "motion message=len=" + String.valueOf(stream.length) ); 
        
        java.nio.ByteBuffer bbf = java.nio.ByteBuffer.wrap(stream);
        bbf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        
        bbf.put(MOTION_EVENT);
        bbf.putInt(iEvent);
        bbf.putInt(iX);
        bbf.putInt(iY);
        bbf.putFloat(fDist);
        bbf.putFloat(fAng);
        bbf.putInt(iSector);
        
        // Each char takes two bytes, the first as the high half, and the cast to char drops the
        // sign extension from the shift; for example bytes 0x01, 0xFF give char 0x01FF. The length
        // 34 is even, so no byte is left over.
        int len = stream.length/2;
        char[] res = new char[len];
        
        int i;
        for(i = 0; i< len; i++)
        {
            char cNext = (char)((stream[i * 2] << 8) | (0xff & stream[i * 2 + 1]) );
            res[i] = cNext;
        }
       
        
        return CharBuffer.wrap(res);
    }
    
    /**
     * Returns true only when the first 10 bytes match the motion header; otherwise data is left as
     * it was and false is returned. A sequence shorter than the 34-byte record makes a get throw,
     * which is caught, logged and reported as false, though fields read before the failure are
     * already written into data.
     */
    static public boolean TryMotionEvent(CharSequence sq, MotionEvent data)
    {
        int len = sq.length();
        byte[] buff = new byte [len * 2];
        
        //create bytes array from char Array
        int i;
        // Splits each char back into its high byte then its low byte, the reverse of the packing
        // in SerializeMotionEvent.
        for(i = 0; i< len; i++)
        {
            char c = sq.charAt(i);
            buff[2 * i] =(byte)((c >> 8) & 0xff);
            buff[2 * i + 1] = (byte)(c & 0xff);
        }
        
        java.nio.ByteBuffer bbf = java.nio.ByteBuffer.wrap(buff);
        // Must match the little-endian order used when writing, or every number is read
        // byte-swapped.
        bbf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        
        String sHeader;
        
        try
        {
            bbf.get(MOTION_EVENT_HEADER_HOLDER);
            sHeader = new String(MOTION_EVENT_HEADER_HOLDER);
            if( sHeader.equalsIgnoreCase(STRING_MOTION_EVENT))
            {
                data.m_iEvent = bbf.getInt();
                data.m_iX = bbf.getInt();
                data.m_iY = bbf.getInt();
                data.m_fDist = bbf.getFloat();
                data.m_fAng = bbf.getFloat();
                data.m_iSector = bbf.getInt();
                
                return true;
            }
           
        }
        catch(Exception e)
        {
            CLog.d("debug.exception", "550 Message = " + e.getMessage());
        }
        return false;
    }
    
    

    
    /**
     * Plain holder filled by TryMotionEvent; its fields mirror the arguments of
     * SerializeMotionEvent in the same order.
     */
    static public class MotionEvent
    {
        public int m_iEvent;
        public int m_iX;
        public int m_iY;
        public float m_fDist;
        public float m_fAng;
        public int m_iSector;
    }
}
