/*
 * Holds the string keys and value classes for settings in nested holder classes. Most holders pair
 * a public static ID string with a TYPE class, and most TYPE values are Boolean.class. PLAY_CLICK
 * and VIBRATE_CLICK each hold a numeric key and a Boolean key. OPERATIONS holders carry only an
 * ID. Every ID shown is distinct, so a new key must not reuse an existing string.
 */
package TelvaVel.connector.com;

public class SupportedIDs {
	/**
	 * The key is nested one level deeper, as USER_LEVEL.Advanced.ID, like the State holders below.
	 */
	public static class USER_LEVEL
	{
		public static class Advanced
		{
		public static String ID = "user.level";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	public static class SHOW_SYMBOLOS 
	{
		public static class State
		{
		public static String ID = "show.symbols";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	public static class AUTO_DETACH
	{
		public static class State
		{
		public static String ID = "auto.detach";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}

	public static class AUTO_CORRECTION
	{
		public static class State
		{
		public static String ID = "auto.correction";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	public static class ONE_LINE_SIDEBAR
	{
		public static class State
		{
		public static String ID = "one.line.sidebar";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}

	public static class MONKY_FIRST
	{
		public static class State
		{
		public static String ID = "monky.word.first";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class WORD_IN_FIELD
	{
		public static class State
		{
		public static String ID = "word.in.field";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class PATTERN_IN
	{
		public static class State
		{
		public static String ID = "pattern.in";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}	
	public static class SIDE_BAR_UP
	{
		public static class State
		{
		public static String ID = "side.bar.up";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}

	public static class ONE_LINE_WORD_LIST
	{
		public static class State
		{
		public static String ID = "one.line.word.list";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	public static class PRO_FUNCTIONS
	{
		public static class State
		{
		public static String ID = "pro.functions";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}

	public static class MAX_AUTOCORRECT
	{
		public static class State
		{
		public static String ID = "max.auto.correct";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class GET_LONG_WORDS
	{
		public static class State
		{
		public static String ID = "get.long.words";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class NEXT_WORD_P
	{
		public static class State
		{
		public static String ID = "next.word.p";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	/**
	 * Two keys share this group: Volume holds an Integer and State a Boolean, under different ID
	 * strings.
	 */
	public static class PLAY_CLICK
	{
		public static class Volume
		{
		public static String ID = "volume.num";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Integer.class;
		}
		public static class State
		{
		public static String ID = "play.click";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class VIBRATE_CLICK
	{
		public static class Duration
		{
		/**
		 * Unlike the other keys, this ID comes from the nested class's binary name,
		 * "TelvaVel.connector.com.SupportedIDs$VIBRATE_CLICK$Duration", so renaming or moving the
		 * class changes the key.
		 */
		public static String ID = Duration.class.getName();
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Integer.class;
		}
		public static class State
		{
		public static String ID = "vibrate.click";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	
	/**
	 * These holders have no TYPE field, so code that reads TYPE can't handle them the same way as
	 * the setting keys.
	 */
	public static class OPERATIONS
	{
		public static class HELP
		{
			public static String ID = "operation.help";
		}
		public static class DELETE_WORD
		{
			public static String ID = "operation.delete_word";
		}
	}
	public static class ADVERTISEMENT
	{
		public static class Visible
		{
		public static String ID = "advertisement.show";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	public static class TEXT_FIELD
	{
		public static class Visible
		{
		public static String ID = "text.is.visible";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}
	}
	/**
	 * The layout group mixes value classes: Visible is Boolean, ButtonScale is an int array, and
	 * PreciseKeyScale and Transparency are Integer.
	 */
	public static class LAYOUT
	{
		public static class Visible
		{
		public static String ID = "layout.is.visiblty";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Boolean.class;
		}	
		public static class ButtonScale
		{
		public static String ID = "layout.buttons_scale";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = int[].class;
		}
		public static class PreciseKeyScale
		{
		public static String ID = "layout.precise.scale";
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Integer.class;
		}
		public static class Transparency
		{
		public static String ID = "layout.has.transparency";
		/**
		 * Although the ID reads like a flag, the value class is Integer, not Boolean.
		 */
		@SuppressWarnings("rawtypes")
		public static Class TYPE = Integer.class;
		}
	}
	
}
