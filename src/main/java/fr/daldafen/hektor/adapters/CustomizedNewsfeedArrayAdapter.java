/*
 * Binds a list of BasicNews items to newsfeed rows. getView reuses or inflates a row, and
 * processLayoutType empties the row's content container and inflates one of three detail layouts,
 * chosen by the item's layoutType: simple, complex or featured. processLayoutMetadata then fills
 * the name, title, info, elapsed date, comment button and comment count views found inside that
 * container. The nested flag strips backgrounds and side margins from the detail views. When
 * listener is set, it is attached to each comment button with the item's externalId as the tag.
 */
package fr.daldafen.hektor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.models.simplified.BasicNews;
import fr.daldafen.hektor.models.utils.NewsfeedUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizedNewsfeedArrayAdapter extends ArrayAdapter<BasicNews> {

	/**
	 * Keeps the list given to the constructor; setObjects only replaces this field, while rows
	 * come from getItem, which reads the list stored by ArrayAdapter.
	 */
	private List<BasicNews> objects;

	public static final String DELIMITER = " | ";

	/**
	 * Read each time a row is bound, so it must be set before rows are displayed; rows already on
	 * screen keep their old styling until they are bound again.
	 */
	private boolean nested = false;
	
	/**
	 * Optional click handler for each row's commentButton; while it is null no handler is
	 * attached.
	 */
	private View.OnClickListener listener;

	public CustomizedNewsfeedArrayAdapter(Context context, int resource, int textViewResourceId, List<BasicNews> objects) {
		super(context, resource, textViewResourceId, objects);
		setObjects(objects);
	}

	public List<BasicNews> getObjects() {
		return objects;
	}

	public void setObjects(List<BasicNews> objects) {
		this.objects = objects;
	}

	/**
	 * The content container is built first, then the name, comment count, profile photo and raw
	 * date are set on views looked up from the whole row; dynamic styles and the selection color
	 * come last so they apply to the populated views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
		}
		BasicNews newsFeedItem = getItem(position);
		View content = convertView.findViewById(R.id.content);
		processLayoutType(content, newsFeedItem);
		ViewsUtils.setText(convertView, R.id.name, newsFeedItem.userName);
		View commentsView = convertView.findViewById(R.id.commentsCount);
		processComments(commentsView, newsFeedItem.commentsCount);
		View photoUrlView = convertView.findViewById(R.id.profile);
		processPhotoUrl(photoUrlView, newsFeedItem.userImageUrl);
		ViewsUtils.setText(convertView, R.id.date, newsFeedItem.date);

		CustomizationUtils.setDynamicStyles(convertView);
		
		if(supportsSelectionColor()){
			ColorStateList currentColor = CustomizationUtils.getCurrentColor();
			CustomizationUtils.addLightenNonTransperantBackgroundSelectorColor(convertView, currentColor);
		}

		return convertView;
	}

	/**
	 * Subclasses may return another layout, but it needs a ViewGroup with id content, or
	 * processLayoutType adds no details and skips the metadata.
	 */
	protected int getItemLayoutId() {
		return R.layout.newsfeed_item;
	}

	protected boolean supportsSelectionColor() {
		return true;
	}

	/**
	 * Shows the count only when it is non-empty and all digits, for example "12" is shown; "12a"
	 * gives text "0" with the view INVISIBLE, so it still takes its space. Returns true only when
	 * the view is a TextView.
	 */
	private boolean processComments(View view, String comments) {
		boolean result = false;
		if (view != null) {
			boolean isDigitsOnly = TextUtils.isDigitsOnly(comments);
			String text = "0";

			if (!StringUtils.isEmpty(comments) && isDigitsOnly) {
				text = comments;
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}

			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				ViewsUtils.setText(textView, text);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Always returns true. Does nothing unless container is a ViewGroup; an unrecognised
	 * layoutType leaves the container empty but still runs processLayoutMetadata.
	 */
	private boolean processLayoutType(View container, BasicNews newsFeedItem) {
		boolean result = true;

		if (container instanceof ViewGroup) {
			ViewGroup content = (ViewGroup) container;
			// Recycled rows still hold the previous item's detail view; without clearing, detail
			// views would pile up in the container.
			content.removeAllViews();
			String layoutType = newsFeedItem.layoutType;
			View newsDetails;
			if (NewsfeedUtils.SIMPLE.equals(layoutType)) {
				String description = newsFeedItem.content;
				String title = newsFeedItem.headTitle;

				LayoutInflater inflater = LayoutInflater.from(content.getContext());
				newsDetails = inflater.inflate(R.layout.news_description, content, false);

				TextView textContent = (TextView) newsDetails.findViewById(R.id.text_content);
				ViewsUtils.setText(textContent, description);

				TextView titleView = (TextView) newsDetails.findViewById(R.id.title);
				if (titleView != null) {
					ViewsUtils.setText(titleView, title);
				}
				
				// The title is parsed as HTML so its tags show as styled text in the info view.
				TextView infoView = (TextView) newsDetails.findViewById(R.id.info);
				if(infoView != null){
					  SpannableStringBuilder spannableString = new SpannableStringBuilder();
					  spannableString.append(Html.fromHtml(title));
					  infoView.setText(spannableString);
				}

				// Only the text block loses its background here and its margin values are changed
				// in place, before addView, so the first layout pass already uses them.
				if (nested) {
					textContent.setBackgroundResource(0);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textContent.getLayoutParams();
					lp.leftMargin = 0;
					lp.rightMargin = 0;
				}

				// Fix the child position with no arrow
				View parent = (View) content.getParent();
				// The arrow is looked up on the container's parent, so it sits beside the content;
				// GONE frees its space, and the other two branches set it VISIBLE again because
				// recycled rows switch between layout types.
				if (parent != null) {
					View contentArrow = parent.findViewById(R.id.contentArrow);
					if (contentArrow != null) {
						contentArrow.setVisibility(View.GONE);
					}
				}
				content.addView(newsDetails);

			} else if (NewsfeedUtils.COMPLEX.equals(layoutType)) {
				String photo = newsFeedItem.photo;
				String title = newsFeedItem.title;
				String price = newsFeedItem.price;
				String content_html = newsFeedItem.content;

				LayoutInflater inflater = LayoutInflater.from(content.getContext());
				newsDetails = inflater.inflate(R.layout.news_complex_description, content, false);

				// Unlike the simple branch, the whole detail view loses its background and
				// margins.
				if (nested) {
					newsDetails.setBackgroundResource(0);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) newsDetails.getLayoutParams();
					lp.leftMargin = 0;
					lp.rightMargin = 0;
				}

				ImageView thumbnail = (ImageView) newsDetails.findViewById(R.id.thumbnail);
				// A thumbnail is loaded only for a non-empty photo URL; otherwise it keeps the
				// image of the freshly inflated layout.
				if (container != null && !StringUtils.isEmpty(photo)) {
					UrlImageViewHelper.setUrlDrawable(thumbnail, photo);
				}

				TextView titleView = (TextView) newsDetails.findViewById(R.id.title);
				if (titleView != null) {
					ViewsUtils.setText(titleView, title);
				}
				
				TextView infoView = (TextView) newsDetails.findViewById(R.id.info);
				if(infoView != null){
					  SpannableStringBuilder spannableString = new SpannableStringBuilder();
					  spannableString.append(Html.fromHtml(title));
					  infoView.setText(spannableString);
				}

				// The details text is set only when content is non-empty, otherwise the layout's
				// own text stays.
				if (!StringUtils.isEmpty(content_html)) {
					TextView details = (TextView) newsDetails.findViewById(R.id.details);
					ViewsUtils.setText(details, content_html);
				}

				TextView priceView = (TextView) newsDetails.findViewById(R.id.price);
				if (priceView != null) {
					ViewsUtils.setText(priceView, price);
					ColorStateList currentColor = CustomizationUtils.getCurrentColor();
					CustomizationUtils.setTextColor(priceView, currentColor);
				}

				// set content title
				TextView contentTitle = (TextView) newsDetails.findViewById(R.id.content_title);
				// Example: title "Loft" and price "250 000" give "Loft -  - 250 000";
				// String.valueOf and StringBuilder turn a null title or price into the text
				// "null".
				if (contentTitle != null) {
					ViewsUtils.setText(contentTitle, new StringBuilder(String.valueOf(title)).append(" -  - ").append(price).toString());
				}

				// Show the content arrow
				View parent = (View) content.getParent();
				if (parent != null) {
					View contentArrow = parent.findViewById(R.id.contentArrow);
					if (contentArrow != null) {
						contentArrow.setVisibility(View.VISIBLE);
					}
				}
				content.addView(newsDetails);

			} else if (NewsfeedUtils.FEATURED.equals(layoutType)) {
				String photo = newsFeedItem.photo;
				String title = newsFeedItem.title;
				String price = newsFeedItem.price;
				String characteristics = newsFeedItem.characteristics;

				JSONArray jsonArray;
				// If parsing characteristics throws for any reason, an empty array is used, so
				// only the price label is added below.
				try {
					jsonArray = new JSONArray(characteristics);
				} catch (Exception e) {
					jsonArray = new JSONArray();
				}

				LayoutInflater inflater = LayoutInflater.from(content.getContext());
				newsDetails = inflater.inflate(R.layout.news_featured_description, content, false);

				ImageView thumbnail = (ImageView) newsDetails.findViewById(R.id.thumbnail);
				// With no photo URL a placeholder drawable is shown instead.
				if (thumbnail != null && !StringUtils.isEmpty(photo)) {
					UrlImageViewHelper.setUrlDrawable(thumbnail, photo);
				} else if (thumbnail != null) {
					thumbnail.setImageResource(R.drawable.news_fetured_no_photo);
				}

				TextView titleView = (TextView) newsDetails.findViewById(R.id.title);
				ViewsUtils.setText(titleView, title);
				
				TextView infoView = (TextView) newsDetails.findViewById(R.id.info);
				if(infoView != null){
					  SpannableStringBuilder spannableString = new SpannableStringBuilder();
					  spannableString.append(Html.fromHtml(title));
					  infoView.setText(spannableString);
				}

				ViewGroup characteristicsContainer = (ViewGroup) newsDetails.findViewById(R.id.characteristics);

				int length = jsonArray.length();
				// Only entries that are JSON objects with a non-empty "value" make a label, each
				// followed by a separator attached by the two-argument inflate. Example:
				// [{"value":"3 rooms"},{"value":""},"x"] gives one label and one separator, then
				// the price label.
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					if (obj != null) {
						String value = obj.optString("value", "");
						if (!StringUtils.isEmpty(value)) {
							TextView label = (TextView) inflater.inflate(R.layout.characteristics_label, characteristicsContainer, false);

							ViewsUtils.setText(label, value);

							characteristicsContainer.addView(label);
							inflater.inflate(R.layout.characteristics_separator, characteristicsContainer);
						}
					}
				}

				// The price label comes last, after the final separator, and is tinted with the
				// current color.
				TextView label = (TextView) inflater.inflate(R.layout.characteristics_label, characteristicsContainer, false);

				ViewsUtils.setText(label, price);

				ColorStateList currentColor = CustomizationUtils.getCurrentColor();
				CustomizationUtils.setTextColor(label, currentColor);

				characteristicsContainer.addView(label);

				// Show the content arrow
				View parent = (View) content.getParent();
				if (parent != null) {
					View contentArrow = parent.findViewById(R.id.contentArrow);
					if (contentArrow != null) {
						contentArrow.setVisibility(View.VISIBLE);
					}
				}
				content.addView(newsDetails);

			}
			
			processLayoutMetadata(newsFeedItem, container);
		}

		return result;
	}

	/**
	 * Looks views up only within the content container, so each one must come from the inflated
	 * detail layout or the container itself. Every view is optional except commentsContainer,
	 * which the layout must provide whenever it has personalizedCommentsCount.
	 */
	protected void processLayoutMetadata(BasicNews newsFeedItem, View content) {
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();

		TextView name = (TextView) content.findViewById(R.id.name);
		if (name != null) {
			String userName = newsFeedItem.userName;
			ViewsUtils.setText(name, userName);
			CustomizationUtils.setTextColor(name, currentColor);
		}

		TextView title = (TextView) content.findViewById(R.id.news_title);
		if (title != null) {
			String headTitle = newsFeedItem.headTitle;
			// String.replace removes every occurrence of userName, not only the leading one.
			// Example: userName "jdoe" and headTitle "jdoe shared a post" give "shared a post"
			// after trim.
			if (StringUtils.isEmpty(headTitle)) {
				headTitle = "";
			}
			String userName = newsFeedItem.userName;
			if (headTitle.startsWith(userName)) {
				headTitle = headTitle.replace(userName, "");
			}
			ViewsUtils.setText(title, headTitle.trim());
		}
		
		TextView infoView = (TextView) content.findViewById(R.id.info);
		if(infoView != null){
			  SpannableStringBuilder spannableString = new SpannableStringBuilder();
			  spannableString.append(Html.fromHtml(newsFeedItem.headTitle));
			  infoView.setText(spannableString);
		}

		TextView date = (TextView) content.findViewById(R.id.date);
		if (date != null) {
			String dateText = newsFeedItem.date;
			// The raw date string is parsed and shown as elapsed-time text from DateUtils.
			DateTime dateTime = DateUtils.parseDateTime(dateText);
			String elapsedTime = DateUtils.formatElapsedTime(date.getResources(), dateTime);
			ViewsUtils.setText(date, elapsedTime);
		}

		TextView commentButton = (TextView) content.findViewById(R.id.commentButton);
		if (commentButton != null) {
			CustomizationUtils.setTextColor(commentButton, currentColor);

			// The tag carries externalId so the shared listener can tell which news item's button
			// was clicked.
			if(listener != null){
				String externalId = newsFeedItem.externalId;
				commentButton.setOnClickListener(listener);
				commentButton.setTag(externalId);
			}
		}

		String comments = newsFeedItem.commentsCount;

		// Only a non-empty all-digit string is parsed; anything else counts as zero comments.
		boolean isDigitsOnly = TextUtils.isDigitsOnly(comments);
		int commentsCount = 0;
		if (!StringUtils.isEmpty(comments) && isDigitsOnly) {
			commentsCount = Integer.parseInt(comments);
		}
		View commentsContainer = content.findViewById(R.id.commentsContainer);
		TextView commentsCountLabel = (TextView) content.findViewById(R.id.personalizedCommentsCount);
		if (commentsCountLabel != null) {
			// A count of 1 uses the singular string, and any larger count uses the plural one with
			// the number; zero hides the whole container with GONE.
			if (commentsCount > 0) {
				CustomizationUtils.setTextColor(commentsCountLabel, currentColor);
				commentsContainer.setVisibility(View.VISIBLE);
				String counterText;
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
	
	public boolean isNested() {
		return nested;
	}

	public void setNested(boolean nested) {
		this.nested = nested;
	}
	
	public void setListener(View.OnClickListener listener){
		this.listener = listener;
	}

	/**
	 * Starts loading the profile image only for a non-empty URL into an ImageView, and returns
	 * true only then; otherwise the view is left unchanged.
	 */
	private boolean processPhotoUrl(View view, String photoUrl) {
		boolean result = false;
		if (view != null && !StringUtils.isEmpty(photoUrl) && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			UrlImageViewHelper.setUrlDrawable(imageView, photoUrl);
			result = true;
		}
		return result;
	}
}
