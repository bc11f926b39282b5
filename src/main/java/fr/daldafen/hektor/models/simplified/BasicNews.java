/*
 * Turns one Cursor row into a news item whose thirteen text fields are all read through
 * CursorUtils.getStringWithDefault with an empty-string default. Unlike the Parcelable models
 * beside it, it has no parceling and no equality of its own; it is a plain holder filled by from.
 */
package fr.daldafen.hektor.models.simplified;

import android.database.Cursor;

import fr.daldafen.hektor.utils.CursorUtils;

public class BasicNews {

    public String externalId;
    public String date;
    public String commentsCount;
    public String title;
    public String price;
    public String userImageUrl;
    public String userName;
    public String layoutType;
    public String description;
    public String photo;
    public String content;
    public String characteristics;
    public String headTitle;

    /**
     * Reads the current row without moving the cursor. Each column index is looked up by name and
     * passed with the default to the helper, so that helper decides how absent columns or null
     * values are handled. Numeric-looking values such as comments_count and price stay strings.
     */
    public static BasicNews from(Cursor cursor) {
        BasicNews news = new BasicNews();
        news.externalId = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("external_id"), "");
        news.date = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("date"), "");
        news.commentsCount = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("comments_count"), "");
        news.title = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("title"), "");
        news.price = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("price"), "");
        news.userImageUrl = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("user_image"), "");
        news.userName = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("user_name"), "");
        news.layoutType = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("layout_type"), "");
        news.description = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("description"), "");
        news.photo = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("photo"), "");
        news.content = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("content"), "");
        // Holds the raw text of the characteristics_json column; it is not parsed here.
        news.characteristics = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("characteristics_json"), "");
        news.headTitle = CursorUtils.getStringWithDefault(cursor, cursor.getColumnIndex("head_title"), "");
        return news;
    }

}
