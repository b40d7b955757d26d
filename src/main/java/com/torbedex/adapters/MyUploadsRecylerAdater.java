/*
 * Binds a list of patient file records to rows inflated from a layout id the caller supplies. Each
 * row gets a label built from the record's tags or file name, an "updated on" date, and either a
 * JPEG thumbnail or a PDF icon. E-prescription rows also show a medicine panel. Row taps, long
 * presses and the buy-medicine and lab-test views all report back through one OnClickListeners
 * instance, which always receives the clicked record. The list is kept by reference, so whoever
 * owns it must notify the adapter after changing it.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.PatientFileCollection;
import com.torbedex.VO.UserUploadedMedia;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyUploadsRecylerAdater extends RecyclerView.Adapter<MyUploadsRecylerAdater.ViewHolder> {

    private Context mContext;
    /**
     * Layout id inflated for every row in onCreateViewHolder, whatever the constructor parameter's
     * name suggests.
     */
    private int resource;
    ArrayList<PatientFileCollection> patientFileCollections;
    /**
     * Built once from a string resource pattern with the English locale and shared by every bind,
     * so month or day names come out in English.
     */
    SimpleDateFormat sdf;
    OnClickListeners listener;

    public MyUploadsRecylerAdater(Context context, int textViewResourceId,
                                  ArrayList<PatientFileCollection> patientFileCollections, OnClickListeners  listener) {
        resource = textViewResourceId;
        this.listener = listener;
        mContext = context;
        this.patientFileCollections = patientFileCollections;
        sdf = new SimpleDateFormat(context.getResources().getString(R.string.simple_date_format), Locale.ENGLISH);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Final so the click closures below capture this row's record rather than reading the
        // position later.
        final PatientFileCollection patientFile = patientFileCollections.get(i);

            // Any exception inside, such as a record with no file, is printed and binding carries
            // on with the date and icon. The label and panel may then keep whatever the recycled
            // holder last showed.
            try {
                if (!TextUtils.isEmpty(patientFile.getTags())) {
                    if (patientFile.getTags().equalsIgnoreCase("Diagnosis")) {
                        // Diagnosis rows show the display name cut at its first "."; for example
                        // "scan.pdf" becomes "scan (Diagnosis)". A name without "." is shown whole.
                        int dotIndex = patientFile.getFile().getDisplayName().indexOf(".");
                        String onBindTags = dotIndex >= 0 ? patientFile.getFile().getDisplayName().substring(0, dotIndex) : patientFile.getFile().getDisplayName();
                        viewHolder.createdby_name.setText(onBindTags + " (" + patientFile.getTags() + ")");
                    } else
                        viewHolder.createdby_name.setText(patientFile.getTags());
                } else {
                    UserUploadedMedia displayNameFile = null;
                    displayNameFile = patientFile.getFile();
                    // With no tags, the uppercased file name is joined to the creator, for example
                    // "xray" by "sam" gives "XRAY By sam". An empty name gives "REPORT By sam",
                    // and with no creator the raw name is shown.
                    if (patientFile.getCreatedByUsername() != null) {
                        viewHolder.createdby_name.setText(!TextUtils.isEmpty(displayNameFile.getDisplayName()) ? displayNameFile.getDisplayName().toUpperCase() + " By " + patientFile.getCreatedByUsername() : "Report".toUpperCase() + " By " + patientFile.getCreatedByUsername());
                    } else {
                        viewHolder.createdby_name.setText("" + displayNameFile.getDisplayName());
                    }
                }

                // The match ignores case. The explicit GONE branch stops a recycled holder from
                // keeping a previous row's panel.
                if (!TextUtils.isEmpty(patientFile.getFile().getDisplayName()) && patientFile.getFile().getDisplayName().equalsIgnoreCase("E-PRESCRIPTION")) {
                    viewHolder.layoutMedicine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.layoutMedicine.setVisibility(View.GONE);
                }
                // Both listeners are replaced on every bind so they point at the current record.
                viewHolder.buyMedicine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.buyMedicineClick(patientFile);
                    }
                });
                viewHolder.labTests.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.labTestClick(patientFile);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The string resource and the formatted creation date are joined with no separator. This
        // line runs outside the try.
        viewHolder.updated_date.setText(mContext.getString(R.string.updatedon) + sdf.format(patientFile.getDateCreated()));

        //Thumbnail for images, icon for PDFs
        Log.e("getContentType", patientFile.getFile().getContentType());
        Log.e("getContentType::::getFileId", "" + patientFile.getFileId());
        // contains() also matches content types with extra parameters. PDFs and any type other
        // than JPEG get the layout's own pdf_icon.
        Picasso.with(mContext).cancelRequest(viewHolder.iv_image);
        if (patientFile.getFile().getContentType().contains("image/jpeg")) {
            // The placeholder is set right away so a recycled row does not flash its previous
            // thumbnail while the new one loads.
            viewHolder.iv_image.setImageResource(R.drawable.png_icon);
            // The thumbnail query uses the record's file id and the patient currently selected
            // through AppUtil, not a patient id stored on the record.
            String imgfullurl = "https://api.example/patientWebservices/getImageThumbnail" + "?id=" + patientFile.getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(mContext);
            Picasso.with(mContext).load(imgfullurl).placeholder(R.drawable.png_icon).into(viewHolder.iv_image);
        } else {
            viewHolder.iv_image.setImageResource(R.drawable.pdf_icon);
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if (patientFileCollections != null && patientFileCollections.size() != 0)
            return patientFileCollections.size();
        return 0;
    }


    /**
     * Non-static so the click handlers can reach the adapter's list and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView createdby_name;
        private TextView updated_date;
        private ImageView iv_image;
        private TextView buyMedicine;
        private LinearLayout layoutMedicine;
        private TextView labTests;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            createdby_name = (TextView) itemView.findViewById(R.id.createdby_name);
            updated_date = (TextView) itemView.findViewById(R.id.updated_date);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            buyMedicine = (TextView)itemView.findViewById(R.id.buyMedicine);
            layoutMedicine = (LinearLayout)itemView.findViewById(R.id.layoutMedicine);
            labTests = (TextView)itemView.findViewById(R.id.labTests);

            // Attached once per holder. The position is read when the click happens, so it follows
            // later moves. Clicks arriving while the holder has no adapter position are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listener.onItemClick(patientFileCollections.get(position));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                    // Passes the adapter position as well, so the receiver can act on that index.
                    listener.onLongItemClick(patientFileCollections.get(getAdapterPosition()), getAdapterPosition());
                    // Consumed, so lifting the finger does not also click the row.
                    return true;
                }
            });
        }
    }

    /**
     * Callbacks for a row tap, a long press and the two action views. Each one receives the record
     * of the row involved.
     */
    public interface OnClickListeners {
        void onItemClick(PatientFileCollection patientFileCollection);

        void onLongItemClick(PatientFileCollection patientFileCollection, int position);

        void buyMedicineClick(PatientFileCollection patientFileCollection);

        void labTestClick(PatientFileCollection patientFileCollection);

    }

}
