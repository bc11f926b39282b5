/*
 * Edits a surface range through two inputs, a minimum and a maximum, bound to the property
 * descriptors looked up by the names surfaceMin and surfaceMax. On save, each input goes to the
 * listener as a one-element value list. A combined range text is then written into the value field
 * before the base save runs.
 */
package fr.daldafen.hektor.fragments;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SurfaceEditInputFragment extends EditInputFragment
{
	private AttributeDescriptor	minValueDescriptor;
	private AttributeDescriptor	maxValueDescriptor;
	
	public SurfaceEditInputFragment()
	{
		super();
		
		initDescriptors();
	}
	
	protected void initDescriptors()
	{
		minValueDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName ("surfaceMin");
		
		maxValueDescriptor = AttributeDescriptorUtils.getPropertyDescriptorByName ("surfaceMax");
	}
	
	/**
	 * Key and name both hold the raw minimum text. An empty field yields one value with an empty
	 * key, so get(0) in processSave always has an element.
	 */
	protected List<AttributeValue> getMinValue (View view)
	{
		List<AttributeValue> values = new ArrayList<AttributeValue> ();
		AttributeValue result = new AttributeValue ();
		
		EditText input = (EditText) view.findViewById (R.id.minValue);
		Editable text = input.getText ();
		String value = text.toString ();
		result.setKey (value);
		result.setName (value);
		
		values.add (result);
		
		return values;
	}
	
	protected List<AttributeValue> getMaxValue (View view)
	{
		List<AttributeValue> values = new ArrayList<AttributeValue> ();
		AttributeValue result = new AttributeValue ();
		
		EditText input = (EditText) view.findViewById (R.id.maxValue);
		Editable text = input.getText ();
		String value = text.toString ();
		result.setKey (value);
		result.setName (value);
		
		values.add (result);
		
		return values;
	}
	
	@Override
	protected int getLayoutId ()
	{
		return R.layout.edit_surface_dialog;
	}

	@Override
	protected void processSave ()
	{
		View view = getView ();
		
		List<AttributeValue> minValue = getMinValue (view);
		List<AttributeValue> maxValue = getMaxValue (view);
		
		getListener ().onEdit (minValueDescriptor, minValue, editParams); 
		getListener ().onEdit (maxValueDescriptor, maxValue, editParams); 
		
		String minValueKey = minValue.get (0).getKey ();
		String maxValueKey = maxValue.get (0).getKey ();
		
		String rangeValue;
		// Builds the display range. A min of 50 and a max of 120 give "50 - 120", and a min of 50
		// alone gives "50". Otherwise the max text is used as is, so two empty inputs leave the
		// value field empty.
		if (!StringUtils.isEmpty (minValueKey) && !StringUtils.isEmpty (maxValueKey))
		{
			rangeValue = String.format ("%s - %s", minValueKey, maxValueKey);
		}
		else if (!StringUtils.isEmpty (minValueKey))
		{
			rangeValue = minValueKey;
		}
		else
		{
			rangeValue = maxValueKey;
		}
		
		EditText input = (EditText) view.findViewById (R.id.value);
		input.setText (rangeValue);
		
		super.processSave ();
	}
}
