/*
 * Overrides the four region-based byte getters of UpDownStopControlRelegate to return fixed
 * five-byte stop commands. Region 0 gets the arrays whose second byte is 1, region 1 those whose
 * second byte is 2, and any other region falls back to region 0.
 */
package com.alvenor.sofa.ble;

/**
 * 
 * 停止控制指令
 * 
 *
 */
public class StopControlRelegate extends UpDownStopControlRelegate {


	/**
	 * The third byte follows the getters below: 1 foot, 2 head, 3 waist, 0 all. The arrays are
	 * returned by reference, so changing one alters every later stop command.
	 */
	public static byte[] stopBytes1 = new byte[] { 19, 1, 1, (byte) 0xFF, (byte) 0xFF },
			stopBytes2 = new byte[] {19, 1, 2, (byte) 0xFF, (byte) 0xFF},
			stopBytes3 = new byte[] {19, 1, 3, (byte) 0xFF, (byte) 0xFF},
			stopBytes21 = new byte[] {19, 2, 1, (byte) 0xFF, (byte) 0xFF},
			stopBytes22 = new byte[] {19, 2, 2, (byte) 0xFF, (byte) 0xFF},
			stopBytes23 = new byte[] {19, 2, 3, (byte) 0xFF, (byte) 0xFF},
			allBytes1 = new byte[] {19, 1, 0, (byte) 0xFF, (byte) 0xFF},
			allBytes2 = new byte[] {19, 2, 0, (byte) 0xFF, (byte) 0xFF};


	@Override
	byte[] getControlFootBytes(int region) {
		if(region == 0) {
			return stopBytes1;
		} else if (region == 1) {
			return stopBytes21;
		}
		return stopBytes1;
	}

	@Override
	byte[] getControlHeadBytes(int region) {
		if (region == 0) {
			return stopBytes2;
		} else if (region == 1) {
			return stopBytes22;
		}
		return stopBytes2;
	}

	@Override
	byte[] getControlWaistBytes(int region) {
		if(region == 0) {
			return stopBytes3;
		} else if(region == 1) {
			return stopBytes23;

		}
		return stopBytes3;
	}

	@Override
	byte[] getControlAllBytes(int region) {
		if (region == 0) {
			return allBytes1;
		} else if (region == 1) {
			return allBytes2;
		}
		return allBytes1;
	}
}
