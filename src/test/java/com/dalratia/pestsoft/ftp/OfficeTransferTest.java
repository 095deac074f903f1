package com.dalratia.pestsoft.ftp;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The FTP jobs of the app against the office backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTransferTest {

    @Test
    public void importsMasterDataThenADeltaWithUmlauts() throws Exception {
        OfficeSupport.register();
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
        assertEquals("Jörg", Employee.findById(OfficeSupport.OTHER_USER_ID).firstName());
        assertEquals(4, Employee.getEmployees("").size());

        OfficeSupport.start().publishDelta("address", "pk_adress;flag_active;company1;city\n102;1;Bäckerei Größenwahn & Söhne;Lübeck");
        assertNull(OfficeSupport.run(DatabaseImporter.importMasterData()));
        assertEquals("Bäckerei Größenwahn & Söhne", Address.findById(102).company1());
        assertEquals("Lübeck", Address.findById(102).city());
    }
}
