/*
 * Shows one food item in a dialog so the user can choose a serving size and a number of servings,
 * then passes that choice to the host activity. The caller passes the food as JSON through
 * newInstance. onViewCreated parses it into foodVO and fills the serving-size spinner from it.
 * onResume then fills the name and macro text. The Done button serializes foodVO again and calls
 * AddFood on the host, which onAttach has already checked implements AddFoodListner.
 */
package com.dalrivo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.adapters.MealSpinneAdapter;
import com.dalrivo.adapters.ServingSizeAdapter;
import com.dalrivo.vo.FoodVO;
import com.dalrivo.vo.ServingSizeVO;
import com.torbedex.activity.R;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddNewMealFragment extends DialogFragment {

	private FoodVO foodVO;
	TextView text_food_name, text_info;
	private Spinner servingSize,numberOfServing;
	AddFoodListner addFoodListner;
	private String foodObjectString;
	ImageView close;
	String noofserving;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The cast fails fast when the dialog is attached, rather than later when Done is
			// pressed. The new exception's message names the context that does not implement
			// AddFoodListner.
			addFoodListner = (AddFoodListner) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement AddFoodListner");
		}
	}

	/**
	 * The JSON is stored under "param1", which is the key onViewCreated reads back.
	 */
	public static AddNewMealFragment newInstance(String foodObject) {
		AddNewMealFragment fragment = new AddNewMealFragment();
		Bundle args = new Bundle();
		args.putString("param1", foodObject);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_add_new_meal, container, false);
		// The title feature is requested here, before the view is returned and set as the dialog's
		// content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		close = (ImageView) view.findViewById(R.id.close);
		text_info = (TextView) view.findViewById(R.id.text_info);
		text_food_name = (TextView) view.findViewById(R.id.text_food_name);
		servingSize = (Spinner) view.findViewById(R.id.servingSize);

		numberOfServing = (Spinner) view.findViewById(R.id.numberOfServing);

		// These are the count choices "1" to "10", kept as strings. A spinner position i maps to
		// the string i+1.
		final ArrayList<String> noofservingslist = new ArrayList<>();
		noofservingslist.add("1");
		noofservingslist.add("2");
		noofservingslist.add("3");
		noofservingslist.add("4");
		noofservingslist.add("5");
		noofservingslist.add("6");
		noofservingslist.add("7");
		noofservingslist.add("8");
		noofservingslist.add("9");
		noofservingslist.add("10");

		numberOfServing.setAdapter(new MealSpinneAdapter(getActivity(),noofservingslist));

		numberOfServing.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// This only records the chosen count, for example position 2 gives "3". The Done
				// handler later passes it unchanged.
				noofserving = noofservingslist.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		Button button = (Button) view.findViewById(R.id.buttonDone);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// foodVO is sent back as JSON rather than as an object. The cast on the next line
				// expects ServingSizeAdapter's items to be ServingSizeVO instances.
				String foodjson = new Gson().toJson(foodVO);
				ServingSizeVO servingSizeVO = (ServingSizeVO) servingSize.getSelectedItem();
				addFoodListner.AddFood(foodjson, noofserving,servingSizeVO);
				try {
					// The dialog is dismissed only after the listener has run. A
					// NullPointerException here is printed, not thrown.
					getDialog().dismiss();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling closes the dialog without calling AddFood.
				getDialog().cancel();
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The arguments are parsed here, after onCreateView, because the servingSize spinner must
		// already exist to receive its adapter.
		if (getArguments() != null) {
			foodObjectString = getArguments().getString("param1");
			Gson gson = new Gson();
			Type type = new TypeToken<FoodVO>() {
			}.getType();
			foodVO = gson.fromJson(foodObjectString, type);
			// If the JSON parses to null, the serving-size spinner is left without an adapter.
			if (foodVO != null) {
				ServingSizeAdapter mServingSizeAdapter = new ServingSizeAdapter(getActivity(), foodVO);
				servingSize.setAdapter(mServingSizeAdapter);
			}
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// This runs after onViewCreated, so foodVO is already parsed. It stays null when there
		// were no arguments or the JSON held null.
		if (foodVO != null) {
			if (foodVO.getMacroNutrients() != null) {
				Log.d("CARBS", "" + foodVO.getMacroNutrients().getCarbohydrate());
			}
			text_food_name.setText(foodVO.getFoodName());
			if(foodVO.getMacroNutrients()!=null) {
				// For carbohydrate 20, protein 5 and fat 3, the text reads as the localized label
				// followed by " 20 gm", then "Protein : 5 gm" and "Fat : 3 gm" on separate lines.
				text_info.setText(getString(R.string.text_carbohydrate) + " " +
					foodVO.getMacroNutrients().getCarbohydrate() + " gm" +
					"\nProtein : " + foodVO.getMacroNutrients().getProtein() + " gm"
					+ "\nFat : " +
					foodVO.getMacroNutrients().getFat() + " gm");
			}
		}
		super.onResume();
	}

	/**
	 * The host activity implements this to receive the food JSON, the chosen count string and the
	 * selected serving size.
	 */
	public interface AddFoodListner {
		void AddFood(String foodjson, String noofservings, ServingSizeVO servingSize);
	}
}
