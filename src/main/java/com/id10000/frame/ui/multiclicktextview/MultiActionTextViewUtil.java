/*
 * Builds TextView text made of clickable names followed by plain content. Most overloads
 * concatenate the pieces into a SpannableStringBuilder and work out each clickable range as
 * [startSpan, endSpan). Each range is wrapped in an InputObject with its uid or operation type and
 * the shared listener, then registered through MultiActionTextView.addActionOnTextViewWithoutLink.
 * Only after all ranges are registered does setSpannableText receive the builder and colour. The
 * two-name overload instead sets the text first and attaches Link objects through LinkBuilder.
 */
package com.id10000.frame.ui.multiclicktextview;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.id10000.frame.ui.link.Link;
import com.id10000.frame.ui.link.LinkBuilder;
import com.id10000.ui.privatecircle.entity.ZambiaEntity;

import java.util.ArrayList;
import java.util.List;

public class MultiActionTextViewUtil {
    /**
     * Makes one clickable prefix covering 0 to clickString.length(), and passes item as the
     * operation type in place of a uid. Example: clickString "Tom" with content " replied" gives
     * "Tom replied", with 0..3 clickable.
     */
    public static void setTextViewClickString(TextView textView, String clickString, int item, String content, MultiActionTextviewClickListener actionTextviewClickListener){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(clickString);
        stringBuilder.append(content);
        InputObject clickObject = new InputObject();
        clickObject.setStartSpan(0);
        clickObject.setEndSpan(clickString.length());
        clickObject.setStringBuilder(stringBuilder);
        clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
        clickObject.setOperationType(item);
        MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);
        MultiActionTextView.setSpannableText(textView, stringBuilder, 0xFF255898);
    }
    /**
     * Produces clickStr1, then actionSpot, then clickStr2 when it is non-empty, then toContent and
     * a trailing space. A click is reported with a fresh InputObject that holds only the matching
     * uid.
     */
    public static void setTextViewClickString(TextView textView, CharSequence clickStr1, final String uid1, CharSequence actionSpot, CharSequence clickStr2, final String uid2, SpannableString toContent, final MultiActionTextviewClickListener actionTextviewClickListener){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        CharSequence split = " ";
        builder.append(clickStr1).append(actionSpot);
        if(!TextUtils.isEmpty(clickStr2)){
            builder.append(clickStr2);
        }
        builder.append(toContent).append(split);
        // The text is set before the links are built, because the Link objects below carry only
        // text and no offsets into the builder.
        textView.setText(builder);
        ArrayList<Link> links = new ArrayList<>();
        Link link = new Link(clickStr1);
        link.setUnderlined(false);
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                InputObject nameClick = new InputObject();
                nameClick.setUid(uid1);
                actionTextviewClickListener.onTextClick(nameClick);
            }
        });
        links.add(link);
        if(!TextUtils.isEmpty(clickStr2)){
            // The last character of clickStr2 is left out of the link, so for "Ann:" only "Ann" is
            // clickable. A one-character clickStr2 gives an empty link text.
            Link link11 = new Link(clickStr2.subSequence(0,clickStr2.length()-1));
            link11.setUnderlined(false);
            link11.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickedText) {
                    InputObject nameClick = new InputObject();
                    nameClick.setUid(uid2);
                    actionTextviewClickListener.onTextClick(nameClick);
                }
            });
            links.add(link11);
        }
        LinkBuilder.on(textView).addLinks(links).addWebUrlLink().build();
    }

    /**
     * Names are joined by actionSpot and followed by content. clickStr must be non-empty and Uids
     * at least as long as clickStr, or get throws IndexOutOfBoundsException.
     */
    public static void setTextViewClickString(TextView textView, ArrayList<String> clickStr, ArrayList<String> Uids, String actionSpot, String content, MultiActionTextviewClickListener actionTextviewClickListener){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < clickStr.size()-1; i++) {
            stringBuilder.append(clickStr.get(i));
            stringBuilder.append(actionSpot);
        }
        stringBuilder.append(clickStr.get(clickStr.size()-1));
        stringBuilder.append(content);
        int startSpan = 0;
        int endSpan = 0;
        for (int i = 0; i < clickStr.size(); i++) {
            InputObject clickObject = new InputObject();
            // Each range covers a name plus the separator after it, except for the last name.
            // Example: "Ann" and "Bob" with ", " give "Ann, Bob", so Ann spans 0..5 and Bob spans
            // 5..8.
            endSpan = endSpan + clickStr.get(i).length() + (i < clickStr.size() - 1 ? actionSpot.length() : 0);
            clickObject.setStartSpan(startSpan);
            // startSpan moves to the previous end, so the ranges are contiguous with no gaps.
            startSpan = endSpan;
            clickObject.setEndSpan(endSpan);
            clickObject.setStringBuilder(stringBuilder);
            clickObject.setUid(Uids.get(i));
            clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
            MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);
        }
        MultiActionTextView.setSpannableText(textView,stringBuilder,0xFF255898);
    }
    /**
     * Gives the same result as the list overload, taking names and uids from ZambiaEntity. The
     * last entity is handled after the loop because its range has no separator. An empty list
     * makes get(-1) throw.
     */
    public static void setTextViewClickString(TextView textView, List<ZambiaEntity> zambiaEntities, String actionSpot, String content, MultiActionTextviewClickListener actionTextviewClickListener){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < zambiaEntities.size()-1; i++) {
            stringBuilder.append(zambiaEntities.get(i).getName());
            stringBuilder.append(actionSpot);
        }
        stringBuilder.append(zambiaEntities.get(zambiaEntities.size() - 1).getName());
        stringBuilder.append(content);
        int startSpan = 0;
        int endSpan = 0;
        for (int i = 0; i < zambiaEntities.size()-1; i++) {
            InputObject clickObject = new InputObject();
            endSpan = endSpan + zambiaEntities.get(i).getName().length() + actionSpot.length();
            clickObject.setStartSpan(startSpan);
            startSpan = endSpan;
            clickObject.setEndSpan(endSpan);
            clickObject.setStringBuilder(stringBuilder);
            clickObject.setUid(zambiaEntities.get(i).getUid());
            clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
            MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);
        }
        InputObject clickObject = new InputObject();
        // Example: with names "Ann" and "Bob" and ", ", endSpan is 5 after the loop and becomes 8
        // here.
        endSpan = endSpan + zambiaEntities.get(zambiaEntities.size() - 1).getName().length();
        clickObject.setStartSpan(startSpan);
        clickObject.setEndSpan(endSpan);
        clickObject.setStringBuilder(stringBuilder);
        clickObject.setUid(zambiaEntities.get(zambiaEntities.size() - 1).getUid());
        clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
        MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);

        // Called only after every range has been registered.
        MultiActionTextView.setSpannableText(textView,stringBuilder, 0xFF255898);
    }
    /**
     * Works like the ZambiaEntity overload but shows at most the first nine entities. With twelve
     * entities, the ones at indexes 9 to 11 are neither shown nor clickable.
     */
    public static void setTextViewInClickString(TextView textView, List<ZambiaEntity> zambiaEntities, String actionSpot, String content, MultiActionTextviewClickListener actionTextviewClickListener){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int zambiaSize=zambiaEntities.size();
        if (zambiaEntities.size()>9){
            zambiaSize=9;
        }
        for (int i = 0; i < zambiaSize-1; i++) {
            stringBuilder.append(zambiaEntities.get(i).getName());
            stringBuilder.append(actionSpot);
        }
        stringBuilder.append(zambiaEntities.get(zambiaSize - 1).getName());
        stringBuilder.append(content);
        int startSpan = 0;
        int endSpan = 0;
        for (int i = 0; i < zambiaSize-1; i++) {
            InputObject clickObject = new InputObject();
            endSpan = endSpan + zambiaEntities.get(i).getName().length() + actionSpot.length();
            clickObject.setStartSpan(startSpan);
            startSpan = endSpan;
            clickObject.setEndSpan(endSpan);
            clickObject.setStringBuilder(stringBuilder);
            clickObject.setUid(zambiaEntities.get(i).getUid());
            clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
            MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);
        }
        InputObject clickObject = new InputObject();
        // zambiaSize - 1 is the last entity shown, which is not the last entity in the list when
        // the list was capped.
        endSpan = endSpan + zambiaEntities.get(zambiaSize - 1).getName().length();
        clickObject.setStartSpan(startSpan);
        clickObject.setEndSpan(endSpan);
        clickObject.setStringBuilder(stringBuilder);
        clickObject.setUid(zambiaEntities.get(zambiaSize - 1).getUid());
        clickObject.setMultiActionTextviewClickListener(actionTextviewClickListener);
        MultiActionTextView.addActionOnTextViewWithoutLink(clickObject);

        MultiActionTextView.setSpannableText(textView,stringBuilder, 0xFF255898);
    }
}
