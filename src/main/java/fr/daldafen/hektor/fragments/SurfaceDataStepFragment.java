/*
 * A wizard step that collects a surface's name, size, note and public note, writes them into the
 * bound Surface model and asks the hosting DataAwareActivity to insert the surface for its
 * property. When the insert result arrives, the returned external id is stored on the model. A
 * completion is then posted after a short delay; it shows a success message and ends the step
 * through WizardStep.done. The insert request id lets the step drop and re-add its forward
 * listener across pause and resume, and a pending completion cancelled on pause is posted again on
 * resume. Errors other than Offline and Online show an error message and restore the form.
 */
package fr.daldafen.hektor.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.base.DataAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.models.Surface;
import fr.daldafen.hektor.service.helper.ServiceListener;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.services.utils.http.StatusCodes;

import org.codepond.android.wizardroid.WizardStep;

public class SurfaceDataStepFragment extends WizardStep implements
		InitListener, ServiceListener,
		Comparable<SurfaceDataStepFragment>, View.OnClickListener {
	
	/**
	 * Delay in milliseconds before the posted completion runs.
	 */
	private static final int DONE_CHECK_DELAY = 100;
	/**
	 * Id of the last insert request; only results and errors carrying it are handled.
	 */
	private String insertRequestId;
	private Surface surface;
	/**
	 * Reset to false when an insert starts and set true when its result is handled; the runnable
	 * calls done() only while it is true.
	 */
	private Boolean done;
	/**
	 * True while the delayed completion is posted and has not yet run.
	 */
	private boolean completionPending;
	
	private Handler progressHandler;
	private Runnable progressRunnable;
	
	public SurfaceDataStepFragment() {
		done = false;
		progressHandler = new Handler();
		// Clears the pending flag first, so a later resume does not post it again.
		progressRunnable = new Runnable() {
			
			@Override
			public void run() {
				completionPending = false;
				if (done) {
					done();
				}
			}
		};
	}
	
	@Override
	public void onModelBound(Parcelable model) {
		super.onModelBound(model);
		// The bound model must be a Surface; any other type makes this cast throw
		// ClassCastException.
		surface = (Surface) model;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.create_surface_data_step, 
				container, false);
		View nextStepButton = v.findViewById(R.id.nextStepButton);
		// The layout must contain nextStepButton, since it is used without a null check.
		nextStepButton.setOnClickListener(this);
		View dotButton = v.findViewById(R.id.surfaceDataStep);
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
		CustomizationUtils.addColorMask(dotButton, currentColor);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onInit();
	}
	
	@Override
	public void onPause() {
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			if (insertRequestId != null) {
				dataContext.removeForwardListener(insertRequestId, this);
			}
		}
		// Any pending completion is cancelled here and reposted on resume.
		progressHandler.removeCallbacks(progressRunnable);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof DataAwareActivity) {
			DataAwareActivity dataContext = (DataAwareActivity) activity;
			if (insertRequestId != null) {
				dataContext.addForwardListener(insertRequestId, this);
			}
		}
		// Reposts a completion cancelled in onPause; the full delay starts over.
		if (completionPending) {
			progressHandler.postDelayed(progressRunnable, DONE_CHECK_DELAY);
		}
	}
	
	/**Methods of the InitListener interface*/
	
	@Override
	public void onInit() {
		//not implemented
	}
	
	/**Methods of the ServiceListener interface*/
	
	@Override
	public void onStarted(String requestId) {
		if (requestId.equals(insertRequestId)){
			FragmentActivity activity = getActivity();
			if (activity instanceof DataAwareActivity){
				synchronized(done) {
					// A new insert clears done, so its result can schedule completion again.
					done = false;
					View v = getView();
					if (v != null) {
						View progress = v.findViewById(R.id.progress);
						View list = v.findViewById(R.id.content);
						progress.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void onFinished(String requestId, Cursor data) {
		if (requestId.equals(insertRequestId)){
			synchronized(done){
				// An empty cursor leaves the external id unset, yet the step still completes
				// below.
				if (data.moveToFirst()){
					int externalIdIndex = data.getColumnIndex("external_id");
					String idExternal = data.getString(externalIdIndex);
					surface.setExternalId(idExternal);
				}
				View v = getView();
				if (v != null) {
					View progress = v.findViewById(R.id.progress);
					View list = v.findViewById(R.id.content);
					progress.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				// Only the first result after onStarted schedules completion; more results while
				// done is true post nothing.
				if (!done) {
					done = true;
					completionPending = true;
					progressHandler.postDelayed(progressRunnable, DONE_CHECK_DELAY );
				}
			}
		}
	}
	
	@Override
	public void onError(String requestId, StatusCodes statusCode,
			String message) {
		if (requestId.equals(insertRequestId)){
			// Offline and Online codes get neither a message nor a view change.
			if (!StatusCodes.Offline.equals(statusCode) && !StatusCodes.Online.equals(statusCode)){
				View v = getView();
				if (v != null) {
					View progress = v.findViewById(R.id.progress);
					View list = v.findViewById(R.id.content);
					progress.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getActivity(), R.string.surface_creation_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**Methods of the Comparable interface*/
	
	@Override
	public int compareTo(SurfaceDataStepFragment another) {
		int result = 1;
		if (equals(another)){
			result = 0;
		} else {
			// Unequal fragments are ordered by identity hash: hashes 5 and 9 give -1 for the
			// first; equal hashes give 0.
			int mine = System.identityHashCode(this);
			int theirs = System.identityHashCode(another);
			result = mine < theirs ? -1 : (mine == theirs ? 0 : 1);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nextStepButton:
			processSurfaceCreation();
			break;
		default:
			break;
		}
	}
	
	protected void processSurfaceCreation() {
		View v = getView();
		if (v != null){
			EditText nameSelector = (EditText) v.findViewById(R.id.name);
			String name = nameSelector.getText().toString();
			EditText sizeSelector = (EditText) v.findViewById(R.id.size);
			String size = sizeSelector.getText().toString();
			EditText noteSelector = (EditText) v.findViewById(R.id.note);
			String note = noteSelector.getText().toString();
			EditText publicNoteSelector = (EditText) v.findViewById(R.id.publicNote);
			String publicNote = publicNoteSelector.getText().toString();
			String propertyExternalId = surface.getPropertyId();
			
			// Name and size are mandatory and notes may be empty; the model is changed only after
			// this check.
			if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(size)) {
				
				surface.setLabel(name);
				surface.setSize(size);
				surface.setNote(note);
				surface.setPublicNote(publicNote);
				
				FragmentActivity activity = getActivity();
				if (activity instanceof DataAwareActivity) {
					DataAwareActivity dataContext = (DataAwareActivity) activity;
					// The request id is kept for result matching and for the listener handling in
					// onPause and onResume.
					insertRequestId = dataContext.insertSurface(propertyExternalId, null, null, name, size, note, publicNote);
					dataContext.addForwardListener(insertRequestId, this);
				}
			} else {
				Toast.makeText(getActivity(), R.string.fill_mandatory_data_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void done() {
		// The success message is shown before the wizard moves on in super.done().
		Toast.makeText(getActivity(), R.string.create_surface_success, Toast.LENGTH_LONG).show();
		super.done();
	}
}
