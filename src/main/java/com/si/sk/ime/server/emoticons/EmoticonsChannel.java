/*
 * Supplies an input method's emoticon panel: it loads category names and code-point lists from
 * string resources, builds one-character TextViews for a grid through EmoticonAdapter, and commits
 * chosen emoticons to the current InputConnection. A single instance is created when the class
 * loads, and its constructor fills the shared category map through readEmoticonByCategories.
 * setActiveCategory must be called before getEmoticonsAdapter or emoticonView so that
 * m_listCurrentEmoticonsId is set, and updateIC must supply the connection before anything is
 * committed. A click on a cell reports the text through m_ISend, records the code point in a
 * persisted recent-use list and rebuilds the recent category from that store.
 */
package com.si.sk.ime.server.emoticons;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.ReflectedClass;
import utils.resources.Reflection;

/**
 * Sends emoticons to a textbox in android.
 * <p/>
 * There are 3  ways:
 * - resource images
 * - html with base64 jpeg in it
 * - string directly (if font supports it)
 */
public class EmoticonsChannel {
    /**
     * Maps a category name to its list of code points; it is shared by all instances and refilled
     * in place, so the lists handed out are clones.
     */
    static HashMap<String, LinkedList<Integer>> m_mapEmoticonsByCategories = new HashMap<String, LinkedList<Integer>>();
    /**
     * Created when the class loads, so the constructor runs once, using the application context
     * from SKApplication.
     */
    static EmoticonsChannel sm_theInstance = new EmoticonsChannel();
    boolean DEBUG = false;
    Context m_ctx = null;
    /**
     * The two %c take the quote character and the two %s take the image subtype and the base64
     * data.
     */
    static final String HTML_TEXT_FORMAT = "<img src=%cdata:img/%s;base64,%s%c/>";
    /**
     * The arguments are quote, source, quote: with '"' and "abc" the result is <img src="abc"/>.
     */
    static final String HTML_SPAN_TEMPLATE = "<img src=%c%s%c/>";
    InputConnection m_ic;
    /**
     * Edge of each grid cell in pixels; the text size is half of it, so the default 40 gives
     * 20-pixel glyphs.
     */
    int m_iSize = 40;
    String[] m_arrCategories = null;
    /**
     * Holds -1 until readEmoticonByCategories sets it to 0; getEmoticonIds uses it as an index
     * into m_arrCategories.
     */
    int m_activeCategory = -1;
    /**
     * Set only by setActiveCategory; emoticonView and getEmoticonsAdapter read it and get null
     * until then.
     */
    List<Integer> m_listCurrentEmoticonsId = null;
    static final String RECENTLY_USED_EMOTICONS = "EMOTICON_RECENTLY_USED";
    /**
     * Working copy of the recent-use records; addRecentEmoticon appends to it and saves the whole
     * list each time.
     */
    static LinkedList<RecentEmoticon> recentlyUsedEmoticons;
    // to notify that smth happened with seleted emoticon
    @CallRef(callID = "RemoteText.FinishCommit")
    IDynamicAction m_ISend;


    EmoticonsChannel() {
        m_ctx = SKApplication.getInstance();
        try {
            // A failure here is only printed, so construction goes on to load the categories.
            ConfigModel.manageNonSingletoneObject(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Both steps share one try: if reading the store throws, the categories are not loaded
            // and m_arrCategories stays null, so getCategories and setActiveCategory would then
            // throw.
            recentlyUsedEmoticons = getRecentEmoticons();
            readEmoticonByCategories();
        } catch (Exception e) {
            if (DEBUG) {
                Log.d("emoticon", " EmoticonsChannel - failed in readEmoticonByCategories:  " + e.getMessage());
            }
        }
    }

    // for initial categories setup
    // read all emoticons by categories - for further usability
    protected void readEmoticonByCategories() {
        Context ctx = SKApplication.getInstance();
        String strCathegories = ctx.getResources().getString(R.string.emoticons_categories);
        // The resource holds names separated by semicolons; for example "smileys; recent" gives
        // "smileys" and "recent" after trimming.
        String[] categoryNames = strCathegories.split("\\;");
        m_arrCategories = new String[categoryNames.length];
        int i = 0;
        for (String name : categoryNames) {
            m_arrCategories[i] = name.trim();
            i++;
        }


        Reflection reflection = Reflection.getInstance();
        if (DEBUG) {
            Log.e("emoticon", "INIT=" + strCathegories);
        }

        for (String strName : m_arrCategories) {
            strName = strName.trim();
            // Existing lists are reused and cleared, so a second call refreshes their contents
            // without replacing the list objects.
            LinkedList<Integer> list = m_mapEmoticonsByCategories.get(strName);
            if (null == list) {
                list = new LinkedList<Integer>();
                m_mapEmoticonsByCategories.put(strName, list);
            }
            if (DEBUG) {
                Log.d("emoticon", " categ  " + strName);
            }
            list.clear();
            // Set on every pass, so after the loop the first category is active, but
            // m_listCurrentEmoticonsId is not filled until setActiveCategory.
            m_activeCategory = 0; // set it to first one
            // Names ending in "recent" take their ids from the saved recent store, in its sorted
            // order; refreshRecentEmoticonsList updates only the key that is exactly "recent".
            if (strName.endsWith("recent")) {
                LinkedList<RecentEmoticon> recentList = getRecentEmoticons();
                if (null != recentList && recentList.size() > 0) {
                    list.clear();
                    for (RecentEmoticon emoticon : recentList) {
                        String emoticon1 = emoticon.getEmoticon();
                        try {
                            // Integer.decode accepts the "0x..." form that OnEmojiClick stores;
                            // entries that fail to parse are skipped.
                            int id = Integer.decode(emoticon1.trim());
                            list.add(id);
                        } catch (Exception e) {
                        }
                    }// end of internal loop
                }
            } else {
                // Other categories read the resource "emoticon_list_<name>", a semicolon list of
                // numbers such as "0x1F600;0x1F601".
                String str = reflection.getResourceString("emoticon_list_" + strName);
                if (DEBUG) {
                    Log.d("emoticon", " raw emoticon list  " + str);
                }
                if (null != str && !"".equals(str)) {
                    String[] listIconsHex = str.split("\\;");
                    for (String strHex : listIconsHex) {
                        try {
                            int id = Integer.decode(strHex.trim());
                            list.add(id);
                        } catch (Exception e) {
                        }
                    }// end of internal loop
                }
            }
        }

    }

    /**
     * Rebuilds the "recent" list from the persisted store after a click; when the store is empty,
     * the old list is kept unchanged.
     */
    static void refreshRecentEmoticonsList() {
        LinkedList<Integer> list = m_mapEmoticonsByCategories.get("recent");
        if (null == list) {
            list = new LinkedList<Integer>();
            m_mapEmoticonsByCategories.put("recent", list);
        }
        LinkedList<RecentEmoticon> recentList = getRecentEmoticons();
        if (null != recentList && recentList.size() > 0) {
            list.clear();
            for (RecentEmoticon emoticon : recentList) {
                String emoticon1 = emoticon.getEmoticon();
                try {
                    int id = Integer.decode(emoticon1.trim());
                    list.add(id);
                } catch (Exception e) {
                }
            }// end of internal loop
        }

    }

    public String[] getCategories() {
        // Returns a copy, so callers cannot change the category names in place.
        return m_arrCategories.clone();
    }

    public void setActiveCategory(int i) throws Exception {
        // The valid range is 0 to length-1; any other value throws before the state changes.
        if (i >= m_arrCategories.length || i < 0) {
            throw new Exception("Out of bounds");
        }
        m_activeCategory = i;
        // Takes a snapshot: later refreshes of the shared map, such as a recent-list update, reach
        // the grid only when this is called again.
        m_listCurrentEmoticonsId = getEmoticonIds();
    }

    public List<Integer> getEmoticonIds() {
        List<Integer> list = null;
        try {
            String categoryName = m_arrCategories[m_activeCategory];
            // The clone gives the caller its own list; any failure, such as index -1 or a category
            // with no list, returns null.
            list = (List<Integer>) m_mapEmoticonsByCategories.get(categoryName).clone();
        } catch (Exception e) {

        }
        return list;
    }

    public List<Integer> getEmoticonIds(int ind) {
        List<Integer> list = null;
        try {
            // Same as above, but for an explicit index instead of the active one; out-of-range
            // input returns null.
            String categoryName = m_arrCategories[ind];
            list = (List<Integer>) m_mapEmoticonsByCategories.get(categoryName).clone();
        } catch (Exception e) {

        }
        return list;
    }

    public static EmoticonsChannel getInstance() {
        return sm_theInstance;
    }

    public void updateIC(InputConnection ic) {
        // Every commit method uses the connection stored here, so it must be set before sending or
        // clicking.
        m_ic = ic;
        if (DEBUG) {
            Log.d("emoticon", "sei ic " + ic);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100, base64-encodes it into the img source, lets
     * Html.fromHtml resolve it through GetImage, then commits the text of the resulting span
     * inside one batch edit.
     */
    void sendHtmlSpan(int id, Bitmap bmp) {
        String strID = "res://" + id;
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        if (DEBUG) {
            Log.d("emoticon", String.format("Drawable w %d, h=%d ", w, h));
        }

        String strTemplate = String.format(HTML_SPAN_TEMPLATE, '"', strID, '"');
        if (DEBUG) {
            Log.d("emoticon", "TEMPLATE " + strTemplate);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        String str64 = Base64.encodeToString(os.toByteArray(), android.util.Base64.DEFAULT);
        strTemplate = String.format(HTML_SPAN_TEMPLATE, '"', str64, '"');

        Spanned span = Html.fromHtml(strTemplate, new GetImage(), null);
        if (DEBUG) {
            Log.d("emoticon", "Spannable " + span.toString().length());
            Log.d("emoticon", "Spannable " + span.toString());
        }
        m_ic.beginBatchEdit();
        m_ic.commitText(span.toString(), 1);
        m_ic.endBatchEdit();
    }


    /**
     * class - for html impplementation
     */
    class GetImage implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // Decodes the base64 source back to bytes and wraps the decoded bitmap as a drawable
            // with the application's resources.
            byte[] decoded = Base64.decode(source, android.util.Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            return new BitmapDrawable(SKApplication.getInstance().getResources(), bmp);
        }
    }

    // way to build it with res resource
    public void sendKnownResourceImage(int id) {
        Bitmap bmp = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), id);
        Drawable dr = new BitmapDrawable(bmp);
        if (DEBUG) {
            Log.d("emoticon", "Drawable " + dr);
        }


        new String(new byte[]{(byte) 0xF0, (byte) 0x9F, (byte) 0x9A, (byte) 0x92});
        String str = new String(Character.toChars(128658));
        m_ic.commitText(str, 1);
    }

    public void setIndexedEmoticon(int indexHexUni) {
        // Character.toChars turns a code point above 0xFFFF into a surrogate pair, so 0x1F600
        // commits two chars; the cursor moves after the text.
        String strEmitoconVerb = new String(Character.toChars(indexHexUni));
        m_ic.commitText(strEmitoconVerb, 1);
    }

    /**
     * to be as proto
     */
    class TVGenerate {
        /**
         * Lets the adapter create views through the outer instance, which holds the size, the
         * context and the current ids.
         */
        TextView exec(int index, TextView proto, ViewGroup parent) {
            return emoticonView(index, proto, parent);
        }
    }

    // for emoticon as text

    class OnEmojiClick implements View.OnClickListener {
        InputConnection m_ic;

        OnEmojiClick(InputConnection ic) {
            m_ic = ic;
        }

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // The cell text is the emoticon itself, as set by emoticonView.
            String strToSend = tv.getText().toString();
            if (null != m_ISend) {
                try {
                    m_ISend.exec(new Object[]{strToSend, "emoticons"});
                } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
                    callExceptionWrapper.printStackTrace();
                }
            }

            // Records the first code point as upper-case hex: 128512 becomes "0x1F600", the form
            // that Integer.decode reads back.
            Integer charCode = strToSend.codePointAt(0);
            String strHexValue = "0x" + Integer.toHexString(charCode).toUpperCase();
            addRecentEmoticon(strHexValue);
            // Reloads from the store so the recent category reflects the new count and order; the
            // grid keeps its snapshot until setActiveCategory is called.
            refreshRecentEmoticonsList();
        }
    }

    public TextView emoticonView(int index, TextView proto, ViewGroup parent) {
        // A recycled view from the adapter is reused; only a fresh view gets the gray background
        // and an id from its hash code.
        TextView txtView = proto;
        if (null == proto) {
            txtView = new TextView(m_ctx);
            Drawable drBack = new ColorDrawable(Color.DKGRAY);
            txtView.setBackgroundDrawable(drBack);
            txtView.setId(txtView.hashCode());
        }

        Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
        // Falls back to the serif face when the named lookup returns null.
        if (null == tf) {
            tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        }
        txtView.setTypeface(tf);
        List<Integer> list = m_listCurrentEmoticonsId;
        // The index must lie within the current category list, or get throws.
        Integer idUnicode = list.get(index);
        if (DEBUG) {
            Log.v("emoticon", String.format("MainGrid %s <>  %d", Integer.toHexString(idUnicode), idUnicode));
        }
        String strIcon = new String(Character.toChars(idUnicode));
        txtView.setText(strIcon);
        // Integer division of the cell edge: both 40 and 41 give a text size of 20 px.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_iSize / 2);
        txtView.setMaxLines(1);
        txtView.setSingleLine();
        txtView.setGravity(Gravity.CENTER);
        txtView.setHeight(m_iSize);
        txtView.setWidth(m_iSize);
        txtView.setMaxHeight(m_iSize);
        txtView.setMaxWidth(m_iSize);
        txtView.setTag(idUnicode);

        // A new listener is attached on every bind and replaces the one on the recycled view.
        View.OnClickListener clickListener = new OnEmojiClick(m_ic);
        txtView.setOnClickListener(clickListener);

        return txtView;
    }

    // way to send with ImageSpan class
    public void sendDrawableAsIs(Drawable dr) {
        // Fixed 50x50 bounds; the span covers only the first of the two spaces.
        dr.setBounds(0, 0, 50, 50);
        SpannableStringBuilder build = new SpannableStringBuilder("  ");
        ImageSpan ims = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
        try {
            build.setSpan(ims, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (DEBUG) {
                Log.d("emoticon", "SPAN SET");
            }

            // debug
            String strSpan = build.toString();
            // Builds a hex dump of the text's bytes for the log line below.
            byte[] bytes = strSpan.getBytes();
            String str = "";
            for (byte b : bytes) {
                str += Integer.toHexString(b);
                str += " ";
            }


            m_ic.beginBatchEdit();
            Log.d("emoticon", "sending " + str);
            m_ic.commitText(strSpan, 1);
            m_ic.endBatchEdit();
        } catch (Exception e) {
            Log.d("emoticon", " exception  " + e.getMessage());
        }
    }

    public ListAdapter getEmoticonsAdapter() {
        // The adapter holds the current list object itself, so a later setActiveCategory does not
        // change an adapter already handed out.
        EmoticonAdapter adapter = new EmoticonAdapter(new TVGenerate(), m_listCurrentEmoticonsId);
        return adapter;
    }

    public void setSize(int m_nViewEdge) {
        m_iSize = m_nViewEdge;
    }

    static class EmoticonAdapter extends BaseAdapter {
        TVGenerate m_tvGeneraror;
        List m_items;

        public EmoticonAdapter(TVGenerate viewGenerator, List<Integer> list) {
            m_items = list;
            m_tvGeneraror = viewGenerator;

        }


        @Override
        public int getCount() {
            // The list is null if the adapter was built before setActiveCategory, and this then
            // throws.
            return m_items.size();
        }

        @Override
        public Object getItem(int position) {
            return m_items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across categories.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Passes the convertView, cast to TextView, for reuse; null makes emoticonView build a
            // new view.
            return m_tvGeneraror.exec(i, (TextView) view, viewGroup);
        }

    }

    /**
     * Raises the count and time of an entry matched by exact string, otherwise appends a new entry
     * with count 1, then rewrites the whole store; each record is "value,time,count;", for example
     * "0x1F600,<time>,3;".
     */
    public static void addRecentEmoticon(String emoticonVal) {
        boolean foundEmoticon = false;
        // The list is null when the store was empty at startup.
        if (null == recentlyUsedEmoticons) {
            recentlyUsedEmoticons = new LinkedList<RecentEmoticon>();
        }

        String emoticonValue;
        for (RecentEmoticon emoticon : recentlyUsedEmoticons) { // see if emoticon already used
            emoticonValue = emoticon.getEmoticon();
            if (null != emoticonValue) {
                if (emoticonVal.equals(emoticonValue)) {
                    emoticon.recordUseOfEmoticon();
                    foundEmoticon = true;
                    break;
                }
            }
        }// done attempting to find a matching emoticon

        if (foundEmoticon == false) {
            RecentEmoticon newRecentlyUsedEmoticon = new RecentEmoticon();
            newRecentlyUsedEmoticon.setEmoticon(emoticonVal);
            newRecentlyUsedEmoticon.recordUseOfEmoticon();
            recentlyUsedEmoticons.add(newRecentlyUsedEmoticon);
        }

        if (recentlyUsedEmoticons.size() > 0) {
            String emoticonListSaveStr = "";
            for (RecentEmoticon emoticon : recentlyUsedEmoticons) {
                emoticonValue = emoticon.getEmoticon();
                Time lastUsed = emoticon.getTimeLastUsed();
                Integer useCount = emoticon.getUseCount();
                String recordItem = emoticonValue + "," + lastUsed.format2445() + "," + useCount.toString() + ";";
                emoticonListSaveStr += recordItem;
            }
            if (!"".equals(emoticonListSaveStr)) {
                // Saved under this class and the key RECENTLY_USED_EMOTICONS, which
                // getRecentEmoticons reads back.
                UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().setString(EmoticonsChannel.class, RECENTLY_USED_EMOTICONS, emoticonListSaveStr);
            }
        }
    }

    /**
     * Parses the stored string into records, drops pieces without exactly three comma fields, and
     * sorts by use count, highest first; returns null when nothing is stored, and a malformed
     * count makes parseInt throw out of this method.
     */
    public static LinkedList<RecentEmoticon> getRecentEmoticons() {
        LinkedList<RecentEmoticon> res = null;
        String emoticonListStr = UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase().getString(EmoticonsChannel.class, RECENTLY_USED_EMOTICONS, "");
        if (!"".equals(emoticonListStr)) {
            String[] emoticonVals = emoticonListStr.split(";");
            if (emoticonVals.length > 0) {
                LinkedList<RecentEmoticon> recentlyUsedList = new LinkedList<RecentEmoticon>();

                for (String emoticonStr : emoticonVals) {
                    String[] recentParams = emoticonStr.trim().split(",");
                    if (null != recentParams && recentParams.length == 3) {
                        String valueStr = recentParams[0].trim();
                        Time lastUsed = new Time();
                        // Time.parse reads the format2445 text written by addRecentEmoticon.
                        lastUsed.parse(recentParams[1].trim());
                        int useCount = Integer.parseInt(recentParams[2].trim());

                        // action
                        RecentEmoticon newRecentEmoticon = new RecentEmoticon();
                        newRecentEmoticon.setEmoticon(valueStr);
                        newRecentEmoticon.setTimeLastUsed(lastUsed);
                        newRecentEmoticon.setUseCount(useCount);
                        recentlyUsedList.add(newRecentEmoticon);
                    }
                }// end of loop through recent items saved to  DB

                // sort recent Emoticon values
                if (recentlyUsedList.size() > 1) {
                    // Collections.sort is stable, so entries with equal counts keep their saved
                    // order.
                    Collections.sort(recentlyUsedList, RecentEmoticon.getComparator());
                }
                res = recentlyUsedList;
            }
        }
        return res;
    }
}
