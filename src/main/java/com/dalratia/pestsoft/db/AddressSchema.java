/*
 * Declares the stored fields of an address, plus the queries and display strings built on them.
 * Address extends this class and supplies the constants the annotations refer to. Three list
 * queries filter active rows by their own key or by their parent key. getTenantAddresses walks
 * from an object through its active buildings, sections and rooms to the tenant addresses linked
 * to those rooms. toString, getName, getAddressString and getAddressSearchString only read fields
 * and build text. The two name formats pull localized salutation abbreviations through the
 * application context.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.application.Application;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////////
///// NICHT DIREKT VERWENDEN


@Table(name = "address", version = "3", importMessage = R.string.ImportAdress)
class AddressSchema {

    /**
     * Package-private, so Address can set it in its constructor and in fromCursor.
     */
    @Column(id = true, name = Address.PK_ADRESS) Integer id;
    @Column(name = Address.FK_PARENTID) Integer parentId;
    /**
     * Boxed Boolean, so it can be null. flagFiltered below is primitive and starts as false.
     */
    @Column(name = Address.FLAG_ACTIVE) Boolean isActive;
    @Column(name = Address.OBJ_TYPE) Integer objType;
    @Column(name = Address.OBJ_LEVEL) Integer objLevel;
    @Column(name = Address.COMPANY1) String company1;
    @Column(name = Address.COMPANY2) String company2;
    @Column(name = Address.SEX) Integer sex;
    @Column(name = Address.NAME_LAST) String nameLast;
    @Column(name = Address.NAME_FIRST) String nameFirst;
    @Column(name = Address.ADRESS1) String adress1;
    @Column(name = Address.ADRESS1_NR) String adress1Nr;
    @Column(name = Address.ZIPCODE) String zipCode;
    @Column(name = Address.CITY) String city;
    @Column(name = Address.AREA) String area;
    @Column(name = Address.COUNTRYCODE_ISO) String countryCodeISO;
    @Column(name = Address.LANGUAGE_CODE) LanguageCode languageCode;
    @Column(name = Address.PHONE) String phone;
    @Column(name = Address.FUNCTION) String function;
    @Column(name = Address.ADDRESS_ID) String addressId;
    @Column(name = Address.PHONE_MOBILE) String phoneMobile;
    @Column(internalOnly = true, name = Address.FLAG_FILTERED) boolean flagFiltered;


    /**
     * The key is unique, so the list holds at most one row. An inactive or missing address gives
     * an empty list.
     */
    public static List<Address> getObjectAddress(int addressId) {
        return Select.from(Address.class)
                .whereColumnTrue(Address.FLAG_ACTIVE)
                .whereColumnEquals(Address.PK_ADRESS, addressId)
                .queryAll();
    }

    /**
     * Filters the active row by its own key, exactly like getObjectAddress.
     */
    public static List<Address> getCustomerParentAddress(int addressId) {
        return Select.from(Address.class)
                .whereColumnTrue(Address.FLAG_ACTIVE)
                .whereColumnEquals(Address.PK_ADRESS, addressId)
                .queryAll();
    }

    /**
     * Lists active addresses whose parent is parentId but leaves out the row whose own key equals
     * parentId. Example: parentId 7 matches every active row with fk_parentid 7 except pk 7
     * itself.
     */
    public static List<Address> getCustomerAddress(int parentId) {
        return Select.from(Address.class)
                .whereColumnTrue(Address.FLAG_ACTIVE)
                .whereColumnEquals(Address.FK_PARENTID, parentId)
                .whereColumnNotEqual(Address.PK_ADRESS, parentId)
                .queryAll();
    }

    /**
     * Walks three levels (active buildings of the object, then their active sections, then their
     * active rooms). At each level the ids are turned into strings for the next whereColumnIn.
     */
    public static List<Address> getTenantAddresses(int objectId) {

        List<String> allBuildingIds = new ArrayList<>();
        List<String> allSectionIds = new ArrayList<>();
        List<Building> buildings = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        // Keeps tenant ids in first-seen order while dropping repeats, so a tenant linked to
        // several rooms is returned once.
        LinkedHashSet<Integer> tenantAddressIds = new LinkedHashSet<>();

        // Alle Gebäude ermitteln
        buildings.addAll(Select.from(Building.class)
                .whereColumnEquals(Building.FK_OBJECT, objectId)
                .whereColumnTrue(Building.FLAG_ACTIVE)
                .orderByInt(Building.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll());
        // Alle Gebäude durchspielen und IDs auslesen
        for (Building building : buildings)
            allBuildingIds.add(String.valueOf(building.id()));

        // Alle Sektionen ermitteln
        sections.addAll(Select.from(Section.class)
                .whereColumnIn("fk_building", allBuildingIds)
                .whereColumnTrue("flag_active")
                .orderByInt("sequence_num", Select.ORDER.ASC)
                .queryAll());
        // Alle Sektionen durchspielen und IDs auslesen
        for (Section section : sections)
            allSectionIds.add(String.valueOf(section.id()));

        // Alle Räume ermitteln
        rooms.addAll(Select.from(Room.class)
                .whereColumnIn("fk_section", allSectionIds)
                .whereColumnTrue("flag_active")
                .orderByInt("sequence_num", Select.ORDER.ASC)
                .queryAll());
        // Alle Räume durchspielen und Mieter-IDs auslesen --> Set, da nur eindeutige IDs verwendet werden dürfen
        for (Room room : rooms) {
            // Null and 0 both mean the room has no tenant, so only other ids are collected.
            // Example: rooms with 12, null, 0, 12 and 9 yield the set 12, 9.
            Integer tenantId = room.tenantAddressId();
            if (tenantId != null)
                if (tenantId != 0)
                    tenantAddressIds.add(tenantId);
        }

        // Mieter-Objekte ermitteln
        List<Address> tenants = new ArrayList<>();
        for (Integer tenantAddressId : tenantAddressIds) {
            // Makes one lookup per distinct id. An id with no matching address row is skipped
            // rather than added as null.
            Address tenant = Address.findById(tenantAddressId);
            // Adresse-Objekt hinzufügen
            if (tenant != null)
                tenants.add(tenant);
        }

        // Order follows the rooms sorted by sequence_num across all sections, not grouped by
        // building.
        return tenants;
    }

    /**
     * Builds the salutation, then the last name, then the first name, then company1 only when no
     * name is usable, then the function in parentheses. Example: sex 2, nameLast "Muster",
     * nameFirst "Anna", function "Owner" gives the FrauAbk text followed by "Muster Anna (Owner)".
     */
    @Override
    public String toString() {
        Context c = Application.getContext();
        String adr = "";

        if (sex != null) {
            // Any sex value other than 1, 2 or 3 adds no salutation.
            switch (sex) {
                case 1:
                    adr += c.getResources().getString(R.string.HerrAbk) + " ";
                    break;
                case 2:
                    adr += c.getResources().getString(R.string.FrauAbk) + " ";
                    break;
                case 3:
                    adr += c.getResources().getString(R.string.FamilieAbk) + " ";
                    break;
            }
        }

        if (nameLast != null && !nameLast.isEmpty()) adr += nameLast + " ";
        if (nameFirst != null && !nameFirst.isEmpty()) adr += nameFirst + " ";
        // The company is used only when both names are null or both are empty. If one name is null
        // and the other is empty, the company is still left out.
        if ((nameFirst == null && nameLast == null) || (nameFirst != null && nameFirst.isEmpty() && nameLast != null && nameLast.isEmpty()))
            if (company1 != null && !company1.isEmpty()) adr += company1 + " ";

        // With no function the result keeps a trailing space, e.g. "Muster Anna ".
        if (function != null && !function.isEmpty()) adr += "(" + function + ")";

        return adr;
    }

    // Adresse für die Suche aufbereiten
    public String getAddressSearchString() {
        // countryCodeISO must be non-null, or isEmpty throws. A null
        // company1, adress1, zipCode or city is appended as the text "null". Example: "A", "",
        // "Main St", "5", "1000", "X", "AT" gives "A , Main St 5, 1000 X, AT".
        String adr = "";

        adr += company1 + " ";
        // company2 follows directly after the space that trails company1.
        if (company2 != null && !company2.isEmpty()) adr += company2;
        adr += ", " + adress1;
        if (adress1Nr != null && !adress1Nr.isEmpty()) adr += " " + adress1Nr;
        adr += ", " + zipCode + " " + city;
        if (!countryCodeISO.isEmpty()) adr += ", " + countryCodeISO;

        return adr;
    }

    public String getAddressString() {
        // countryCodeISO must be non-null. The company fields are not included.
        String adr = "";
        // A null street is appended as the text "null". Example: "Main St", "5", "1000", "X", ""
        // gives "Main St 5, 1000 X".
        adr += adress1;
        if (adress1Nr != null && !adress1Nr.isEmpty()) adr += " " + adress1Nr;
        adr += ", " + zipCode + " " + city;
        if (!countryCodeISO.isEmpty()) adr += ", " + countryCodeISO;

        return adr;
    }

    /**
     * Unlike toString, this adds no function. It falls back to both company fields whenever
     * nothing has been added yet.
     */
    public String getName() {
        Context c = Application.getContext();
        // Starts empty, so the isEmpty check below can tell whether anything was added.
        String adr = new String();

        if (sex != null) {
            switch (sex) {
                case 1:
                    adr += c.getResources().getString(R.string.HerrAbk) + " ";
                    break;
                case 2:
                    adr += c.getResources().getString(R.string.FrauAbk) + " ";
                    break;
                case 3:
                    adr += c.getResources().getString(R.string.FamilieAbk) + " ";
                    break;
            }
        }

        if (nameLast != null && !nameLast.isEmpty()) adr += nameLast + " ";
        if (nameFirst != null && !nameFirst.isEmpty()) adr += nameFirst + " ";

        // adr is empty only when no salutation and no name were added. A sex of 1 to 3 on its own
        // is enough to keep the company out.
        if (adr.isEmpty()) {
            if (company1 != null && !company1.isEmpty()) adr += company1 + " ";
            if (company2 != null && !company2.isEmpty()) adr += company2;
        }

        return adr;
    }


}
