/*
 * Shows a dialog listing the contact addresses passed in as a map under keys 0, 1 and 2, shown as
 * one scrolling list. The constructor builds the dialog's view and fills a private RecyclerView
 * adapter, then shows the dialog at once. The adapter flattens each list into BusinessContact rows
 * in append order and marks the first row of each list. When binding, it uses those marks and the
 * address ids to decide label visibility, bold names, the group icon and the separators between
 * groups.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobAddressHelper {

    /**
     * Nothing is returned or kept, so creating the helper is the whole action. contacts must not
     * be null, but any of the three keys may be absent.
     */
    public JobAddressHelper(Context context, HashMap<Integer, List<Address>> contacts) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.address_dialog, null);

        RecyclerView rvAddresses = dialogView.findViewById(R.id.rv_address);

        AddressAdapter addressAdapter = new AddressAdapter();

        // The order of these calls sets the row order: all key 0 addresses, then key 1, then key
        // 2. An empty list adds no rows and so no first-row mark for that group.
        if (contacts.get(0) != null) addressAdapter.setObjectAddress(contacts.get(0));
        if (contacts.get(1) != null) addressAdapter.setDebtorAddress(contacts.get(1));
        if (contacts.get(2) != null) addressAdapter.setAdditionalAddress(contacts.get(2));

        rvAddresses.setAdapter(addressAdapter);
        rvAddresses.setLayoutManager(new LinearLayoutManager(context));

        // Passing true as the second customView argument asks MaterialDialogs to wrap the view in
        // a scroll view.
        new MaterialDialog.Builder(context)
                .title(R.string.KontaktOhneDP)
                .positiveText(R.string.OK)
                .customView(dialogView, true)
                .show();
    }

    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

        /**
         * Only the setters append here, so calling one twice would list its addresses twice.
         */
        private List<BusinessContact> addresses = new ArrayList<>();

        /**
         * Example: a list of three addresses adds rows flagged isFirstObject true, false, false.
         * The other setters follow the same pattern with their own flag.
         */
        public void setObjectAddress(List<Address> addressList) {
            for (int i = 0; i < addressList.size(); i++) {
                addresses.add(new BusinessContact(i == 0, false, false, addressList.get(i)));
            }
        }

        public void setDebtorAddress(List<Address> addressList) {
            for (int i = 0; i < addressList.size(); i++) {
                addresses.add(new BusinessContact(false, i == 0, false, addressList.get(i)));
            }
        }

        public void setAdditionalAddress(List<Address> addressList) {
            for (int i = 0; i < addressList.size(); i++) {
                addresses.add(new BusinessContact(false, false, i == 0, addressList.get(i)));
            }
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);

            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // Rows are recycled, so every visibility set below must cover both branches, or a
            // reused row keeps the previous contact's state.
            BusinessContact contact = addresses.get(position);
            Address address = contact.address;

            if (address != null) {
                holder.tvName.setText(address.getName());
                holder.tvPosition.setText(address.function());
                holder.tvTelefon.setText(address.phone());
                holder.tvMobile.setText(address.phoneMobile());
                holder.tvAddress.setText(address.getAddressString());

                // Each label's visibility follows its value's emptiness, so these checks must stay
                // after the setText calls above.
                holder.tvPosition.setVisibility(holder.tvPosition.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvPositionLabel.setVisibility(holder.tvPosition.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvTelefon.setVisibility(holder.tvTelefon.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvTelefonLabel.setVisibility(holder.tvTelefon.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvMobile.setVisibility(holder.tvMobile.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvMobilenLabel.setVisibility(holder.tvMobile.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                holder.tvAddress.setVisibility(holder.tvAddress.getText().toString().isEmpty()
                        ? View.GONE : View.VISIBLE);

                // A row counts as secondary when it is neither the first object row nor the first
                // debtor row and its id differs from its parentId. Secondary rows show the name
                // label, a plain name and no address. The first additional row is not exempt. id()
                // must not be null here.
                holder.tvNameLabel.setVisibility(!contact.isFirstObject && !contact.isFirstDebtor
                        && !(address.id().equals(address.parentId())) ? View.VISIBLE : View.GONE);

                holder.tvName.setTypeface(!contact.isFirstObject && !contact.isFirstDebtor
                        && !(address.id().equals(address.parentId())) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

                // This overrides the emptiness check on tvAddress above, so a primary row shows
                // tvAddress even when the text is empty.
                holder.tvAddress.setVisibility(!contact.isFirstObject && !contact.isFirstDebtor
                        && !(address.id().equals(address.parentId())) ? View.GONE : View.VISIBLE);

                holder.ivIcon.setVisibility(!contact.isFirstObject && !contact.isFirstDebtor
                        ? View.GONE : View.VISIBLE);

                // Only the first object row or the first debtor row reaches the icon. Any row that
                // is not the first object row gets the money icon.
                holder.ivIcon.setImageResource(contact.isFirstObject
                        ? R.drawable.ic_business_black_24dp : R.drawable.ic_monetization_on_black_24dp);

                // Example: two object rows and one debtor row sit at positions 0, 1 and 2.
                // Position 0 is first but at the top, so only position 2 shows a separator.
                if (position != 0 && (contact.isFirstObject || contact.isFirstDebtor || contact.isFirstAdditional))
                    holder.vSeparator.setVisibility(View.VISIBLE);
                else
                    holder.vSeparator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * Looks up every child view once per inflated row so binding does no searching.
         */
        class AddressViewHolder extends RecyclerView.ViewHolder {

            private TextView tvNameLabel, tvName;
            private TextView tvAddress;
            private TextView tvPositionLabel, tvPosition;
            private TextView tvTelefon, tvTelefonLabel, tvMobile, tvMobilenLabel;
            private ImageView ivIcon;
            private View vSeparator;

            public AddressViewHolder(View itemView) {
                super(itemView);

                tvNameLabel = itemView.findViewById(R.id.labelName);
                tvName = itemView.findViewById(R.id.tv_name);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvPositionLabel = itemView.findViewById(R.id.labelPosition);
                tvPosition = itemView.findViewById(R.id.tv_position);
                tvTelefon = itemView.findViewById(R.id.tv_telefon);
                tvTelefonLabel = itemView.findViewById(R.id.labelTelefon);
                tvMobile = itemView.findViewById(R.id.tv_mobile);
                tvMobilenLabel = itemView.findViewById(R.id.labelMobile);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                vSeparator = itemView.findViewById(R.id.v_separator);
            }
        }

        /**
         * At most one of the three flags is true, and only for the first address of its list.
         */
        private class BusinessContact {

            private boolean isFirstObject;
            private boolean isFirstDebtor;
            private boolean isFirstAdditional;
            private Address address;

            BusinessContact (boolean isFirstObject, boolean isFirstDebtor, boolean isFirstAdditional, Address address) {
                this.isFirstObject = isFirstObject;
                this.isFirstDebtor = isFirstDebtor;
                this.isFirstAdditional = isFirstAdditional;
                this.address = address;
            }
        }
    }
}
