/*
 * Parses an HTML string with TagSoup's SAX parser and builds a SpannableStringBuilder from the
 * parser's callbacks. Converter appends text, line breaks and one placeholder character per image
 * as the events arrive. It keeps a stack of open tags with the text offset at which each opened,
 * and turns that offset into a style, link or colour span when the tag closes. After parsing,
 * fromHtml lays a PaddingBackgroundColorSpan over each highlight range, clipped to the end of the
 * text. Images come from the caller's ImageGetter, which supplies the drawable and also wraps it
 * in the span; a grey square stands in when it gives none.
 */
package com.RalmeVel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Turns the contentInfo HTML into spans the way android.text.Html does for the tags the content
 * uses, with images from an ImageGetter and the highlight behind the given ranges.
 */
public class Html {
    // side of the grey square shown for an image the getter gives no drawable for
    private static final int PLACEHOLDER_SIZE = 40;

    /**
     * Converter calls getDrawable first and may replace a null result with the placeholder. It
     * then passes whichever drawable it has to getImageSpan, along with the same source and
     * attributes.
     */
    public interface ImageGetter {
        Drawable getDrawable(String source, Attributes attributes);

        ImageSpan getImageSpan(Drawable drawable, String source, Attributes attributes);
    }

    private Html() {}

    /**
     * highlightColor must not be null, since equals is called on it. An empty string skips
     * highlighting, and any other value must be a colour string that Color.parseColor accepts.
     * imagePadding and alignment are only handed on to each highlight span. A parse failure comes
     * back as an unchecked RuntimeException.
     */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, ArrayList<Pair<Integer, Integer>> highlightRanges,
                                   String highlightColor, String primaryColor, int imagePadding, String alignment) {
        Converter converter = new Converter(imageGetter, primaryColor);
        Parser parser = new Parser();
        parser.setContentHandler(converter);
        try {
            // Parsing drives the Converter callbacks during this call, so converter.text is
            // complete once it returns.
            parser.parse(new InputSource(new StringReader(source)));
        } catch (IOException | SAXException e) {
            throw new RuntimeException(e);
        }
        SpannableStringBuilder result = converter.text;
        if (!highlightColor.equals("")) {
            int color = Color.parseColor(highlightColor);
            // Only the end of each range is clipped, so range.first must lie within the text. For
            // example, a range of 0-30 over a text of 18 characters becomes 0-18.
            for (Pair<Integer, Integer> range : highlightRanges) {
                // The ranges count the raw HTML, which is longer than the text.
                result.setSpan(new PaddingBackgroundColorSpan(color, imagePadding, result, alignment),
                        range.first, Math.min(range.second, result.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * One entry per open element: the lowercased tag, the text length when the element opened
     * (after anything startElement appended for it), and its href attribute, which is null when
     * absent.
     */
    private static class Mark {
        final String tag;
        final int start;
        final String href;

        Mark(String tag, int start, String href) {
            this.tag = tag;
            this.start = start;
            this.href = href;
        }
    }

    private static class Converter extends DefaultHandler {
        final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * startElement pushes a Mark for every tag, including br, img and unknown ones. That way
         * each endElement pop meets the Mark of its own element, provided the parser reports a
         * matching end for every start.
         */
        private final Deque<Mark> open = new ArrayDeque<>();
        private final ImageGetter imageGetter;
        private final String primaryColor;

        Converter(ImageGetter imageGetter, String primaryColor) {
            this.imageGetter = imageGetter;
            this.primaryColor = primaryColor;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The switch in endElement compares against lowercase names, so the tag is lowercased
            // once here.
            String tag = localName.toLowerCase();
            if (tag.equals("br")) {
                text.append('\n');
            } else if (tag.equals("p") || tag.equals("div")) {
                // Paragraph tags call endParagraph both on opening and on closing, so the text
                // before and after them is set off.
                endParagraph();
            } else if (tag.equals("img")) {
                // Both lookups use the empty namespace URI. src may be null and is passed on
                // unchanged.
                String src = attributes.getValue("", "src");
                Drawable drawable = imageGetter.getDrawable(src, attributes);
                if (drawable == null) {
                    drawable = new ColorDrawable(Color.GRAY);
                    // A ColorDrawable has no size of its own, so explicit bounds give the
                    // placeholder a 40 x 40 px area to occupy and draw in.
                    drawable.setBounds(0, 0, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
                }
                int start = text.length();
                // U+FFFC stands in for the image in the text, and the image span covers exactly
                // that one character.
                text.append('\uFFFC');
                text.setSpan(imageGetter.getImageSpan(drawable, src, attributes), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Because the Mark is pushed after any appended newline or image character, a
            // paragraph's leading break or an image's placeholder lies outside the element's span.
            open.push(new Mark(tag, text.length(), attributes.getValue("", "href")));
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Mark mark = open.pop();
            int end = text.length();
            switch (mark.tag) {
                case "p":
                case "div":
                    // Closing p or div ensures the text that follows starts after an empty line.
                    endParagraph();
                    return;
                case "b":
                case "strong":
                    span(new StyleSpan(Typeface.BOLD), mark.start, end);
                    return;
                case "i":
                case "em":
                    span(new StyleSpan(Typeface.ITALIC), mark.start, end);
                    return;
                case "u":
                    span(new UnderlineSpan(), mark.start, end);
                    return;
                case "sup":
                    span(new SuperscriptSpan(), mark.start, end);
                    return;
                case "sub":
                    span(new SubscriptSpan(), mark.start, end);
                    return;
                case "a":
                    // A link without href still gets the colour below but no URLSpan.
                    if (mark.href != null) span(new URLSpan(mark.href), mark.start, end);
                    // primaryColor is parsed once for each link. A string that Color.parseColor
                    // rejects throws out of the parse.
                    if (primaryColor != null) span(new ForegroundColorSpan(Color.parseColor(primaryColor)), mark.start, end);
                    return;
                // br, img and every other tag need nothing at close: their effect, if any,
                // happened in startElement.
                default:
            }
        }

        private void span(Object what, int start, int end) {
            // Elements with no text between their tags, such as an empty b, get no span at all.
            // SpannableStringBuilder rejects zero-length spans with SPAN_EXCLUSIVE_EXCLUSIVE.
            if (start != end) text.setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A paragraph is set off by an empty line, as android.text.Html does.
        private void endParagraph() {
            int len = text.length();
            // At the start of the text nothing is added, so a leading paragraph produces no blank
            // lines.
            if (len == 0) return;
            int newlines = 0;
            while (newlines < 2 && newlines < len && text.charAt(len - 1 - newlines) == '\n') newlines++;
            for (; newlines < 2; newlines++) text.append('\n');
        }

        // White space collapses to one space, and none follows a line break.
        @Override
        public void characters(char[] ch, int start, int length) {
            // The collapsing state is read from the end of the text rather than kept here, so it
            // carries over when the parser splits text across calls. For example, "One \n <b>"
            // contributes "One ". Entities arrive already decoded, so "&lt;" comes in as '<'.
            for (int i = start; i < start + length; i++) {
                char c = ch[i];
                if (Character.isWhitespace(c)) {
                    int len = text.length();
                    // An empty text counts as following a line break, so leading white space is
                    // dropped.
                    char previous = len == 0 ? '\n' : text.charAt(len - 1);
                    if (previous != ' ' && previous != '\n') text.append(' ');
                } else {
                    text.append(c);
                }
            }
        }
    }
}
