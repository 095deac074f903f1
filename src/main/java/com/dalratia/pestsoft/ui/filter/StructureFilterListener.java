/*
 * Callbacks for structure filter selections, one for each level: building, section, room, tenant
 * address and site zone. Each receives the selected record together with an isFilterUnique flag.
 */
package com.dalratia.pestsoft.ui.filter;

import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SiteZone;

//------------------------------------
//          Structure
//------------------------------------
public interface StructureFilterListener {

  void onBuildingFiltered(BuildingView building, boolean isFilterUnique);

  void onSectionFiltered(SectionView section, boolean isFilterUnique);

  void onRoomFiltered(RoomView room, boolean isFilterUnique);

  void onTenantFiltered(Address address, boolean isFilterUnique);

  void onZoneFiltered(SiteZone zone, boolean isFilterUnique);
}
