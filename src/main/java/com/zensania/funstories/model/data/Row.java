/*
 * Holds one story record loaded from the data table, carries it between Android components as a
 * Parcelable, and renders it as plain or styled text. The DbRow constructor reads cells by
 * position in DB_TEMPLATE order, while the Parcel constructor reads back exactly what
 * writeToParcel wrote. The getFullTextFormatted overloads fill in defaults (no truncation,
 * centered header, normal description, opposite-aligned author) and all end in one method that
 * picks a builder by which of header and author are present. Each builder joins the parts with
 * blank lines, optionally cuts the text, and lays size, style and alignment spans over the ranges
 * that survive the cut.
 */
package com.zensania.funstories.model.data;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;

import com.zensania.common.database.data.DbRow;
import com.zensania.common.utils.ViewUtil;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.ActPreferences;
import com.zensania.funstories.model.logic.AppMgr;

public class Row implements Parcelable {

    /**
     * Column order matters: Row(DbRow) reads cells 0 to 7 by position, so adding or reordering a
     * column here must be mirrored there. Scope appends this list to its SELECT statements on the
     * data table.
     */
    public final static String DB_TEMPLATE = "id, type_id, num, header, description, author, favorite, readed";

    public int id;
    public int num;
    public String header;
    public String description;
    public String author;
    public int typeId;
    /**
     * Boxed, but both constructors always assign both flags; writeToParcel unboxes them, so a null
     * here would throw there.
     */
    public Boolean isFavorite;
    public Boolean isReaded;
    /**
     * Position of the row in its list, set through setIndex and carried through a Parcel, unlike
     * num.
     */
    public int index;

    public Boolean hasHeader() {
        return header != null && !header.isEmpty();
    }

    public Boolean hasDescription() {
        return description != null && !description.isEmpty();
    }

    public Boolean hasAuthor() {
        return author != null && !author.isEmpty();
    }

    /**
     * Fills the author into a localized format string from resources. The formatted builders call
     * this both to build the joined text and to measure the author range, so both calls must give
     * the same string.
     */
    public String getAuthorText() {
        return String.format(AppMgr.getString(R.string.act_description_item_author), this.author);
    }

    /**
     * Empty header or author cells leave the field null, so hasHeader and hasAuthor turn false;
     * the description cell is used unconditionally.
     */
    public Row(DbRow row) {
        this.id = Integer.parseInt(row.cells.get(0).value);
        this.typeId = Integer.parseInt(row.cells.get(1).value);
        this.num =  Integer.parseInt(row.cells.get(2).value);

        String headerTxt = row.cells.get(3).value;
        if (headerTxt != null && !headerTxt.isEmpty()) {
            // The stored text holds the four characters backslash, r, backslash, n as a line break
            // marker; each occurrence becomes a real newline.
            this.header = headerTxt.replace("\\r\\n", "\n");
        }

        this.description = row.cells.get(4).value.replace("\\r\\n", "\n");

        String authorTxt = row.cells.get(5).value;
        if (authorTxt != null && !authorTxt.isEmpty()) {
            this.author = authorTxt.replace("\\r\\n", "\n");
        }

        // Any count above zero is true, so 1 and 2 both mark the row; a non-numeric cell throws
        // NumberFormatException out of the constructor.
        this.isFavorite = Integer.parseInt(row.cells.get(6).value) > 0;
        this.isReaded = Integer.parseInt(row.cells.get(7).value) > 0;
    }

    public Row setIndex(int index) {
        this.index = index;
        return this;
    }

    public Row setFavorite(boolean value) {
        this.isFavorite = value;
        return this;
    }

    public Row setReaded(boolean value) {
        this.isReaded = value;
        return this;
    }

    /**
     * Inverse of writeToParcel, with arrays of the same sizes. num is not carried, so it stays 0
     * on the receiving side.
     */
    public Row(Parcel in) {
        int[] ints = new int[3];
        in.readIntArray(ints);
        this.id = ints[0];
        this.typeId = ints[1];
        this.index  = ints[2];

        String[] strs = new String[3];
        in.readStringArray(strs);
        this.header = strs[0];
        this.description = strs[1];
        this.author =  strs[2];

        // Booleans travel as one byte each, nonzero meaning true.
        byte[] bytes = new byte[2];
        in.readByteArray(bytes);
        this.isFavorite = bytes[0] != 0;
        this.isReaded = bytes[1] != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order within each array must match Row(Parcel): ints id, typeId, index; strings header,
        // description, author; bytes favorite then readed as 1 or 0.
        dest.writeIntArray(new int[] { this.id, this.typeId, this.index });
        dest.writeStringArray(new String[] {this.header, this.description, this.author });
        dest.writeByteArray(new byte[] {(byte)(this.isFavorite?1:0), (byte)(this.isReaded?1:0) });
    }

    /**
     * Android looks up this static field by name to rebuild Rows from a Parcel.
     */
    public final static Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public Row createFromParcel(Parcel in) {
            return new Row(in);
        }
        public Row[] newArray(int size) {
            return new Row[size];
        }
    };

    /**
     * Plain-text counterpart of getFullTextFormatted: the same parts joined by blank lines, with
     * no spans and no cut. Header "Title", description "Hi" and an author give "Title\n\nHi\n\n"
     * followed by the author line.
     */
    public String getFullText() {
        String fullText = "";

        if (hasHeader()) {
            fullText += this.header + "\n\n";
        }

        fullText += this.description;

        if (hasAuthor()) {
            fullText += "\n\n" + getAuthorText();
        }

        return fullText;
    }

    /**
     * A lengthWithoutHide of -1 keeps the whole text; the overloads below only fill in defaults
     * and all reach the four-alignment version.
     */
    public Spanned getFullTextFormatted() {
        return getFullTextFormatted(-1);
    }

    /**
     * Default alignments: header centered, description normal, author opposite (right side in
     * left-to-right text).
     */
    public Spanned getFullTextFormatted(int lengthWithoutHide) {
        return getFullTextFormatted(lengthWithoutHide,
                Layout.Alignment.ALIGN_CENTER,
                Layout.Alignment.ALIGN_NORMAL,
                Layout.Alignment.ALIGN_OPPOSITE);
    }

    public Spanned getFullTextFormatted(Layout.Alignment headerAlignment) {
        return getFullTextFormatted(-1, headerAlignment);
    }

    public Spanned getFullTextFormatted(int lengthWithoutHide,
                                        Layout.Alignment headerAlignment) {

        return getFullTextFormatted(lengthWithoutHide,
                headerAlignment,
                Layout.Alignment.ALIGN_NORMAL,
                Layout.Alignment.ALIGN_OPPOSITE);
    }

    public Spanned getFullTextFormatted(Layout.Alignment headerAlignment,
                                        Layout.Alignment descriptionAlignment) {
        return getFullTextFormatted(-1, headerAlignment, descriptionAlignment);
    }

    public Spanned getFullTextFormatted(int lengthWithoutHide,
                                        Layout.Alignment headerAlignment,
                                        Layout.Alignment descriptionAlignment) {
        return getFullTextFormatted(lengthWithoutHide,
                headerAlignment,
                descriptionAlignment,
                Layout.Alignment.ALIGN_OPPOSITE);
    }

    public Spanned getFullTextFormatted(Layout.Alignment headerAlignment,
                                        Layout.Alignment descriptionAlignment,
                                        Layout.Alignment authorAlignment) {
        return getFullTextFormatted(-1, headerAlignment, descriptionAlignment, authorAlignment);
    }

    /**
     * Picks the builder whose joined text matches the fields present, so the offsets computed
     * there line up with real separators. A header with no author goes to getFormattedHD, for
     * example.
     */
    public Spanned getFullTextFormatted(int lengthWithoutHide,
                                        Layout.Alignment headerAlignment,
                                        Layout.Alignment descriptionAlignment,
                                        Layout.Alignment authorAlignment) {

        if (hasHeader() && hasAuthor()) {
            return getFormattedHDA(lengthWithoutHide, headerAlignment, descriptionAlignment, authorAlignment);
        }
        else if (hasHeader()) {
            return getFormattedHD(lengthWithoutHide, headerAlignment, descriptionAlignment);
        }
        else if (hasAuthor()) {
            return getFormattedDA(lengthWithoutHide, descriptionAlignment, authorAlignment);
        }
        else {
            return getFormattedD(lengthWithoutHide, descriptionAlignment);
        }
    }

    /**
     * Clamps value into [min, max]: toRange(50, 0, 30) is 30 and toRange(-5, 0, 30) is 0. Used to
     * cut span ends to the kept length.
     */
    private int toRange(int value, int min, int max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Description only: the whole kept text gets the description alignment and the preferred text
     * size.
     */
    private Spanned getFormattedD(int lengthWithoutHide, Layout.Alignment descriptionAlignment) {
        String summaryTxt = this.description;

        // A negative length keeps everything; otherwise the cut is clamped so substring cannot run
        // past the string. A 40-character description with lengthWithoutHide 100 keeps all 40,
        // with 10 keeps 10.
        int end = lengthWithoutHide >= 0 ? toRange(lengthWithoutHide, 0, summaryTxt.length()) : summaryTxt.length();
        SpannableStringBuilder spannableStringBuilder = lengthWithoutHide >= 0
                ? new SpannableStringBuilder(summaryTxt.substring(0, end))
                : new SpannableStringBuilder(summaryTxt);

        // FormostDescription
        int indexDescriptionFormost = 0;
        int indexDescriptionLatest = indexDescriptionFormost + this.description.length();

       // Half the preferred size is laid over the whole kept text first; the part spans added
       // after it give each part its own size.
       float sizeDiff = ActPreferences.getTextSizeSp()/2.0f;
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(sizeDiff)),
                indexDescriptionFormost, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A cut to zero characters leaves nothing to style, so the part spans are skipped.
        if (end > 0) {

            // Description
            indexDescriptionLatest = toRange(indexDescriptionLatest, 0, end);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(descriptionAlignment),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * Header, blank line, description. The description starts two characters after the header to
     * skip the \n\n. Header "Title" and description "Hello" give "Title\n\nHello" of length 12,
     * header [0,5), description [7,12).
     */
    private Spanned getFormattedHD(int lengthWithoutHide,
                                          Layout.Alignment headerAlignment,
                                          Layout.Alignment descriptionAlignment) {

        String summaryTxt = String.format("%s\n\n%s", this.header, this.description);

        int end = lengthWithoutHide >= 0 ? toRange(lengthWithoutHide, 0, summaryTxt.length()) : summaryTxt.length();
        SpannableStringBuilder spannableStringBuilder = lengthWithoutHide >= 0
                ? new SpannableStringBuilder(summaryTxt.substring(0, end))
                : new SpannableStringBuilder(summaryTxt);

        // FormostHeader
        int indexHeaderFormost = 0;
        int indexHeaderLatest = indexHeaderFormost + this.header.length();

        // FormostDescription
        int indexDescriptionFormost = indexHeaderLatest;
        indexDescriptionFormost += 2;
        int indexDescriptionLatest = indexDescriptionFormost + this.description.length();

        // Covers the two newlines between header and description as well; no later span resizes
        // them, so the gap renders at half the preferred size.
        float sizeDiff = ActPreferences.getTextSizeSp()/2.0f;
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(sizeDiff)),
                indexHeaderFormost, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Header spans: bold, header alignment and the header size preference, with the end
        // clamped to the cut. In the example above, lengthWithoutHide 3 gives a header range of
        // [0,3).
        if (end > 0) {
            // Header
            indexHeaderLatest = toRange(indexHeaderLatest, 0, end);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(headerAlignment),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextHeaderSizeSp())),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The description is styled only if the cut reaches past its start: in the example, a cut
        // at 6 gives no description spans and a cut at 9 styles [7,9).
        if (indexDescriptionFormost < end) {
            // Description
            indexDescriptionLatest = toRange(indexDescriptionLatest, 0, end);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(descriptionAlignment),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * Description, blank line, author line from getAuthorText. The author starts two characters
     * after the description, so description "Hello" puts it at 7.
     */
    private Spanned getFormattedDA(int lengthWithoutHide,
                                          Layout.Alignment descriptionAlignment,
                                          Layout.Alignment authorAlignment) {
        String summaryTxt = String.format("%s\n\n%s", this.description, getAuthorText());

        int end = lengthWithoutHide >= 0 ? toRange(lengthWithoutHide, 0, summaryTxt.length()) : summaryTxt.length();
        SpannableStringBuilder spannableStringBuilder = lengthWithoutHide >= 0
                ? new SpannableStringBuilder(summaryTxt.substring(0, end))
                : new SpannableStringBuilder(summaryTxt);

        // FormostDescription
        int indexDescriptionFormost = 0;
        int indexDescriptionLatest = indexDescriptionFormost + this.description.length();

        // FormostAuthor
        int indexAuthorFormost = indexDescriptionLatest;
        indexAuthorFormost += 2;
        int indexAuthorLatest = indexAuthorFormost + getAuthorText().length();

        // As in getFormattedHD, the two newlines before the author keep only this half size.
        float sizeDiff = ActPreferences.getTextSizeSp()/2.0f;
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(sizeDiff)),
        indexDescriptionFormost, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (end > 0) {
            // Description
            indexDescriptionLatest = toRange(indexDescriptionLatest, 0, end);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(descriptionAlignment),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Author spans: italic, author alignment and the normal text size, only when the cut
        // reaches past the author start, with the end clamped to the cut.
        if (indexAuthorFormost < end) {
            // Author
            indexAuthorLatest = toRange(indexAuthorLatest, 0, end);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(authorAlignment),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * All three parts joined by \n\n, so each start is the previous end plus 2. Header "T",
     * description "Hi" and a 6-character author text give header [0,1), description [3,5), author
     * [7,13), total length 13.
     */
    private Spanned getFormattedHDA(int lengthWithoutHide,
                                  Layout.Alignment headerAlignment,
                                  Layout.Alignment descriptionAlignment,
                                  Layout.Alignment authorAlignment) {

        String summaryTxt = String.format("%s\n\n%s\n\n%s", this.header, this.description, getAuthorText());

        int end = lengthWithoutHide >= 0 ? toRange(lengthWithoutHide, 0, summaryTxt.length()) : summaryTxt.length();
        SpannableStringBuilder spannableStringBuilder = lengthWithoutHide >= 0
                ? new SpannableStringBuilder(summaryTxt.substring(0, end))
                : new SpannableStringBuilder(summaryTxt);

        // FormostHeader
        int indexHeaderFormost = 0;
        int indexHeaderLatest = indexHeaderFormost + this.header.length();

        // FormostDescription
        int indexDescriptionFormost = indexHeaderLatest;
        indexDescriptionFormost += 2;
        int indexDescriptionLatest = indexDescriptionFormost + this.description.length();

        // FormostAuthor
        int indexAuthorFormost = indexDescriptionLatest;
        indexAuthorFormost += 2;
        int indexAuthorLatest = indexAuthorFormost + getAuthorText().length();

        float sizeDiff = ActPreferences.getTextSizeSp()/2.0f;
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(sizeDiff)),
                indexHeaderFormost, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The header starts at 0, so it is styled whenever anything is kept; the later parts each
        // need the cut to pass their own start.
        if (end > 0) {
            // Header
            indexHeaderLatest = toRange(indexHeaderLatest, 0, end);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(headerAlignment),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextHeaderSizeSp())),
                    indexHeaderFormost, indexHeaderLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (indexDescriptionFormost < end) {
            // Description
            indexDescriptionLatest = toRange(indexDescriptionLatest, 0, end);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(descriptionAlignment),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexDescriptionFormost, indexDescriptionLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Same author styling as in getFormattedDA.
        if (indexAuthorFormost < end) {
            // Author
            indexAuthorLatest = toRange(indexAuthorLatest, 0, end);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AlignmentSpan.Standard(authorAlignment),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(ActPreferences.getTextSizeSp())),
                    indexAuthorFormost, indexAuthorLatest,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return spannableStringBuilder;
    }

}
