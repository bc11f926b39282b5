package fr.daldafen.hektor.fragments.utils;

import android.database.Cursor;
import android.support.v4.app.Fragment;

import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.services.utils.http.StatusCodes;

/**
 * Listener that reinitialises the activity's global data after any finished request. Start and
 * error callbacks do nothing.
 */
public class UpdateNotifier extends Fragment implements ServiceListener, Comparable<Fragment>
{
	public DataAwareActivity dataContext;

	@Override
	public void onStarted(String requestId)
	{
		// dans la pratique, il n'y a rien à effectuer au démarrage de la requête
	}
	
	@Override
	public void onFinished(String requestId, Cursor data)
	{
		// dataContext is a public field set from outside. While it is null, finished requests have
		// no effect.
		if(this.dataContext != null)
		{
			// on réinitialise les données globales
			this.dataContext.init();
		}
	}
	
	@Override
	public void onError(String requestId, StatusCodes status, String content)
	{
		// dans la pratique, il n'y a rien à effectuer en cas d'erreur
	}

	@Override
	public int compareTo(Fragment other)
	{
		// Returns 0 only for an equal UpdateNotifier and -1 otherwise, so it gives no ordering.
		int result = -1;
		if((other instanceof UpdateNotifier) && (this.equals(other)))
		{
			result = 0;
		}
		return result;
	}
}
