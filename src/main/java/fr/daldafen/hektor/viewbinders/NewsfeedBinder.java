/*
 * Binds rows of a newsfeed cursor to list item views for a SimpleCursorAdapter. setViewValue
 * dispatches on four columns (comments count, layout type, head title, user image), and each
 * handler returns true when it filled the view itself or false to let the adapter apply its
 * default binding. The layout-type column does most of the work: it empties a container view,
 * inflates one of three sub-layouts picked by the row's layout type, and then
 * processLayoutMetadata fills the name, title, date, comment button and comment counter. The
 * nested flag, set through setNested, strips background and side margins from the inflated content
 * of the simple and complex layouts.
 */
package fr.daldafen.hektor.viewbinders;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.utils.NewsfeedUtils;
import fr.daldafen.hektor.utils.CursorUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsfeedBinder implements SimpleCursorAdapter.ViewBinder {
    /**
     * Click handler attached to each row's comment button, with the row's external_id as the view
     * tag; when null, no click handler is set.
     */
    private View.OnClickListener listener;
    /**
     * When true, inflated simple and complex content loses its background and left and right
     * margins; it only affects rows bound after it is changed.
     */
    private boolean nested = false;

    public NewsfeedBinder(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Column indices are looked up again on every call; a column missing from the cursor gives
        // -1, which never equals a real column index, so that handler is never reached.
        boolean result = false;
        int commentsIndex = cursor.getColumnIndex("comments_count");
        int layoutTypeIndex = cursor.getColumnIndex("layout_type");
        int labelIndex = cursor.getColumnIndex("head_title");
        int userImageIndex = cursor.getColumnIndex("user_image");

        if (columnIndex == commentsIndex) {
            result = processComments(view, cursor, commentsIndex);
        } else if (columnIndex == layoutTypeIndex) {
            result = processLayoutType(view, cursor, layoutTypeIndex);
        } else if (columnIndex == labelIndex) {
            result = processLabel(view, cursor, labelIndex);
        } else if (columnIndex == userImageIndex) {
            result = processPhotoUrl(view, cursor, userImageIndex);
        }
        return result;
    }

    /**
     * Starts a URL image load into the ImageView; an empty URL or a view that is not an ImageView
     * returns false, leaving the view to the adapter's default binding.
     */
    private boolean processPhotoUrl(View view, Cursor cursor, int columnIndex) {
        boolean result = false;
        String photoUrl = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        if (view != null && !StringUtils.isEmpty(photoUrl) && (view instanceof ImageView)) {
            ImageView imageView = (ImageView) view;
            UrlImageViewHelper.setUrlDrawable(imageView, photoUrl);
            result = true;
        }
        return result;
    }

    /**
     * Shows the count only when it is a non-empty run of digits, e.g. "12" is shown visible, while
     * "" or "n/a" puts "0" in an invisible view; the empty check is needed because
     * TextUtils.isDigitsOnly("") returns true. Visibility is set even when the view is not a
     * TextView, but only a TextView returns true.
     */
    private boolean processComments(View view, Cursor cursor, int columnIndex) {
        boolean result = false;
        String comments = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        boolean digitOnly = TextUtils.isDigitsOnly(comments);
        String text = null;
        if (!StringUtils.isEmpty(comments) && digitOnly) {
            text = comments;
            view.setVisibility(View.VISIBLE);
        } else {
            text = "0";
            view.setVisibility(View.INVISIBLE);
        }
        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, text);
            result = true;
        }
        return result;
    }

    /**
     * Always returns true so the adapter never writes the raw layout_type string; a view that is
     * not a ViewGroup is left untouched.
     */
    private boolean processLayoutType(View view, Cursor cursor, int columnIndex) {
        boolean result = true;
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            // Rows are recycled, so content inflated for an earlier row must be removed before new
            // content is added, or it would pile up.
            container.removeAllViews();
            String layoutType = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
            if (NewsfeedUtils.SIMPLE.equals(layoutType)) {
                //case description type
                // 1- get content
                int descriptionIndex = cursor.getColumnIndex("content");
                // Simple layout: one description text taken from the content column.
                String description = cursor.getString(descriptionIndex);

                // 2- get layout inflater
                LayoutInflater inflater = LayoutInflater.from(container.getContext());

                View content = inflater.inflate(R.layout.news_description, container, false);

                TextView label = (TextView) content.findViewById(R.id.text_content);
                ViewsUtils.setText(label, description);

                // In nested mode the label itself loses its background and side margins; the
                // margin change works on the layout params in place before the content is added.
                if (nested) {
                    label.setBackgroundResource(0);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                }

                //case content type hide arrow
                View parent = (View) container.getParent();
                // The arrow lives beside the container in its parent, not inside it, so the lookup
                // goes one level up; simple descriptions hide it.
                if (parent != null) {
                    View contentArrow = parent.findViewById(R.id.contentArrow);
                    if (contentArrow != null) {
                        contentArrow.setVisibility(View.GONE);
                    }
                }

                // Metadata is filled here on the inflated content alone, and again at the end of
                // the method on the whole row view, which then also contains this content.
                processLayoutMetadata(cursor, content);

                container.addView(content);
            } else if (NewsfeedUtils.COMPLEX.equals(layoutType)) {
                //case complex description type
                // 1- get content
                int photoIndex = cursor.getColumnIndex("photo");
                // Complex layout: photo, title, price, content and user name, read from their
                // columns by name.
                String photo = cursor.getString(photoIndex);

                int titleIndex = cursor.getColumnIndex("title");
                String title = cursor.getString(titleIndex);

                int priceIndex = cursor.getColumnIndex("price");
                String price = cursor.getString(priceIndex);

                int contentIndex = cursor.getColumnIndex("content");
                String content = cursor.getString(contentIndex);

                int userNameIndex = cursor.getColumnIndex("user_name");
                String userName = cursor.getString(userNameIndex);
                // 2- get layout inflater
                LayoutInflater inflater = LayoutInflater.from(container.getContext());

                //check nested flag
                View contentView = inflater.inflate(R.layout.news_complex_description, container, false);
                // In the complex layout the nested styling applies to the root of the inflated
                // content rather than to one label.
                if (nested) {
                    contentView.setBackgroundResource(0);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                }
                ImageView thumbnail = (ImageView) contentView.findViewById(R.id.thumbnail);
                // The thumbnail load is skipped when the row has no photo URL.
                if (view != null && !StringUtils.isEmpty(photo)) {
                    UrlImageViewHelper.setUrlDrawable(thumbnail, photo);
                }

                TextView titleView = (TextView) contentView.findViewById(R.id.title);
                if (titleView != null) {
                    ViewsUtils.setText(titleView, title);
                }

                TextView infoView = (TextView) contentView.findViewById(R.id.info);
                if (infoView != null) {
                    // Builds "name title", with the name coloured in the current customization
                    // colour; e.g. user "Ann" and title "Flat" give "Ann Flat", with the colour
                    // span covering characters 0 to 3.
                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    if (!StringUtils.isEmpty(userName)) {
                        Spanned nameSpan = Html.fromHtml(userName);
                        builder.append(nameSpan);
                        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
                        // The span can start at 0 because the name is the first thing appended;
                        // its end is the length of the parsed HTML, not of the raw string.
                        builder.setSpan(new ForegroundColorSpan(currentColor.getDefaultColor()), 0, nameSpan.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(" ");
                    }

                    builder.append(Html.fromHtml(title));
                    infoView.setText(builder);
                }
                // Details are written only for non-empty content; otherwise the details view keeps
                // whatever the inflated layout gives it.
                if (!StringUtils.isEmpty(content)) {
                    TextView detailsView = (TextView) contentView.findViewById(R.id.details);
                    ViewsUtils.setText(detailsView, content);
                }

                TextView priceView = (TextView) contentView.findViewById(R.id.price);
                if (priceView != null) {
                    ViewsUtils.setText(priceView, price);
                    ColorStateList currentColor = CustomizationUtils.getCurrentColor();
                    CustomizationUtils.setTextColor(priceView, currentColor);
                }

                TextView contentTitle = (TextView) contentView.findViewById(R.id.content_title);
                if (contentTitle != null) {
                    // Joins title and price with the literal " -  - ", e.g. "Flat" and "1000" give
                    // "Flat -  - 1000".
                    ViewsUtils.setText(contentTitle, title + " -  - " + price);
                }

                //case content type show arrow
                View parent = (View) container.getParent();
                // Complex and featured rows show the arrow that simple rows hide.
                if (parent != null) {
                    View contentArrow = parent.findViewById(R.id.contentArrow);
                    if (contentArrow != null) {
                        contentArrow.setVisibility(View.VISIBLE);
                    }
                }

                // Unlike the simple layout, metadata for this content is filled only by the final
                // call on the whole row view.
                container.addView(contentView);
            } else if (NewsfeedUtils.FEATURED.equals(layoutType)) {
                //case featured property type

                // 1- get content
                int photoIndex = cursor.getColumnIndex("photo");
                // Featured layout: photo, title, price, user name and a JSON array of
                // characteristics.
                String photo = cursor.getString(photoIndex);

                int titleIndex = cursor.getColumnIndex("title");
                String title = cursor.getString(titleIndex);

                int priceIndex = cursor.getColumnIndex("price");
                String price = cursor.getString(priceIndex);

                int userNameIndex = cursor.getColumnIndex("user_name");
                String userName = cursor.getString(userNameIndex);

                int characteristicsIndex = cursor.getColumnIndex("characteristics_json");
                String characteristics = cursor.getString(characteristicsIndex);
                JSONArray characteristicsData;
                // Any exception from parsing, including a null column value, falls back to an
                // empty array, so no characteristic labels are added.
                try {
                    characteristicsData = new JSONArray(characteristics);
                } catch (Exception e) {
                    characteristicsData = new JSONArray();
                }

                // 2- get layout inflater
                LayoutInflater inflater = LayoutInflater.from(container.getContext());

                View contentView = inflater.inflate(R.layout.news_featured_description, container, false);

                ImageView thumbnail = (ImageView) contentView.findViewById(R.id.thumbnail);
                // Without a photo URL a placeholder drawable is shown instead, so a recycled
                // thumbnail never keeps another row's picture.
                if (thumbnail != null && !StringUtils.isEmpty(photo)) {
                    UrlImageViewHelper.setUrlDrawable(thumbnail, photo);
                } else if (thumbnail != null) {
                    //case no photo available
                    thumbnail.setImageResource(R.drawable.news_fetured_no_photo);
                }

                TextView titleView = (TextView) contentView.findViewById(R.id.title);
                ViewsUtils.setText(titleView, title);

                TextView infoView = (TextView) contentView.findViewById(R.id.info);
                if (infoView != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    if (!StringUtils.isEmpty(userName)) {
                        Spanned nameSpan = Html.fromHtml(userName);
                        builder.append(nameSpan);
                        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
                        builder.setSpan(new ForegroundColorSpan(currentColor.getDefaultColor()), 0, nameSpan.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(" ");
                    }

                    builder.append(Html.fromHtml(title));
                    infoView.setText(builder);
                }

                ViewGroup characteristicsContainer = (ViewGroup) contentView.findViewById(R.id.characteristics);
                int characteristicsCount = characteristicsData.length();
                // Each entry that is a JSON object with a non-empty "value" becomes a label
                // followed by a separator, e.g. [{"value":"3 rooms"},{"value":""},{"value":"80
                // m2"}] gives label, separator, label, separator; other entries are skipped.
                for (int index = 0; index < characteristicsCount; index++) {
                    JSONObject current = characteristicsData.optJSONObject(index);
                    if (current != null) {
                        String label = current.optString("value", "");
                        if (!StringUtils.isEmpty(label)) {
                            TextView currentView = (TextView) inflater.inflate(R.layout.characteristics_label, characteristicsContainer,
                                    false);
                            ViewsUtils.setText(currentView, label);
                            characteristicsContainer.addView(currentView);
                            // Inflating with a root and no attach flag attaches the separator to
                            // the container directly, so no addView call is needed.
                            inflater.inflate(R.layout.characteristics_separator, characteristicsContainer);
                        }
                    }
                }

                // The price label reuses the characteristic label layout in the customization
                // colour and is always added last, after every characteristic.
                TextView priceView = (TextView) inflater.inflate(R.layout.characteristics_label, characteristicsContainer, false);
                ViewsUtils.setText(priceView, price);
                ColorStateList currentColor = CustomizationUtils.getCurrentColor();
                CustomizationUtils.setTextColor(priceView, currentColor);
                characteristicsContainer.addView(priceView);

                //case content type show arrow
                View parent = (View) container.getParent();
                if (parent != null) {
                    View contentArrow = parent.findViewById(R.id.contentArrow);
                    if (contentArrow != null) {
                        contentArrow.setVisibility(View.VISIBLE);
                    }
                }

                container.addView(contentView);
            }

            // Runs for every layout type, including unrecognised ones whose container stays empty;
            // the metadata views are then searched in the whole row.
            processLayoutMetadata(cursor, view);
        }

        return result;
    }

    /**
     * Fills whichever metadata views exist under the given view; each view is looked up and
     * skipped when absent, so one method serves both the inflated content and the whole row.
     */
    protected void processLayoutMetadata(Cursor cursor, View content) {
        ColorStateList currentColor = CustomizationUtils.getCurrentColor();
        int userNameIndex = cursor.getColumnIndex("user_name");
        String userName = cursor.getString(userNameIndex);

        int headTitleIndex = cursor.getColumnIndex("head_title");
        String headTitle = cursor.getString(headTitleIndex);

        TextView name = (TextView) content.findViewById(R.id.name);
        if (name != null) {
            ViewsUtils.setText(name, userName);
            CustomizationUtils.setTextColor(name, currentColor);
        }

        TextView title = (TextView) content.findViewById(R.id.news_title);
        if (title != null) {
            if (StringUtils.isEmpty(headTitle)) {
                headTitle = "";
            }

            // Drops the user name from the head title, e.g. user "Ann" and head title "Ann posted
            // a listing" give "posted a listing" after trimming; replace removes every occurrence
            // of the name, not only the leading one.
            if (headTitle.startsWith(userName)) {
                headTitle = headTitle.replace(userName, "");
            }

            ViewsUtils.setText(title, headTitle.trim());
        }

        TextView infoView = (TextView) content.findViewById(R.id.info);
        if (infoView != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The info line shows the head title as HTML, and it shows the stripped form only when
            // a news_title view is also present, since the stripping happens inside that branch.
            builder.append(Html.fromHtml(headTitle));
            infoView.setText(builder);
        }

        TextView date = (TextView) content.findViewById(R.id.date);
        if (date != null) {
            int dateIndex = cursor.getColumnIndex("date");
            String dateText = cursor.getString(dateIndex);
            // The date column is parsed and shown as elapsed time, formatted with the date view's
            // resources.
            DateTime dateTime = DateUtils.parseDateTime(dateText);
            String elapsedTime = DateUtils.formatElapsedTime(date.getResources(), dateTime);
            ViewsUtils.setText(date, elapsedTime);
        }

        TextView commentButton = (TextView) content.findViewById(R.id.commentButton);
        if (commentButton != null) {
            CustomizationUtils.setTextColor(commentButton, currentColor);
            // The external_id tag lets the single shared listener tell which row's comment button
            // was pressed.
            if (listener != null) {
                int externalIdIndex = cursor.getColumnIndex("external_id");
                String externalId = CursorUtils.getStringWithDefault(cursor, externalIdIndex, "");
                commentButton.setOnClickListener(listener);
                commentButton.setTag(externalId);
            }
        }
        // The count is parsed with the same digit rule as processComments, so missing or
        // non-numeric text counts as 0.
        int commentsIndex = cursor.getColumnIndex("comments_count");
        String comments = CursorUtils.getStringWithDefault(cursor, commentsIndex, "");
        boolean digitOnly = TextUtils.isDigitsOnly(comments);
        int commentsCount = 0;
        if (!StringUtils.isEmpty(comments) && digitOnly) {
            commentsCount = Integer.parseInt(comments);
        }

        View commentsContainer = content.findViewById(R.id.commentsContainer);
        TextView commentsCountLabel = (TextView) content.findViewById(R.id.personalizedCommentsCount);
        if (commentsCountLabel != null) {
            // A count of 0 hides the comments container; 1 uses the singular string and any larger
            // count the plural, each with the count passed as text, e.g. 5 gives the plural string
            // filled with "5". The container is used as soon as the count label exists.
            if (commentsCount > 0) {
                CustomizationUtils.setTextColor(commentsCountLabel, currentColor);
                commentsContainer.setVisibility(View.VISIBLE);
                String counterText = null;
                if (1 == commentsCount) {
                    counterText = content.getResources().getString(R.string.single_persons_commented, Integer.toString(commentsCount));
                } else {
                    counterText = content.getResources().getString(R.string.multiple_persons_commented, Integer.toString(commentsCount));
                }
                ViewsUtils.setText(commentsCountLabel, counterText);
            } else {
                commentsContainer.setVisibility(View.GONE);
            }
        }
    }

    private boolean processLabel(View view, Cursor cursor, int columnIndex) {
        boolean result = false;
        String label = CursorUtils.getStringWithDefault(cursor, columnIndex, "");
        if (view instanceof TextView) {
            ViewsUtils.setText((TextView) view, label);
            result = true;
        }
        return result;
    }

    public boolean isNested() {
        return nested;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }
}
