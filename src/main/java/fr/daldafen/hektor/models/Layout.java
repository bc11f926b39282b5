/*
 * Carries the pieces of one display block: author image and name, date, comment count, head title,
 * main content and characteristics. Each is a string mapped by its key, and nothing here formats
 * or parses it.
 */
package fr.daldafen.hektor.models;

import android.os.Parcelable;

import fr.daldafen.services.utils.FieldMapping;
import fr.daldafen.services.utils.json.Serializable;
import fr.daldafen.services.utils.json.SerializableCreator;

public class Layout extends Serializable<Layout> {

    // Créateur chargé
    public static final Parcelable.Creator<Layout> CREATOR = new SerializableCreator<>(Layout.class);

    /**
     * The user image.
     */
    @FieldMapping(name = "userImage", type = String.class)
    private String userImage;

    /**
     * The user name.
     */
    @FieldMapping(name = "userName", type = String.class)
    private String userName;

    /**
     * The date.
     */
    @FieldMapping(name = "date", type = String.class)
    private String date;

    /**
     * Number of comments.
     */
    @FieldMapping(name = "nbComments", type = String.class)
    private String commentsCount;

    /**
     * The head title.
     */
    @FieldMapping(name = "headTitle", type = String.class)
    private String headTitle;

    /**
     * The main content of layout.
     */
    @FieldMapping(name = "mainContent", type = String.class)
    private String mainContent;

    /**
     * The bien characteristic.
     */
    @FieldMapping(name = "caracteristiques", type = String.class)
    private String characteristics;

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The comment count is text from 'nbComments', such as "5", and needs parsing before any
     * counting.
     */
    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * The head title comes from 'headTitle' and is kept as given.
     */
    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    /**
     * The main content from 'mainContent' is kept as a single string.
     */
    public String getMainContent() {
        return mainContent;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    /**
     * The characteristics come from 'caracteristiques' as one string rather than a list.
     */
    public String getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(String characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Returns this concrete class for the Serializable base.
     */
    @Override
    protected Class<Layout> getGenericClass() {
        return Layout.class;
    }
}
