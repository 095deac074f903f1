/*
 * init calls the static register method of each database type so that its schema statements reach
 * Database. For example, Room.register adds the room table's CREATE and DROP statements and an
 * importer entry, and RoomView.register adds the statements that rebuild room_view.
 */
package com.dalratia.pestsoft.db;

public final class SchemaHelper {
  
  /**
   * A type missing from this list is not registered by init. The method is package-private, so
   * only code in this package can call it.
   */
  static void init() {  
    ActionType.register();
    ActionTypeTrapKind.register();
    ActionTypeView.register();
    Address.register();
    Building.register();
    BuildingView.register();  
    Employee.register();
    EmployeeSignature.register();
    JobActionAttach.register();
    Language.register();
    LastInfestTrapView.register();
    LastJob.register();
    LastJobTrap.register();
    LastProduct.register();
    MobileBuilding.register();
    MobileDetails.register();
    MobileDetailView.register();
    MobileJobAction.register();
    MobileJobAttachment.register();
    MobileJobAttach.register();
    MobileJobProduct.register();
    MobileJob.register();
    MobileJobTrapKind.register();
    MobileJobTrapPest.register();
    MobileJobTrap.register();
    MobileJobWorker.register();
    MobileRoom.register();
    MobileSection.register();
    MobileSystem.register();
    ObjectContacts.register();
    Object.register();
    OpenAction.register();
    PestGroup.register();
    PestType.register();
    PlanMobileDetails.register();
    PlanMobileJob.register();
    PlanMobileTrapKind.register();
    PlanMobileWorker.register();
    PMSetting.register();
    Pool.register();
    ProductApplicationUnit.register();
    Product.register();
    ProductUnit.register();
    ProductView.register();
    QueueJob.register();
    ResourceOperationTime.register();
    Room.register();
    // room_view reads from room, section, building, object and mobileroom, and each of those types
    // is registered in this same list.
    RoomView.register();
    Section.register();
    SectionView.register();
    ServiceTypeAdd.register();
    ServiceType.register();
    SiteSystemTemplate.register();
    SiteZone.register();
    StatusType.register();
    SystemTrapView.register();
    TrapDetectionSequence.register();
    TrapKindPestGroup.register();
    TrapKind.register();
    Trap.register();
    TrapSystem.register();
    TrapType.register();
    TrapUnit.register();
    TrapView.register();
    TypesOfWork.register();    
  }
}
