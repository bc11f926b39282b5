/*
 * Builds the error Response for both plain and chunked HTTP replies and adds a message taken from
 * the body. Each overload lets the parent handler build the Response first, then sets its message
 * from the body and finally calls checkAuthentication. The message is the JSON object's "error"
 * field, or the raw body when it cannot be parsed. When the handler was created with
 * reauthenticate set and the status is InvalidUser, it logs in again through DataManager with the
 * newest stored credentials row.
 */
package fr.daldafen.hektor.rest;

import android.database.Cursor;
import android.provider.BaseColumns;

import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.contentprovider.utils.HektorContentProviderContract;
import fr.daldafen.hektor.database.CredentialsTable;
import fr.daldafen.services.errors.impl.DefaultErrorHandler;
import fr.daldafen.services.utils.http.ChunkedHttpResponse;
import fr.daldafen.services.utils.http.Response;
import fr.daldafen.services.utils.http.StatusCodes;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HektorErrorHandler extends DefaultErrorHandler {

    /** Whether an invalid user status logs in again with the stored credentials. */
    private final boolean reauthenticate;

    public HektorErrorHandler(boolean reauthenticate) {
        this.reauthenticate = reauthenticate;
    }

    @Override
    public <E> Response<E> processErrorReponse(HttpResponse response) {
        Response<E> parsedResposne = super.processErrorReponse(response);

        HttpEntity responseEntity = response.getEntity();
        InputStream in = null;
        try {
            in = responseEntity.getContent();
            // Reads the whole body in 4096-byte chunks; ISO-8859-1 maps each byte to exactly one
            // char, so a chunk boundary never splits a character.
            StringBuffer out = new StringBuffer();
            byte[] b = new byte[4096];
            int bytesRead;
            do {
                bytesRead = in.read(b);
                if (bytesRead > 0){
                    String chunk = new String(b, 0, bytesRead, "ISO-8859-1");
                    out.append(chunk);
                }
            } while (bytesRead > 0);
            String jsonContent = out.toString();

            // If reading the body throws, this is skipped and the message stays as the parent left
            // it.
            processContent(parsedResposne, jsonContent);
        }
        catch (Exception e) {}
        finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) {}
            }
        }

        // Runs even when reading the body failed, because it only needs the status set by the
        // parent.
        checkAuthentication(parsedResposne);

        return parsedResposne;
    }

    // On an invalid user status, re-authenticates with the most recently stored credentials.
    protected <E> void checkAuthentication(Response<E> parsedResposne) {
        if (reauthenticate && StatusCodes.InvalidUser.equals(parsedResposne.getResponseStatus())) {
            Cursor data = null;
            try {
                data = HektorApplication.getContext().getContentResolver().query(
                        HektorContentProviderContract.CREDENTIALS_CONTENT_URI,
                        CredentialsTable.getDescriptor().getAvailableColumns(),
                        null,
                        null,
                        BaseColumns._ID + " DESC");
                // A null cursor or a missing column throws here or below; the catch swallows it,
                // so the response is returned unchanged.
                int count = data.getCount();
                if (count > 0) {
                    // With ids 3, 2 and 1 the descending sort puts id 3 first, so only that row is
                    // used.
                    data.moveToFirst();
                    int urlIndex = data.getColumnIndex("url");
                    int usernameIndex = data.getColumnIndex("username");
                    int passwordIndex = data.getColumnIndex("password");
                    String url = data.getString(urlIndex);
                    String username = data.getString(usernameIndex);
                    String password = data.getString(passwordIndex);
                    DataManager.authenticate(HektorOperations.Authenticate, url, username, password);
                }
            } catch (Exception e) {
            } finally {
                if (data != null) {
                    data.close();
                }
            }
        }
    }

    @Override
    public <E> Response<E> processErrorReponse(ChunkedHttpResponse response) {
        Response<E> parsedResposne = super.processErrorReponse(response);

        // The chunked reply already holds its content as a String, so there is no stream to read
        // or close.
        String jsonContent = response.getContent();

        processContent(parsedResposne, jsonContent);

        checkAuthentication(parsedResposne);

        return parsedResposne;
    }

    protected <E> void processContent(Response<E> parsedResposne, String jsonContent) {
        try {
            // {"error":"Bad login"} gives "Bad login"; {"code":1} gives null; an array keeps the
            // parent's message; malformed text throws and becomes the message as it stands.
            Object value = new JSONTokener(jsonContent).nextValue();
            if ( value instanceof JSONObject ) {
                JSONObject json = (JSONObject) value;
                String message = json.optString("error", null);
                parsedResposne.setMessage(message);
            }
        } catch (Exception e) {
            parsedResposne.setMessage(jsonContent);
        }
    }

}
