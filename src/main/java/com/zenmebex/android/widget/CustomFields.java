/*
 * Builds a vertical form of custom fields from a list of definitions, holds each field's current
 * value as a JSON element keyed by field id, and turns those values into a JSON string or loads
 * them back from one. SetupCustomFields must run before RestoreFieldData, because restoring looks
 * each id up among the fields built by setup. Each field view reports changes through
 * SaveChildFieldData or RemoveSaveElement, which update the shared value table and notify the
 * registered listener. The caller then reads the whole table with GetSerialString. Field views are
 * inner classes, so they read the parent's colorMap and write into its table.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature.CustomField;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.UI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class CustomFields extends LinearLayout {
	AttributeSet _attrs;
	/**
	 * Field id to the field view built for it; filled by SetupCustomFields and read by
	 * RestoreFieldData.
	 */
	HashMap<Integer , CustomFieldType> fieldTypesLoaded = new HashMap<Integer, CustomFields.CustomFieldType>();
	ColorMap colorMap;
	OnCustomFieldsChangeListener listener = null;
	
	/**
	 * Field id to current value. A cleared field is stored as JsonNull rather than removed, since
	 * Hashtable rejects null values and the key should still appear in the output.
	 */
	Hashtable<Integer, JsonElement> customFieldData = new Hashtable<Integer, JsonElement>();
	
	public interface OnCustomFieldsChangeListener {
		void onCustomFieldsChanged();
	}

	public void RestoreValues(String values) {
		Gson gson = new Gson();
		JsonArray valuesArray = gson.fromJson(values, JsonArray.class);
		
		
		
	}
	
	public CustomFields(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept so every child field view is created with the same attributes as this layout.
		_attrs = attrs;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setOnCustomFieldsChangeListener(OnCustomFieldsChangeListener _listener ) {
		listener = _listener;
	
	}
	
	/**
	 * Expects a JSON object whose keys are field ids as decimal strings, e.g.
	 * {"12":"Red|Blue","13":4.0}. Key "12" is parsed to 12 and looked up among the built fields.
	 * Ids with no field are logged and skipped, so they are not stored. A non-numeric key makes
	 * Integer.parseInt throw.
	 */
	public void RestoreFieldData(String rawJson) {
		Gson gson = new Gson();
		JsonObject custom_values = gson.fromJson(rawJson, JsonObject.class);
		if (custom_values!=null)
		{
			Set<Entry<String,JsonElement>> keyValuePair = custom_values.entrySet();
			Iterator<Entry<String, JsonElement>> iterator = keyValuePair.iterator();    
			while (iterator.hasNext()) {//for each field
				Entry<String,JsonElement> setElement = iterator.next();
				CustomFieldType fieldTypeToRestore = fieldTypesLoaded.get(Integer.parseInt(setElement.getKey()));
				if (fieldTypeToRestore!= null) {
					// The value is stored before the view is restored. Restoring a text or rating
					// field fires that view's change callback, which saves again and notifies the
					// listener.
					customFieldData.put(fieldTypeToRestore.id, setElement.getValue());
					// Dispatches on the same type strings used by SetupCustomFields; any other
					// type is stored but has no view to restore.
					switch (fieldTypeToRestore.fieldType) {
						case "choice":
							ChoiceCustomField choice = (ChoiceCustomField)fieldTypeToRestore;
							if (choice != null) {
								choice.RestoreFieldValues(setElement.getValue());

							}						
							break;
						case "rating":
							RatingCustomField rating = (RatingCustomField)fieldTypeToRestore;
							if (rating != null) {
								rating.RestoreFieldValues(setElement.getValue());
							}
							break;
						case "input":
							TextEntryCustomField textEntry = (TextEntryCustomField)fieldTypeToRestore;
							if(textEntry != null ) {
								textEntry.RestoreFieldValues(setElement.getValue());
							}
							break;
					
					}
				} else {
					Log.d("error", "can't restore type of id: " + setElement.getKey() );
				}
			}
		} 
	}
	
	/**
	 * Replaces any earlier value for this id, then notifies the listener.
	 */
	public void SaveChildFieldData(int id, JsonElement data) {
		customFieldData.put(id, data);
		SerializeField();
	}

	public void RemoveSaveElement(int id){
		customFieldData.put(id, JsonNull.INSTANCE);
		SerializeField();
	}

	public String GetSerialString()
	{
		// serializeNulls keeps cleared fields in the output. Gson writes the Integer keys as
		// strings, so {12:"Red", 13:JsonNull} becomes {"12":"Red","13":null}, which is the shape
		// RestoreFieldData parses.
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(customFieldData);
	}
	
	/**
	 * Only notifies the listener; the JSON itself is built when GetSerialString is called.
	 */
	private void SerializeField() {
		if (listener != null) {
			listener.onCustomFieldsChanged();
		}
	}
	
	
	public void SetupCustomFields(List<CustomField> customFields, ColorMap _colorMap ) {
		// Must be set before any field is set up, because the field views read colors from it
		// while building their views.
		colorMap = _colorMap;
		fieldTypesLoaded.clear();
		if (customFields!=null)
		{
			// Definitions are added in list order; types other than choice, rating and input get
			// no view.
			for(int i=0;i<customFields.size();i++)
			{
				CustomField customField = customFields.get(i);
				switch (customField.field_type) {
					case "choice":
							// SetupField returns the field itself, so the map holds the view that
							// is then added to this layout.
							fieldTypesLoaded.put(customField.id, new ChoiceCustomField(getContext(), _attrs).SetupField(customField,  this));
							addView(fieldTypesLoaded.get(customField.id));
						break;
					case "rating":
							fieldTypesLoaded.put(customField.id, new RatingCustomField(getContext(), _attrs).SetupField(customField, this));
							addView(fieldTypesLoaded.get(customField.id));
						break;
					case "input":
							fieldTypesLoaded.put(customField.id, new TextEntryCustomField(getContext(), _attrs).SetupField(customField, this));
							addView(fieldTypesLoaded.get(customField.id));
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Base of all field views. Each subclass's SetupField calls this SetupField first, which
	 * copies the definition, adds a spacer and an optional bold label, and then the subclass
	 * appends its own controls.
	 */
	abstract class CustomFieldType extends LinearLayout {
		public CustomFieldType(Context context, AttributeSet attrs){
			super(context, attrs);
		}
		
		//fields
		JsonObject options;
		CustomFields customFieldsParent;
 		
		//Data
		int id=-1,position;
    	String label,fieldType;
    	boolean searchable;
    	JsonObject _customField; 
    	TextView textLabel;
		
		public CustomFieldType SetupField(CustomField customField, CustomFields _customFieldsParent) {
			customFieldsParent = _customFieldsParent;
			id = customField.id;
			position = customField.position;
			searchable = customField.searchable;
			fieldType = customField.field_type;
			label = customField.label;
			// options stays null when the definition has none, so the GetOption helpers can only
			// be used on fields that define options.
			if(customField.options!=null && customField.options.isJsonNull() == false)
			{
				options = customField.options.getAsJsonObject();
			}
			
			//Add spacer
			View separator = new View(this.getContext());
			// A transparent spacer whose top and bottom margins separate this field from the one
			// above it.
			LinearLayout.LayoutParams separatorlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			separatorlayout.rightMargin = 0;
			separatorlayout.leftMargin = 0;
			separatorlayout.topMargin = UI.px(getContext(), 20);
			separatorlayout.bottomMargin = UI.px(getContext(), 10);
			separatorlayout.height = UI.px(getContext(), 1);
			
			separator.setBackgroundColor(getResources().getColor(R.color.transparent));
			separator.setLayoutParams(separatorlayout);	
			addView(separator);




			//Header text
			if (label != null) {
				textLabel = new TextView(getContext());
				textLabel.setText(label);
				textLabel.setTextSize(22);
				
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.topMargin = UI.px(getContext(), 6);
				layout.leftMargin = UI.px(getContext(), 5);
				layout.bottomMargin = UI.px(getContext(), 3);

				textLabel.setLayoutParams(layout);
				textLabel.setTypeface(null, Typeface.BOLD);
				textLabel.setTextColor(colorMap.getColor(TextColor.PRIMARY.colorName));
				addView(textLabel);
			}
			
				
			return this;
		}
		
		/**
		 * @return options int
		 */
		int GetOptionInt(String key) {
			// Each GetOption helper requires the key to be present in options with the matching
			// JSON kind.
			return options.getAsJsonPrimitive(key).getAsInt();
		}

        
		Boolean GetOptionBoolean(String key) {
			return options.getAsJsonPrimitive(key).getAsBoolean();
		}
		
		String GetOptionString(String key) {
			return options.getAsJsonPrimitive(key).getAsString();
		}
		
		JsonArray GetOptionArray(String key) {
			return options.getAsJsonArray(key);
		}
		
		/**
		 * Receives the value saved under this field's id; JsonNull marks a cleared value.
		 */
		abstract public  void RestoreFieldValues(JsonElement value);
		
	}
	

	
	//Rating
	class RatingCustomField extends CustomFieldType {
		RatingBar bar;
		public RatingCustomField(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.VERTICAL);
		}

		@Override
		public void RestoreFieldValues(JsonElement value)
		{
			// For example, 3.0 sets three stars; values of 0 or below leave the bar unchanged.
			if (value.isJsonNull() == false) {
				float savedRating = value.getAsFloat();
				if (savedRating > 0 ){
					bar.setRating(savedRating);
				}
			}	

		}
		
		@Override
		public CustomFieldType SetupField(CustomField customField, CustomFields _customFieldsParent) {
			super.SetupField(customField, _customFieldsParent);
			
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			setLayoutParams(layout);		

			bar  = new RatingBar(getContext());
			// The "max" option sets the star count, and a step of 1 allows whole stars only.
			bar.setNumStars(GetOptionInt("max"));
			bar.setStepSize(1);
			
			LinearLayout.LayoutParams layoutRating = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutRating.gravity = Gravity.CENTER;
			bar.setLayoutParams(layoutRating);
			addView(bar);

	        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

	            // v is stored as a float primitive, e.g. 4.0, and this also runs when the rating
	            // is set from code during restore.
	            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
	            	JsonPrimitive ratingSave = new JsonPrimitive(v);
	            	customFieldsParent.SaveChildFieldData(id, ratingSave);
	            	
	            }
	    
	        });
			return this;
		}
	}
	
	
	//Text
	class TextEntryCustomField extends  CustomFieldType {
		EditText editText=null;
		public TextEntryCustomField(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
		}


		@Override
		public void RestoreFieldValues(JsonElement value)
		{
			// JsonNull empties the box, and that setText fires the watcher, which then clears the
			// stored value.
			if (value.isJsonNull() == false) {
				String textValue = value.getAsString();
				if (textValue != null)
				{
					editText.setText(textValue);
				}
			} else {
				editText.setText("");
			}
		}


		@Override
		public CustomFieldType SetupField(CustomField customField, CustomFields _customFieldsParent) {
			super.SetupField(customField, _customFieldsParent);
			
			editText = new EditText(getContext());
			editText.setHint("Tap to Type");
			editText.setHintTextColor(colorMap.getColor(TextColor.TERTIARY.colorName) );
			editText.setTextColor(colorMap.getColor(TextColor.BODY.colorName) );
			
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.leftMargin = UI.px(getContext(), 15);
			layout.rightMargin = UI.px(getContext(), 15);
			
			editText.setLayoutParams(layout);

			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// An empty box stores JsonNull through RemoveSaveElement instead of an empty
					// string.
					if(editText.getText().toString().length()>0 ) {
						JsonPrimitive textToSave = new JsonPrimitive(editText.getText().toString());
						customFieldsParent.SaveChildFieldData(id, textToSave);
					} else {
						customFieldsParent.RemoveSaveElement(id);
					}
					
				}
			});	
			editText.setBackgroundDrawable(GetEditFieldBackground());	
			addView(editText);
			return this;
		}
		
		GradientDrawable GetEditFieldBackground() {
				// mutate gives this edit box its own drawable state, so changing the stroke does
				// not change other users of the same resource.
				Drawable borderDrawableEdit =  ApiCompatability.getDrawable(getContext(), R.drawable.sharp_rectangle, null).mutate(); 
				GradientDrawable borderShapeEdit = (GradientDrawable)borderDrawableEdit;
				// The stroke color comes from the design's "bg" color through UI.offsetColor with
				// factor 0.2, and the direction is chosen by UI.isLightColor.
				int color =  UI.offsetColor(colorMap.getColor("bg"), 0.2f, UI.isLightColor(colorMap.getColor("bg")) );
				borderShapeEdit.setStroke(UI.px(getContext(),1),color);
				return borderShapeEdit;
		}
	}
	
	
	class ChoiceCustomField extends CustomFieldType {
		JsonArray choices=null;
		List<Button> buttons = new ArrayList<Button>();
		boolean multipleSelection = false;
		TextView hintLabel;
		/**
		 * Saved choices that match no button. They are kept so SaveChoices writes them back and a
		 * restore then save does not drop them.
		 */
		List<String> unknownChoices = new ArrayList<String>();
		
		public ChoiceCustomField(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		/**
		 * Returns the first button whose text equals buttonText exactly, or null.
		 */
		Button FindButton(String buttonText) {
			for(int i=0;i<buttons.size();i++) {
				if(buttonText.equals(buttons.get(i).getText())) {
					return buttons.get(i);
				}
			}
			return null;
			
		}
		
		@Override
		public void RestoreFieldValues(JsonElement value) {
			if (value.isJsonNull() == false) {
				// The value is a pipe-joined string. The regex escape splits on a literal "|", so
				// with buttons Red and Blue, "Red|Green" selects Red and keeps Green in
				// unknownChoices. Nothing is saved here, because RestoreFieldData has already
				// stored the value.
				String choiceArray = value.getAsString();
				if (choiceArray!=null){
					String[] choices = choiceArray.split("\\|");
					for(int i=0;i<choices.length;i++) {
						Button foundButton = FindButton(choices[i]);
						if(foundButton != null) {	
							foundButton.setSelected(true);
							foundButton.setBackgroundDrawable(GetSelectedBackground());
						} else {
							unknownChoices.add(choices[i]);
						}
					}
					
				}
			} else {
				UnselectButtons();
			}

		}
		
		void UnselectButtons() {
			for(int i=0;i<buttons.size();i++) {
				buttons.get(i).setSelected(false);
			}
		}
		
		/**
		 * Joins selected buttons in button order, then unknown choices, each followed by "|". For
		 * example, Red and Blue selected with Green unknown gives "Red|Blue|Green|", and removing
		 * the trailing pipe leaves "Red|Blue|Green". With nothing selected and no unknown choices,
		 * the stored value is cleared instead.
		 */
		void SaveChoices() {
			StringBuffer save_string = new StringBuffer();
			
			for(int i=0;i<buttons.size();i++) {
				if(buttons.get(i).isSelected() ) {
					save_string.append(buttons.get(i).getText());
					save_string.append("|");
				}
			}

			for(int i=0;i<unknownChoices.size();i++) {
				save_string.append(unknownChoices.get(i));
				save_string.append("|");
			}
			
			if(save_string.length() > 0) {
				save_string.deleteCharAt(save_string.length()-1);
				JsonPrimitive choicesJson = new JsonPrimitive(save_string.toString());
				customFieldsParent.SaveChildFieldData(id, choicesJson);
			} else {
				customFieldsParent.RemoveSaveElement(id);
			}
		}
		
		@Override
		public CustomFieldType SetupField(CustomField customField, CustomFields _customFieldsParent) {
			super.SetupField(customField, _customFieldsParent);		

            // Only on the first setup: the label is moved into a horizontal header row so the hint
            // text sits beside it.
            if(hintLabel == null) {
            	removeView(textLabel);
        		LinearLayout headerLayout = new LinearLayout(getContext());
        		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        		headerLayout.addView(textLabel);
        		headerLayout.setBaselineAligned(true);
        		headerLayout.setGravity(Gravity.BOTTOM);
            	
        		LinearLayout.LayoutParams layoutOfHint = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            	hintLabel = new TextView(getContext());
            	headerLayout.addView(hintLabel);
            	hintLabel.setLayoutParams(layoutOfHint);
            	
            	textLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            	addView(headerLayout);
            }
			
			
			// Choice fields need the "choices" array of strings and the "multiple" boolean in
			// their options.
			choices = GetOptionArray("choices");
			
			multipleSelection = GetOptionBoolean("multiple"); 
			
	
			
			if(multipleSelection) {
				hintLabel.setText("    (choose multiple)");
			} else {
				hintLabel.setText("    (choose one)");
			}
				
			// buttons is rebuilt from the current choices, in array order.
			buttons.clear();

			for(int j=0;j<choices.size();j++) {
				final Button choice = new Button(getContext());
				choice.setAllCaps(false);
				choice.setTextSize(18);
				
				buttons.add(choice);
				
				choice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						final Button button = (Button)view;
						// Each click toggles the clicked button, so clicking a selected button
						// deselects it.
						button.setSelected(!view.isSelected());
						if(button.isSelected()) {
							button.setBackgroundDrawable(GetSelectedBackground());
						} else {
							button.setBackgroundDrawable(GetUnselectedBackground());
						}
						
						// In single-choice mode every other button is deselected, leaving at most
						// one selected (or none after a toggle off).
						if(!multipleSelection) {
							for (int i=0; i < buttons.size();i++) {
								final Button checker = buttons.get(i);
								
								if(checker != button) {
									checker.setSelected(false);	
									checker.setBackgroundDrawable(GetUnselectedBackground());
								}
							}
						}
						
						// Saves after every click, so the stored value always follows the buttons.
						SaveChoices();
						
					}});
				final String choiceText = choices.get(j).getAsString();
				choice.setText(choiceText);
				choice.setTextColor(colorMap.getColor(TextColor.BODY.colorName));
				hintLabel.setTextColor(colorMap.getColor(TextColor.TERTIARY.colorName));
				
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.rightMargin = UI.px(getContext(), 25);
				layout.leftMargin = UI.px(getContext(), 25);
				layout.topMargin = UI.px(getContext(), 5);
				layout.bottomMargin = UI.px(getContext(), 5);
				// Every button starts with the unselected outline.
				choice.setBackgroundDrawable(GetUnselectedBackground());
				choice.setLayoutParams(layout);
				
				addView(choice);
			}
			
			return this;
		}
		GradientDrawable GetUnselectedBackground() {
			// A fresh drawable is fetched and mutated for each call, so every button gets its own
			// background state.
			Drawable borderDrawable =  ApiCompatability.getDrawable(getContext(), R.drawable.roundedborder, null).mutate(); 
			GradientDrawable borderShape = (GradientDrawable)borderDrawable;
			borderShape.setCornerRadius(UI.px(getContext(), 10));	
			int color =  UI.offsetColor(colorMap.getColor("bg"), 0.2f, UI.isLightColor(colorMap.getColor("bg")) );
			borderShape.setStroke(UI.px(getContext(),3),color);
			borderShape.setColor(getResources().getColor(R.color.transparent));
			return borderShape;
			 	
		}
		
		
		/**
		 * Same outline as the unselected look, but filled with the stroke color to mark selection.
		 */
		GradientDrawable GetSelectedBackground() {
			Drawable borderDrawable =  ApiCompatability.getDrawable(getContext(), R.drawable.roundedborder, null).mutate(); 
			GradientDrawable borderShape = (GradientDrawable)borderDrawable;
			borderShape.setCornerRadius(UI.px(getContext(), 10));	
			int color =  UI.offsetColor(colorMap.getColor("bg"), 0.2f, UI.isLightColor(colorMap.getColor("bg")) );
			borderShape.setStroke(UI.px(getContext(),3),color);
			borderShape.setColor(color);
			return borderShape;			
		}
	}
	
	
	
		
}
