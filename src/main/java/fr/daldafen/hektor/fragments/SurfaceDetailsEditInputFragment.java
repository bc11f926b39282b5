/*
 * Edits four surface details at once (a name, a size, a private note and a public note) in a
 * dialog built from edit_surface_details_dialog. The constructor builds one AttributeDescriptor
 * per field. initInputField fills the inputs from the bound descriptor's extras. processSave reads
 * each input back as a one-element value list and hands each list to the listener's onEdit with
 * the shared editParams. It then copies the size into the value field before the base save runs.
 */
package fr.daldafen.hektor.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import fr.daldafen.hektor.R;
import fr.daldafen.hektor.app.HektorApplication;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.AttributeValueFormatter;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.models.utils.WrapPatternAttributeFormatter;
import fr.daldafen.hektor.views.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.List;

public class SurfaceDetailsEditInputFragment extends EditInputFragment
{
	private AttributeDescriptor	sizeDescriptor;
	private AttributeDescriptor	nameDescriptor;
    private AttributeDescriptor privateNoteDescriptor;
	private AttributeDescriptor	publicNoteDescriptor;
	
	public SurfaceDetailsEditInputFragment()
	{
		super();
		
		// Descriptors are built at construction, so HektorApplication's context must already be
		// available to resolve the hint strings used as labels.
		initDescriptors();
	}
	
	protected void initDescriptors()
	{
		// Param name and data column name are set independently and differ here (denomination and
		// label), so a change to one does not carry over to the other.
		nameDescriptor = createAttributeDescriptor (HektorApplication.getContext ().getString (R.string.name_hint),
													"denomination",
													null,
													ValueTypes.Text,
													null,
													"label");
		WrapPatternAttributeFormatter formatter = new WrapPatternAttributeFormatter ();
		// The unit suffix is written as an HTML character entity, not as the literal superscript
		// character.
		formatter.setSuffix (" m&sup2;");
		sizeDescriptor = createAttributeDescriptor (HektorApplication.getContext ().getString (R.string.size_hint),
													"m2",
													formatter,
													ValueTypes.Number,
													null,
													"size");
		privateNoteDescriptor = createAttributeDescriptor (HektorApplication.getContext ().getString (R.string.note_hint),
                "note",
                null,
                ValueTypes.TextMultiline,
                null,
                "note");
		publicNoteDescriptor = createAttributeDescriptor (HektorApplication.getContext ().getString (R.string.public_note_hint),
                "notePublique",
                null,
                ValueTypes.TextMultiline,
                null,
                "public_note");
	}
	
	/**
	 * Every descriptor from this helper shares the content column "content"; only the label, param
	 * name, formatter, type, values and data column vary. All four calls in this class pass null
	 * for values.
	 */
	protected AttributeDescriptor createAttributeDescriptor (	String description,
																String key,
																AttributeValueFormatter formatter,
																ValueTypes valueType,
																List<AttributeValue> values,
																String dataColumnName)
	{
		AttributeDescriptor attributeDescriptor = new AttributeDescriptor ();
		attributeDescriptor.setLabel (description);
		attributeDescriptor.setParamName (key);
		attributeDescriptor.setContentColumnName ("content");
		attributeDescriptor.setFormatter (formatter);
		attributeDescriptor.setType (valueType);
		attributeDescriptor.setValues (values);
		attributeDescriptor.setDataColumnName (dataColumnName);
		
		return attributeDescriptor;
	}
	
	@Override
	protected void initInputField (View view)
	{
		// The base setup runs first, so the extras below overwrite whatever it put into these
		// fields.
		super.initInputField (view);
		
		// The extras keys (name, size, private_note, public_note) are not the descriptors' param
		// names. A missing key leaves that field as the layout and base setup left it.
		Bundle extras = descriptor.getExtras ();
		if (extras != null)
		{
			if (extras.containsKey ("name"))
			{
				ViewsUtils.setText (view, R.id.name, extras.getString ("name"));
			}
			if (extras.containsKey ("size"))
			{
				ViewsUtils.setText (view, R.id.size, extras.getString ("size"));
			}
			if (extras.containsKey ("private_note"))
			{
				ViewsUtils.setText (view, R.id.privateNote, extras.getString ("private_note"));
			}
			if (extras.containsKey ("public_note"))
			{
				ViewsUtils.setText (view, R.id.publicNote, extras.getString ("public_note"));
			}
		}
	}
	
	/**
	 * Wraps the raw input text as one AttributeValue whose key and name are both that text. An
	 * empty field gives one value with an empty-string key, not an empty list.
	 */
	protected List<AttributeValue> getName (View view)
	{
		List<AttributeValue> values = new ArrayList<AttributeValue> ();
		AttributeValue result = new AttributeValue ();
		
		EditText input = (EditText) view.findViewById (R.id.name);
		Editable text = input.getText ();
		String value = text.toString ();
		result.setKey (value);
		result.setName (value);
		
		values.add (result);
		
		return values;
	}
	
	/**
	 * Same shape as getName, reading the size field. The text is passed on unparsed even though
	 * the size descriptor is typed Number.
	 */
	protected List<AttributeValue> getSize (View view)
	{
		List<AttributeValue> values = new ArrayList<AttributeValue> ();
		AttributeValue result = new AttributeValue ();
		
		EditText input = (EditText) view.findViewById (R.id.size);
		Editable text = input.getText ();
		String value = text.toString ();
		result.setKey (value);
		result.setName (value);
		
		values.add (result);
		
		return values;
	}

    /**
     * Same one-element wrapping, applied to the private note input.
     */
    protected List<AttributeValue> getPrivateNote (View view)
    {
        List<AttributeValue> values = new ArrayList<AttributeValue> ();
        AttributeValue result = new AttributeValue ();

        EditText input = (EditText) view.findViewById (R.id.privateNote);
        Editable text = input.getText ();
        String value = text.toString ();
        result.setKey (value);
        result.setName (value);

        values.add (result);

        return values;
    }

    protected List<AttributeValue> getPublicNote (View view)
    {
        List<AttributeValue> values = new ArrayList<AttributeValue> ();
        AttributeValue result = new AttributeValue ();

        EditText input = (EditText) view.findViewById (R.id.publicNote);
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
		return R.layout.edit_surface_details_dialog;
	}

	@Override
	protected void processSave ()
	{
		View view = getView ();
		
		// Inputs are read in the order name, size, private note, public note, and the onEdit calls
		// follow in the same order, all sharing one editParams bundle.
		List<AttributeValue> nameValue = getName (view);
		List<AttributeValue> sizeValue = getSize (view);
		List<AttributeValue> privateNoteValue = getPrivateNote (view);
		List<AttributeValue> publicNoteValue = getPublicNote (view);
		
		getListener ().onEdit (nameDescriptor, nameValue, editParams); 
		getListener ().onEdit (sizeDescriptor, sizeValue, editParams); 
		getListener ().onEdit (privateNoteDescriptor, privateNoteValue, editParams); 
		getListener ().onEdit (publicNoteDescriptor, publicNoteValue, editParams); 
		
		// The size text is copied into the layout's value field before super.processSave runs.
		// get(0) exists because getSize always adds exactly one element.
		EditText input = (EditText) view.findViewById (R.id.value);
		input.setText (sizeValue.get (0).getKey ());
		
		super.processSave ();
	}
}
