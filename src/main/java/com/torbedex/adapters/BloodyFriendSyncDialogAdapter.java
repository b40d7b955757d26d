/*
 * Drives a three-page looping pager that explains the user's blood group, read from shared
 * preferences under "bloodGroup". Page position picks both the layout in inflateView and the
 * branch in bindView. Page 0 lights compatibility markers. Page 1 estimates from the device's
 * contact count how many contacts share the group, and lists the supplied donors with SMS and
 * WhatsApp buttons. The last page shows descriptive text for the group. getBGCount builds the
 * estimate sentence from localized strings.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.torbedex.VO.DonateBloodVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class BloodyFriendSyncDialogAdapter extends LoopingPagerAdapter<Integer> {
    /**
     * Donor rows shown on page 1, supplied by the caller and kept by reference. They are read on
     * every bind of that page, so changes to that list appear the next time the page is bound.
     */
    ArrayList<DonateBloodVO> donateBloodVOS;

    /**
     * itemList and isInfinite go straight to the looping base class. itemList's values are never
     * read here, because every branch below keys on listPosition alone.
     */
    public BloodyFriendSyncDialogAdapter(Context context, ArrayList<Integer> itemList, boolean isInfinite,
                                         ArrayList<DonateBloodVO> donateBloodVOS) {
        super(context, itemList, isInfinite);
        DatabaseHandler.dbInit(context);
        this.donateBloodVOS = donateBloodVOS;
    }

    /**
     * Position 0 gets pager2, position 1 gets pager3, and every other position gets pager1.
     * bindView repeats the same split, so the two must change together or its findViewById calls
     * will look for views the inflated layout does not have.
     */
    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        if (listPosition == 0) {
            return LayoutInflater.from(context).inflate(R.layout.bfsync_item_pager2, container, false);
        } else if (listPosition == 1) {
            return LayoutInflater.from(context).inflate(R.layout.bfsync_item_pager3, container, false);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.bfsync_item_pager1, container, false);
        }
    }

    @Override
    protected void bindView(View convertView, int listPosition, int viewType) {
        // Read once per bind and compared after toUpperCase, so a stored "a+" matches "A+". An
        // unset or unrecognised group matches no branch on any page and leaves those views as
        // inflated.
        final String bloodGroup = CommonUtils.getSP(context).getString("bloodGroup", "");
        Log.e("blood group ---> ", bloodGroup);
        if (listPosition == 0) {
            ImageView iv_A_pos_1 = (ImageView) convertView.findViewById(R.id.a_pos_1);
            ImageView iv_A_neg_1 = (ImageView) convertView.findViewById(R.id.a_neg_1);
            ImageView iv_B_pos_1 = (ImageView) convertView.findViewById(R.id.b_pos_1);
            ImageView iv_B_neg_1 = (ImageView) convertView.findViewById(R.id.b_neg_1);
            ImageView iv_AB_pos_1 = (ImageView) convertView.findViewById(R.id.ab_pos_1);
            ImageView iv_AB_neg_1 = (ImageView) convertView.findViewById(R.id.ab_neg_1);
            ImageView iv_O_pos_1 = (ImageView) convertView.findViewById(R.id.o_pos_1);
            ImageView iv_O_neg_1 = (ImageView) convertView.findViewById(R.id.o_neg_1);

            ImageView iv_A_pos_2 = (ImageView) convertView.findViewById(R.id.a_pos_2);
            ImageView iv_A_neg_2 = (ImageView) convertView.findViewById(R.id.a_neg_2);
            ImageView iv_B_pos_2 = (ImageView) convertView.findViewById(R.id.b_pos_2);
            ImageView iv_B_neg_2 = (ImageView) convertView.findViewById(R.id.b_neg_2);
            ImageView iv_AB_pos_2 = (ImageView) convertView.findViewById(R.id.ab_pos_2);
            ImageView iv_AB_neg_2 = (ImageView) convertView.findViewById(R.id.ab_neg_2);
            ImageView iv_O_pos_2 = (ImageView) convertView.findViewById(R.id.o_pos_2);
            ImageView iv_O_neg_2 = (ImageView) convertView.findViewById(R.id.o_neg_2);

            // Markers are only ever made VISIBLE here, never hidden. Under standard ABO/Rh rules,
            // the _1 set lights the groups this group can give to and the _2 set the groups it can
            // receive from. For A+ that is A+ and AB+ in the first set, and A+, A-, O+ and O- in
            // the second.
            if (bloodGroup.toUpperCase().equals("A+")) {
                iv_A_pos_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);

                iv_A_pos_2.setVisibility(View.VISIBLE);
                iv_A_neg_2.setVisibility(View.VISIBLE);
                iv_O_pos_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);

            } else if (bloodGroup.toUpperCase().equals("A-")) {
                iv_A_pos_1.setVisibility(View.VISIBLE);
                iv_A_neg_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);
                iv_AB_neg_1.setVisibility(View.VISIBLE);

                iv_A_neg_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);

            } else if (bloodGroup.toUpperCase().equals("B+")) {
                iv_B_pos_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);

                iv_B_pos_2.setVisibility(View.VISIBLE);
                iv_B_neg_2.setVisibility(View.VISIBLE);
                iv_O_pos_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);

            } else if (bloodGroup.toUpperCase().equals("B-")) {
                iv_B_pos_1.setVisibility(View.VISIBLE);
                iv_B_neg_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);
                iv_AB_neg_1.setVisibility(View.VISIBLE);

                iv_B_neg_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);

            } else if (bloodGroup.toUpperCase().equals("AB+")) {
                // AB+ lights a single _1 marker but all eight _2 markers.
                iv_AB_pos_1.setVisibility(View.VISIBLE);

                iv_A_pos_2.setVisibility(View.VISIBLE);
                iv_A_neg_2.setVisibility(View.VISIBLE);
                iv_B_pos_2.setVisibility(View.VISIBLE);
                iv_B_neg_2.setVisibility(View.VISIBLE);
                iv_AB_pos_2.setVisibility(View.VISIBLE);
                iv_AB_neg_2.setVisibility(View.VISIBLE);
                iv_O_pos_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);

            } else if (bloodGroup.toUpperCase().equals("AB-")) {
                iv_AB_pos_1.setVisibility(View.VISIBLE);
                iv_AB_neg_1.setVisibility(View.VISIBLE);

                iv_A_neg_2.setVisibility(View.VISIBLE);
                iv_B_neg_2.setVisibility(View.VISIBLE);
                iv_AB_neg_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);
            } else if (bloodGroup.toUpperCase().equals("O+")) {
                iv_A_pos_1.setVisibility(View.VISIBLE);
                iv_B_pos_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);
                iv_O_pos_1.setVisibility(View.VISIBLE);

                iv_O_pos_2.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);
            } else if (bloodGroup.toUpperCase().equals("O-")) {
                // O- is the mirror of AB+: all eight _1 markers and only the O- marker of the _2
                // set.
                iv_A_pos_1.setVisibility(View.VISIBLE);
                iv_A_neg_1.setVisibility(View.VISIBLE);
                iv_B_pos_1.setVisibility(View.VISIBLE);
                iv_B_neg_1.setVisibility(View.VISIBLE);
                iv_AB_pos_1.setVisibility(View.VISIBLE);
                iv_AB_neg_1.setVisibility(View.VISIBLE);
                iv_O_pos_1.setVisibility(View.VISIBLE);
                iv_O_neg_1.setVisibility(View.VISIBLE);
                iv_O_neg_2.setVisibility(View.VISIBLE);
            }
        } else if (listPosition == 1) {
            TextView tvTrivia = (TextView) convertView.findViewById(R.id.tv_trivia);
            // Stays 0 if the contacts query throws, for example a SecurityException when contacts
            // permission has not been granted, and the estimate then reads 0.
            int count = 0;
            try {
                // Queries the platform contacts table with no projection, filter or sort; only the
                // row count is used.
                Cursor phones = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (phones != null) {
                    count = phones.getCount();
                }
                phones.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("count--->", "" + count);
            Log.e("blood_group--->", "" + bloodGroup);
            // Each group passes its own fixed percentage to getBGCount, and the two signs of a
            // group carry different figures. An unmatched group leaves tvTrivia untouched.
            if (bloodGroup.toUpperCase().equals("A+")) {
                String msg = getBGCount(count, 20.8, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("A-")) {
                String msg = getBGCount(count, 0.57, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("B+")) {
                String msg = getBGCount(count, 38.14, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("B-")) {
                String msg = getBGCount(count, 1.79, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("AB+")) {
                String msg = getBGCount(count, 8.93, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("AB-")) {
                String msg = getBGCount(count, 0.49, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("O+")) {
                String msg = getBGCount(count, 27.85, bloodGroup);
                tvTrivia.setText(msg);
            } else if (bloodGroup.toUpperCase().equals("O-")) {
                String msg = getBGCount(count, 1.43, bloodGroup);
                tvTrivia.setText(msg);
            }

            //SHOWING LIST OF CONTACTS WHO CAN DONATE BLOOD
            if (donateBloodVOS.size() > 0) {
                LinearLayout ll_donatebloodslist = (LinearLayout) convertView.findViewById(R.id.ll_donatebloodslist);

                // Cleared first because the same page view can be bound again; without this, every
                // bind would append another full copy of the donor rows.
                ll_donatebloodslist.removeAllViews();
                for (int j = 0; j < donateBloodVOS.size(); j++) {
                    LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    // Inflated with a null parent and attached later by addView, so the row root's
                    // layout_ attributes are ignored and the LinearLayout's default params apply.
                    View itemView = inflater.inflate(R.layout.adapter_bf_donate_list, null);
                    final ImageView iv_contact_img = itemView.findViewById(R.id.iv_contact_img);
                    final ImageView image_sms = itemView.findViewById(R.id.image_sms);
                    final ImageView image_whatsapp = itemView.findViewById(R.id.image_whatsapp);
                    final ImageView image_facebook = itemView.findViewById(R.id.image_facebook);
                    final TextView tv_contact_number = itemView.findViewById(R.id.tv_contact_number);
                    final TextView tv_phone_name = itemView.findViewById(R.id.tv_phone_name);
                    final TextView tv_blood_group = itemView.findViewById(R.id.tv_blood_group);
                    // These rows offer only the SMS and WhatsApp actions; the Facebook button is
                    // hidden.
                    image_facebook.setVisibility(View.GONE);
                    tv_phone_name.setText("" + donateBloodVOS.get(j).getContactName());
                    tv_contact_number.setText("" + donateBloodVOS.get(j).getFormattedContact());

                    // The share link is read from the "CallAmbulance" preferences for each row,
                    // and the message is rebuilt each time by placing it between two localized
                    // strings.
                    String dynamicLink2 = context.getSharedPreferences("CallAmbulance",
                            0).getString("dynamicLink2", "");
                    final String send_sms = context.getString(R.string.text_i_want_to_know_blood) + dynamicLink2 + context.getString(R.string.text_to_know_if_we_can_donate);
                    Log.d("send_sms text", "send_sms=" + send_sms);

                    // Copies the loop index into a final local so the listeners can capture it.
                    // Each listener looks up its donor in donateBloodVOS when clicked, not when
                    // bound.
                    final int finalJ = j;
                    image_sms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_SENDTO with an smsto: URI targets messaging apps, and the
                            // prefilled text travels in the "sms_body" extra.
                            Intent i = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:" + donateBloodVOS.get(finalJ).getFormattedContact()));
                            // NEW_TASK is required because context may not be an Activity, and
                            // starting an activity from a non-Activity context without it throws.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("sms_body", send_sms);
                            context.startActivity(i);
                        }
                    });

                    image_whatsapp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            String phonenumberfro = donateBloodVOS.get(finalJ).getFormattedContact();
                            // Both the number and the message pass through Uri.encode, so spaces,
                            // plus signs and ampersands cannot break the query string of the send
                            // link.
                            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(phonenumberfro) + "&text=" + Uri.encode(send_sms)));
                            context.startActivity(i);
                        }
                    });

                    ll_donatebloodslist.addView(itemView);
                }
            }
        } else {
            // Covers page 2 and any later position. The Rh sign is ignored here, so A+ and A- get
            // the same label, title and description.
            TextView tv_type_blood = (TextView) convertView.findViewById(R.id.tv_type_blood);
            TextView tv_type_quat = (TextView) convertView.findViewById(R.id.tv_type_quat);
            TextView tv_blood_desc = (TextView) convertView.findViewById(R.id.tv_blood_desc);
            TextView tv_readmore = (TextView) convertView.findViewById(R.id.tv_readmore);

            if (bloodGroup.toUpperCase().equals("A+") || bloodGroup.toUpperCase().equals("A-")) {
                tv_type_blood.setText(context.getString(R.string.lbl_a) + " ");
                tv_type_quat.setText(R.string.text_farmer);
                tv_blood_desc.setText(R.string.text_a_blood_group_desc);
            } else if (bloodGroup.toUpperCase().equals("B+") || bloodGroup.toUpperCase().equals("B-")) {
                tv_type_blood.setText(context.getString(R.string.lbl_b) + " ");
                tv_type_quat.setText(R.string.text_hunter);
                tv_blood_desc.setText(R.string.text_b_blood_group_desc);
            } else if (bloodGroup.toUpperCase().equals("AB+") || bloodGroup.toUpperCase().equals("AB-")) {
                tv_type_blood.setText(context.getString(R.string.lbl_ab) + " ");
                tv_type_quat.setText(R.string.text_humanist);
                tv_blood_desc.setText(R.string.text_ab_blood_group_desc);
            } else if (bloodGroup.toUpperCase().equals("O+") || bloodGroup.toUpperCase().equals("O-")) {
                tv_type_blood.setText(context.getString(R.string.lbl_o) + " ");
                tv_type_quat.setText(R.string.text_warrior);
                tv_blood_desc.setText(R.string.text_o_blood_group_desc);
            }
        }
    }

    /**
     * Scales the contact count by percent/100, and the int cast truncates toward zero. For
     * example, 250 contacts at 20.8 gives 250*20.8/100 = 52.0, so 52, while 7 contacts at 0.57
     * gives 0.0399, so 0. The number and the caller's bloodGroup, as stored and not upper-cased,
     * are spliced between three localized strings.
     */
    private String getBGCount(int totalcount, double percent, String bloodGroup) {
        String msg = context.getString(R.string.text_g1_predicts) + (int) (totalcount * percent / 100) + context.getString(R.string.text_people_in_your_own_contact) + bloodGroup + context.getString(R.string.text_blood_group_prediction_end);
        Log.e("message->", msg);
        return msg;
    }

    /**
     * Each page gets its own view type. Positions past 2 also get distinct types even though they
     * share the pager1 layout.
     */
    @Override
    protected int getItemViewType(int listPosition) {
        return listPosition;
    }
}
