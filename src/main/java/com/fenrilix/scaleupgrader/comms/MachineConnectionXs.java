package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.scaledriver.MachineType;

/**
 * A connection to an XS machine: data connections through its service-port driver, as for the M series.
 */
public class MachineConnectionXs extends MachineConnectionM {

	public MachineConnectionXs(String hostname, MachineType machineType) {
		super(hostname, machineType);
	}
}
