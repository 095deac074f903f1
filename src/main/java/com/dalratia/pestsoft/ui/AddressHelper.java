/*
 * Wraps addresses for list display, where toString supplies the label from the company name
 * fields. addressesToAddressHelpers wraps each address and sorts the list unless it is an order
 * list. It then puts a placeholder entry labelled with the R.string.Alle text at the top.
 */
package com.dalratia.pestsoft.ui;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressHelper {
  public Address mAddress;

  AddressHelper(Address address) {
    mAddress = address;
  }

  // put filtered addresses at the top, then the rest
  public static List<AddressHelper> addressesToAddressHelpers(List<Address> orders, boolean bIsOrderList) {
    List<AddressHelper> helpers = new ArrayList<AddressHelper>();
    for(Address order:orders) {
      helpers.add(new AddressHelper(order));
    }
    if (!bIsOrderList) {
      Collections.sort(helpers, new Comparator<AddressHelper>() {

        @Override
        public int compare(AddressHelper o1, AddressHelper o2) {
          // Filtered addresses come before unfiltered ones, and each group is sorted by label. For
          // example, filtered B and C with unfiltered A give B, C, A.
          if (o1.mAddress.flagFiltered() && o2.mAddress.flagFiltered()) {
            return o1.toString().compareTo(o2.toString());
          } else if (o1.mAddress.flagFiltered() && !o2.mAddress.flagFiltered()) {
            return -1;
          } else if (!o1.mAddress.flagFiltered() && o2.mAddress.flagFiltered()) {
            return 1;
          } else {
            return o1.toString().compareTo(o2.toString());
          }
        }
      });
    }
    // Add a dummy item at position 0
    AddressHelper helper = new AddressHelper(new Address(-1));
    // The placeholder has id -1 and is inserted after sorting, so it stays at index 0 whatever the
    // order.
    helper.mAddress.company1(Application.getContext().getString(R.string.Alle));
    helpers.add(0, helper);
    return helpers;
  }

  @Override
  public String toString() {
    String string = mAddress.company1();
    // company2 is appended only when it has text; for example, X and Y give "X Y", and an empty
    // company2 gives just "X".
    if (mAddress.company2() != null && !mAddress.company2().isEmpty()) {
      string += " " + mAddress.company2();
    }
    return string;
  }
}
