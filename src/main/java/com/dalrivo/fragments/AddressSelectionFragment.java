/*
 * Shows a patient's saved addresses and lets the user add, edit or pick one. onCreateView fetches
 * the list with a Volley GET, sorts it newest first into addressList, and shows it through
 * AddressSelectionAdapter, which shares that same list. The floating button, or an edit tap
 * relayed by the adapter, opens a popup form; once its fields pass validation it posts them as
 * form parameters and fetches the list again on success. In selection mode, set by the
 * "isSelection" argument, a submit button passes the chosen address to the host activity through
 * OnSelectAddressListener. Both requests are tagged with the fragment and share one progress
 * dialog, which onDestroyView cancels and dismisses.
 */
package com.dalrivo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.torbedex.VO.AddressListVo;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.CountryVO;
import com.torbedex.activity.AddressSelectionActivity;
import com.torbedex.activity.R;
import com.torbedex.adapters.AddressSelectionAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.LineDividerDecor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the adapter's edit callback so that a row's edit action comes back here and reopens
 * the address popup prefilled with that row.
 */
public class AddressSelectionFragment extends Fragment implements AddressSelectionAdapter.OnEditClickListener {

    private ImageView customToolBack;
    private RequestQueue mRequestQueue;
    private long patientId;

    private FloatingActionButton addressFab;
    private RecyclerView recyclerView;
    private AddressSelectionAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it is refilled in place with clear and addAll
     * before notifyDataSetChanged; assigning a new list would leave the adapter showing stale
     * rows.
     */
    private ArrayList<AddressVO> addressList = new ArrayList<AddressVO>();
    private TextView text_status;
    private String TAG = AddressSelectionActivity.class.getSimpleName();
    /**
     * One progress dialog shared by the fetch and the save. It is created on first use and shown
     * again later, and it is dismissed and nulled in onDestroyView so the next view creates a
     * fresh one.
     */
    ProgressDialog progressDialog1 = null;
    /**
     * Holds the most recently opened picker dialog; rows of CustomListAdapterDialog dismiss this
     * field when tapped.
     */
    private Dialog dialog;

    /**
     * These two point at views inside the most recently opened address popup; ShowAddressPopUp
     * rebinds them and the picker rows write into them.
     */
    private TextView addressType;
    private TextView shippingCountry;
    /**
     * Parallel to countryCodeList: a picked name at index i stores countryCodeList[i] as the tag
     * of shippingCountry, and that tag is sent as "country". Picking "Canada" at index 1, for
     * example, stores 40.
     */
    private String[] countryList = {"India", "Canada", "United Kingdom", "Australia", "New Zealand", "Singapore", "UAE", "United States", "Other"};
    private String[] addressTypeList = {"Home", "Office"};
    private int[] countryCodeList = {103, 40, 86, 14, 160, 201, 235, 237, 300};
    /**
     * Read from the "isSelection" argument; it stays false when the fragment has no arguments.
     */
    private boolean isAddressSelection = false;
    private Button submitAddress;
    public OnSelectAddressListener onSelectAddressListener;


    /**
     * Casts the given activity to the callback and throws a ClassCastException with its own
     * message if the cast fails. In selection mode it must be called before submit is tapped,
     * because the submit handler calls the listener directly.
     */
    public  void setOnHeadlineSelectedListener(Activity activity) {

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            onSelectAddressListener = (OnSelectAddressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnSelectAddressListener");
        }
    }

    /**
     * Receives the address the user confirmed with the submit button.
     */
    public interface OnSelectAddressListener {
        public void OnAddressSelect(AddressVO addressVO);
    }


    /**
     * The order of steps matters here. isAddressSelection is read before RecylerList because the
     * adapter constructor takes it, patientId is read before the fetch because the URL embeds it,
     * and mRequestQueue is assigned here for later use by the save and by onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.address_selection_fragment, container, false);
        text_status = root.findViewById(R.id.text_status);
        customToolBack = root.findViewById(R.id.customBack);
        recyclerView = root.findViewById(R.id.recyclerView);
        addressFab = root.findViewById(R.id.addressFab);
        submitAddress = root.findViewById(R.id.submitAddress);


        Bundle bundle = this.getArguments();
        if (bundle!=null) {

            isAddressSelection = bundle.getBoolean("isSelection");

        }

        // The submit button is only used for picking an address, so it is hidden in plain list
        // mode.
        if (isAddressSelection) {
            submitAddress.setVisibility(View.VISIBLE);

        } else {
            submitAddress.setVisibility(View.GONE);

        }

        // In selection mode the host activity is closed; otherwise the fragment back stack is
        // popped. Exceptions, such as getActivity returning null after a detach, are only printed.
        customToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isAddressSelection) {
                        getActivity().finish();

                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must run before any response arrives or submit is tapped, since both use mAdapter.
        RecylerList();

        // Keep the last list item above the submit button
        submitAddress.post(new Runnable() {
            @Override
            public void run() {
                // The height is read inside post because it is measured only after the first
                // layout pass. A 120 px button, for example, gives the list a bottom margin of 120
                // and 5 on the other sides.
                int buttonHeight = submitAddress.getHeight();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.setMargins(5, 5, 5, buttonHeight);
                recyclerView.setLayoutParams(params);
                recyclerView.requestLayout();
            }
        });



        submitAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The adapter reports -1 while no row is selected, so a toast is shown instead of
                // calling the listener.
                if (mAdapter.getSelectPosition() == -1) {

                    AppUtil.showToast(getActivity(),getString(R.string.text_please_select_address));
                } else {
                    AddressVO addressVO = mAdapter.getSelectedAddress();

                    onSelectAddressListener.OnAddressSelect(addressVO);

                }
            }
        });



        patientId = AppUtil.getCurrentSelectedPatientId(getContext());

        addressFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAddressPopUp(null);
            }
        });


        mRequestQueue = AppVolley.getRequestQueue();
        // When offline only a toast is shown and no request is queued, so the list stays as the
        // layout first shows it.
        if (AppUtil.isOnline(getContext())) {
            mRequestQueue.add(getAddressList());
        } else {
            AppUtil.showToast(getContext(), getString(R.string.network_error));
        }

        return root;
    }

    /**
     * Cancels every request tagged with this fragment, covering both the fetch and the save, so
     * their callbacks do not reach views that are gone. It also dismisses and drops the progress
     * dialog so its window is not leaked.
     */
    @Override
    public void onDestroyView() {
        mRequestQueue.cancelAll(this);
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the empty-state text when the list is empty and the list otherwise.
     */
    private void ShowHide() {

        if (addressList.size() > 0) {
            text_status.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            text_status.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress and builds the GET request; the caller must add it to the queue. The response
     * is parsed with Gson into AddressListVo. Code 0 replaces the list with the sorted server
     * list, and any other code leaves it empty, which brings up the empty-state text.
     */
    private StringRequest getAddressList() {

        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.text_getting_address));
        } else {
            progressDialog1.show();
        }
        String URL = "https://www.health-portal.example/rest/address/getPatientAddressList?patientId=" + patientId;

        StringRequest myReq = new StringRequest(Request.Method.GET,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Clearing before parsing means a nonzero code ends with an empty list
                            // rather than old rows.
                            addressList.clear();
                            Gson gson = new Gson();
                            AddressListVo addressListVO = gson.fromJson(response, AddressListVo.class);
                            if (addressListVO.getCode() == 0) {
                                final List<AddressVO> addressList_s = addressListVO.getAddressList();
                                // Newest addresses first
                                Collections.sort(addressList_s, new Comparator<AddressVO>() {
                                    public int compare(AddressVO one, AddressVO other) {
                                        // other is compared with one, not the reverse, which makes
                                        // the order descending: of an older A and a newer B, B
                                        // comes first.
                                        return other.getDateCreated().compareTo(one.getDateCreated());

                                    }
                                });

                                addressList.addAll(addressList_s);
                            }
                            ShowHide();
                            mAdapter.notifyDataSetChanged();


                        } else {
                            AppUtil.showToast(getActivity(), getString(R.string.network_error));
                        }

                        // Both listeners dismiss the shared dialog only if it is showing, since
                        // the save flow may already have dismissed it.
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                            NetworkResponse response = error.networkResponse;
                            if (response != null) {

                                int errorCode = response.statusCode;

                                // Only a 503 status brings up the non-cancelable server-busy
                                // dialog, which closes from its own button. Other statuses that
                                // came with a response only dismiss the progress dialog. Errors
                                // with no response at all, such as timeouts, go to
                                // AppUtil.showErrorDialog.
                                if (errorCode == 503) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setCancelable(false);
                                    LayoutInflater layoutInflater = getLayoutInflater();
                                    View viewDialog = layoutInflater.inflate(R.layout.fragment_server_busy_dialog, null);
                                    builder.setView(viewDialog);
                                    TextView tvDismiss = viewDialog.findViewById(R.id.bt_done);
                                    final AlertDialog mAlertDialog = builder.create();
                                    tvDismiss.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mAlertDialog.dismiss();
                                        }
                                    });
                                    mAlertDialog.show();

                                }
                            } else {
                                AppUtil.showErrorDialog(getContext(), error);
                            }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's headers.
                return AppUtil.addHeadersForApp(getContext(), super.getHeaders());
            }

        };
        // A 15000 ms timeout, with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is what lets cancelAll(this) in onDestroyView find this request.
        myReq.setTag(this);

        return myReq;
    }


    private void RecylerList() {

        // Tells RecyclerView that its own size does not change with the adapter's contents, so
        // data updates skip a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.addItemDecoration(new LineDividerDecor(getContext(), RecyclerView.VERTICAL, 14));
        // The adapter gets the shared list, this fragment as its edit listener, and the selection
        // flag.
        mAdapter = new AddressSelectionAdapter(getContext(),addressList,this, isAddressSelection);
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * A null argument opens an empty form for a new address. A non-null one prefills the form and
     * later adds its id to the parameters. Each call rebinds shippingCountry and addressType to
     * this popup's views.
     */
    private void ShowAddressPopUp(final AddressVO addressVO) {

        final Dialog dialog_success = new Dialog(getActivity());
        dialog_success.setCancelable(true);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.address_popup);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        dialog_success.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final EditText et_name = dialog_success.findViewById(R.id.et_name);
        final EditText etAddress1 = dialog_success.findViewById(R.id.et_address1);
        final EditText etAddress2 = dialog_success.findViewById(R.id.et_address2);
        final EditText emailEt = dialog_success.findViewById(R.id.et_email);
        final EditText mobileEt = dialog_success.findViewById(R.id.et_mobile);
        final EditText etCity = dialog_success.findViewById(R.id.et_city);
        final AutoCompleteTextView etState = dialog_success.findViewById(R.id.et_state);
        final EditText etDistrict = dialog_success.findViewById(R.id.et_district);
        final EditText etPincode = dialog_success.findViewById(R.id.et_pincode);
        shippingCountry = dialog_success.findViewById(R.id.shippingCountry);
        final CountryCodePicker shippingCountrySpinner = dialog_success.findViewById(R.id.shipping_isdcode_spinner);


        addressType = dialog_success.findViewById(R.id.addressType);
        TextView proceedButton = dialog_success.findViewById(R.id.proceedBt);
        // Binds the mobile field to the picker so that isValidFullNumber checks it against the
        // selected country.
        shippingCountrySpinner.registerCarrierNumberEditText(mobileEt);

        shippingCountrySpinner.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // A country change binds the field again and clears it, so a number typed for the
                // previous country is not kept.
                shippingCountrySpinner.registerCarrierNumberEditText(mobileEt);
                Log.d("DATA::::abc2",mobileEt.getHint().length()+"");
                mobileEt.setText("");

            }
        });

        shippingCountrySpinner.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                Log.d("isValidFullNumber::reg",shippingCountrySpinner.isValidFullNumber()+"");
            }
        });
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is set on every keystroke while the number is not a valid full number
                // for the selected country.
                if (!shippingCountrySpinner.isValidFullNumber()) {
                    mobileEt.setError(getResources().getString(R.string.phone_validation_valid_error));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (addressVO != null) {
            if (!TextUtils.isEmpty(addressVO.getName())) {
                et_name.setText(addressVO.getName());
            }

            if (!TextUtils.isEmpty(addressVO.getEmail())) {
                emailEt.setText(addressVO.getEmail());
            }

            // Unlike name and email, these fields are set even when empty.
            addressType.setText(addressVO.getAddressType());
            etAddress1.setText(addressVO.getStreetAddress());
            etAddress2.setText(addressVO.getAdditionalAddress());
            etCity.setText(addressVO.getCity());
            etDistrict.setText(addressVO.getDistrict());
            etPincode.setText(addressVO.getPostalCode());
            etState.setText(addressVO.getState());


            CountryVO countryVO = addressVO.getCountry();
            if (countryVO != null) {
                if (countryVO.getDisplayName() != null) {
                    shippingCountry.setText(countryVO.getDisplayName());
                    Long countryId = countryVO.getId();
                    // The country id is stored as an Integer tag, which the proceed handler casts
                    // back. Within this code the tag is set only together with the display text,
                    // so the check that the country text is not empty also means a tag exists.
                    shippingCountry.setTag(countryId.intValue());
                }
                // Both the picker's default and its current country follow the saved two-letter
                // code.
                shippingCountrySpinner.setDefaultCountryUsingNameCode(addressVO.getCountry().getCodeA2());
                shippingCountrySpinner.setCountryForNameCode(addressVO.getCountry().getCodeA2());

            }

            // Set after the country, because a country change clears the mobile field.
            if (!TextUtils.isEmpty(addressVO.getMobileNumber())) {
                // Saved numbers take the form "code-number", so only the part after the dash goes
                // into the field: "+1-5551234" becomes "5551234".
                mobileEt.setText(addressVO.getMobileNumber().contains("-") ? addressVO.getMobileNumber().split("-")[1] : addressVO.getMobileNumber());
                shippingCountrySpinner.registerCarrierNumberEditText(mobileEt);
            }

        }

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order: address type, name, mobile, email, first address line,
                // city, district, postal code, state, country. The first failure stops the chain.
                // Each Validate method sets its own error on its field, which is why the failing
                // branches are empty.
                if (TextUtils.isEmpty(addressType.getText().toString())) {
                    AppUtil.showToast(getActivity(), getString(R.string.msg_please_select_address_type));
                } else if (!ValidateName(et_name)) {
                } else if (!ValidateMobile(mobileEt, shippingCountrySpinner)) {
                } else if (!ValidateEmail(emailEt)) {
                } else if (!ValidateCityState(etAddress1)) {

                } else if (!ValidateCityState(etCity)) {
                } else if (!ValidateCityState(etDistrict)) {
                } else if (!ValidatePinCode(etPincode)) {

                } else if (!ValidateCityState(etState)) {

                } else if (TextUtils.isEmpty(shippingCountry.getText().toString())) {
                    AppUtil.showToast(getActivity(), getString(R.string.msg_please_select_country));
                } else {


                    // These keys are sent as POST form parameters by saveNewAddress.
                    Map<String, String> map = new HashMap<>();
                    map.put("addressType", addressType.getText().toString());
                    map.put("streetAddress", etAddress1.getText().toString());
                    map.put("additionalAddress", etAddress2.getText().toString());
                    map.put("city", etCity.getText().toString());
                    map.put("district", etDistrict.getText().toString());
                    map.put("state", etState.getText().toString());
                    map.put("postalCode", etPincode.getText().toString());
                    // The country tag is cast to Integer; it holds either a countryCodeList entry
                    // or an id from a saved address.
                    map.put("country", String.valueOf(((Integer) shippingCountry.getTag()).intValue()));
                    map.put("email", emailEt.getText().toString());
                    map.put("patientId", String.valueOf(patientId));
                    map.put("name", et_name.getText().toString());

                    if (shippingCountrySpinner.isValidFullNumber()) {

                        // Dashes and spaces are removed, and the result is joined to the code with
                        // a single dash, the same form the edit path splits. "+44" and "7700
                        // 900123" give "+44-7700900123".
                        String mobileNo = mobileEt.getText().toString().trim().replace("-", "").replace(" ","");
                        String fullPhoneCode = shippingCountrySpinner.getSelectedCountryCodeWithPlus() + "-" + mobileNo;
                        String code = shippingCountrySpinner.getSelectedCountryCodeWithPlus();
                        map.put("mobileNumber", fullPhoneCode);

                    }

                    // The id is sent only when editing an existing address.
                    if (addressVO != null) {
                        map.put("id", String.valueOf(addressVO.getId()));
                    }
                    // The popup closes only once the request is queued; when offline it stays open
                    // with the user's input intact.
                    if (AppUtil.isOnline(getContext())) {
                        mRequestQueue.add(saveNewAddress(map));
                        dialog_success.dismiss();
                    } else {
                        AppUtil.showToast(getActivity(), getString(R.string.network_error));
                    }
                }
            }
        });

        addressType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the key as its title; the key also decides which field a
                // tapped row fills.
                showCountryDialog("addressType", addressTypeList);
            }
        });
        shippingCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog("shippingCountry", countryList);
            }
        });

        dialog_success.show();
    }

    /**
     * Shows progress and builds a POST that sends paramsMap as its form body. A response code of 0
     * shows a toast and queues getAddressList again, which reuses the same progress dialog. A
     * missing "code" or bad JSON raises an exception that the handler catches and only prints.
     */
    private StringRequest saveNewAddress(final Map<String, String> paramsMap) {

        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), "Saving Your Address..");
        } else {
            progressDialog1.show();
        }


        String URL = "https://www.health-portal.example/rest/address/savePatientAddress";
        Log.d(TAG, "URL \n" + URL);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                        Log.d(TAG, "RESPONSE \n" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                AppUtil.showToast(getActivity(), getString(R.string.text_address_saved_successfully));
                                if (AppUtil.isOnline(getContext())) {
                                    mRequestQueue.add(getAddressList());
                                } else {
                                    AppUtil.showToast(getActivity(), getString(R.string.network_error));
                                }

                            } else {
                                AppUtil.showToast(getActivity(), getString(R.string.msg_address_not_saved));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* onErrorResponse ******************* \n");
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }

                            NetworkResponse response = error.networkResponse;

                            if (response != null) {
                                int errorCode = response.statusCode;
                                if (errorCode == 503) {
                                    // As in the fetch, only a 503 gets a dialog; other statuses
                                    // that came with a response only dismiss the progress dialog.
                                    AppUtil.showErrorCodeDialog(getActivity());
                                }
                            } else {
                                AppUtil.showErrorDialog(getContext(), error);
                            }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body.
                return paramsMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getContext(), super.getHeaders());
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myReq.setTag(this);

        return myReq;
    }

    /**
     * An empty trimmed field and a number the picker rejects both set the same phoneno_invalid
     * error and return false.
     */
    private boolean ValidateMobile(EditText mobileNO, CountryCodePicker spinner) {


        int phoneNo = mobileNO.getText().toString().trim().length();

        String res = "";
        boolean flag = true;
        if (phoneNo == 0) {
            res = getString(R.string.phoneno_invalid);
            flag = false;
            mobileNO.setError(res);
        } else {
            if (!spinner.isValidFullNumber()) {
                res = getString(R.string.phoneno_invalid);
                flag = false;
                mobileNO.setError(res);
            }
        }

        return flag;
    }

    /**
     * Passes only with at least 2 characters after trimming: " a " trims to "a", length 1, and
     * fails.
     */
    private boolean ValidateName(EditText name) {


        String res = "";
        boolean flag = true;
        if ((name.getText().toString().length() == 0) || (name.getText().toString().trim().length() < 2)) {
            res = res + "" + getString(R.string.name_length_validate);
            flag = false;
            name.setError(res);
        }
        return flag;
    }

    private boolean ValidateEmail(EditText email) {

        String res = "";
        boolean flag = true;

        if (email.getText().toString().length() == 0) {
            res = res + "" + getString(R.string.email_length_validate);
            email.setError(res);
            flag = false;
        } else if ((email.getText().toString().trim().length() < 6) || (email.getText().toString().trim().length() > 50)) {
            res = res + "" + getString(R.string.email_length_validate);
            email.setError(res);
            flag = false;
        } else if (!AppUtil.isValidEmail(email.getText().toString().trim())) {
            res = res + "" + getString(R.string.email_invalid_error_msg);
            email.setError(res);
            flag = false;
        }

        return flag;
    }

    /**
     * Used for the first address line, city, district and state: the trimmed length must be from 3
     * to 100 inclusive.
     */
    private boolean ValidateCityState(EditText text) {

        String errorMsg = "";
        boolean flag = true;

        if ((text.getText().toString().trim().length() < 3) || (text.getText().toString().trim().length() > 100)) {
            errorMsg = getString(R.string.cityStateLenValMsg);
            text.setError(errorMsg);
            flag = false;
        }

        return flag;

    }

    /**
     * Needs exactly 6 trimmed characters, all digits or dashes. Both checks always run, so the
     * messages can add up: "12a4" fails both and gets both texts, "12345" gets only the length
     * message, "1234a6" only the format message, and empty text fails both.
     */
    private boolean ValidatePinCode(EditText pinCode) {

        String errorMsg = "";
        boolean flag = true;

        if ((pinCode.getText().toString().trim().length() < 6) || (pinCode.getText().toString().trim().length() > 6)) {
            errorMsg = getString(R.string.pincode_length_error_msg);
            pinCode.setError(errorMsg);
            flag = false;
        }
        if (!pinCode.getText().toString().trim().matches("^([0-9-])+$")) {
            errorMsg = errorMsg + getString(R.string.pincode_validate);
            pinCode.setError(errorMsg);
            flag = false;
        }

        return flag;
    }


    /**
     * Replaces the dialog field before showing, so a tapped row dismisses this picker and not an
     * earlier one. statusKey is shown as the title and passed to the adapter.
     */
    public void showCountryDialog(String statusKey, String[] country) {
        dialog = new Dialog(getActivity());
        LayoutInflater inflater = getLayoutInflater();

        View rowView = inflater.inflate(R.layout.dialog_main, null);

        ListView listView = (ListView) rowView.findViewById(R.id.custom_list);
        TextView mem_pro = (TextView) rowView.findViewById(R.id.mem);
        mem_pro.setText(statusKey);


        TextView mem_add_pro = (TextView) rowView.findViewById(R.id.member_add);
        mem_add_pro.setVisibility(View.GONE);

        CustomListAdapterDialog customAdapter = new CustomListAdapterDialog(getContext(), country, statusKey);
        listView.setAdapter(customAdapter);

        dialog.setContentView(rowView);
        dialog.show();
    }

    /**
     * A non-static inner class, so its rows can write the fragment's shippingCountry, addressType,
     * countryCodeList and dialog.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private String[] Data;
        String statusKey;

        public CustomListAdapterDialog(Context context, String[] Data_in, String statusKeys) {
            Data = Data_in;
            statusKey = statusKeys;

            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Data.length;
        }

        @Override
        public Object getItem(int position) {
            return Data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Views are reused through the holder, but the click listener is attached again on each
         * call because a reused view can show a different position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                holder.iv_proView.setVisibility(View.GONE);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(Data[position]);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The country branch also stores countryCodeList[position] as the tag; this
                    // lines up because countryList and countryCodeList both have 9 entries. The
                    // address-type branch sets text only.
                    if (statusKey.equalsIgnoreCase("shippingCountry")) {

                        shippingCountry.setText(Data[position]);
                        shippingCountry.setTag(countryCodeList[position]);
                    } else if (statusKey.equalsIgnoreCase("addressType")) {
                        addressType.setText(Data[position]);

                    }

                    dialog.dismiss();
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views so a reused row needs no new findViewById calls.
         */
        class ViewHolder {

            TextView nameView;
            ImageView iv_proView;
        }

    }

    /**
     * Null addresses are ignored; otherwise the popup opens in edit mode.
     */
    @Override
    public void onEditClick(AddressVO addressVO) {
        if (addressVO != null) {
            ShowAddressPopUp(addressVO);
        }
    }

}
